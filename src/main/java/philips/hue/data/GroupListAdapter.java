/*
 * Shows a list of light groups as swipeable rows, each with an on/off switch and brightness and
 * color controls, or with a selection checkbox when selection mode is on. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which pass to inflateViewHolder and bindViewHolder.
 * Each holder's bind then picks bindState or bindSelection from the shared selectionMode flag.
 * Light commands go out through the GroupLightChangeListener, and delete and swipe events go out
 * through OnGroupActionListener. Besides the group list, the adapter keeps brightnessVisible, a
 * per-row flag list that must match items in length, and selectedPositions, keyed by row position.
 */
package philips.hue.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;

import java.util.ArrayList;
import java.util.List;

import philips.hue.BaseApplication;
import philips.hue.lights.groups.GroupControlActivity;
import philips.hue.lights.groups.GroupLightChangeListener;
import philips.hue.model.Group;
import philips.hue.model.LightAction;
import philips.hue.event.LightEvent;
import philips.hue.utils.UiUtils;

public class GroupListAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's own list, so adds and removals here change
     * that list too, and getItems returns it as is.
     */
    private List<Group> items = new ArrayList<>();
    /**
     * One flag per row saying whether its brightness panel is open. Every method that adds or
     * removes an item changes this list at the same index, so bindState can index it by row
     * position.
     */
    private List<Boolean> brightnessVisible = new ArrayList<>();
    private Context context;
    private GroupLightChangeListener commandListener;
    private boolean selectionMode;
    /**
     * Maps row position to checked state. Entries may hold false after a checkbox is cleared, so
     * readers must check the value and not only the key.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    private OnGroupActionListener listener;

    public GroupListAdapter(List<Group> list, Context context, GroupLightChangeListener commandListener) {
        this.items = list;
        this.context = context;
        this.commandListener = commandListener;
        // Every row starts with its brightness panel closed.
        for (int i = 0; i < items.size(); i++) {
            brightnessVisible.add(false);
        }

    }

    /**
     * Linear scan that returns the first group with a matching identifier, or null when there is
     * none.
     */
    public Group findItem(String identifier) {
        for (Group group : items) {
            if (group.getIdentifier().equals(identifier)) {
                return group;
            }
        }
        return null;
    }

    public GroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_light_list, parent, false);

        return new GroupViewHolder(itemView);
    }

    public void removeItem(int position) {
        // Positions at or past the end are ignored. Both lists drop the same index, so they stay
        // aligned, and rows below move up without a rebind.
        if (items.size() > position) {
            items.remove(position);
            brightnessVisible.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void insertItem(int position, Group group) {
        items.add(position, group);
        // Keeps brightnessVisible aligned by inserting a closed-panel flag at the same index as
        // the group.
        brightnessVisible.add(position, false);
    }

    public void addItem(Group item) {
        items.add(item);
        brightnessVisible.add(false);
        // Rebinds every row, not just the new one.
        notifyDataSetChanged();
    }

    public void bindViewHolder(GroupViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        // Any change of mode drops all earlier selections, and every row is rebound so it switches
        // between the controls and the checkbox.
        selectedPositions.clear();

        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Keeps only keys whose value is true and that still index an item. For example, with
     * selections {1: true, 3: false, 7: true} and five items, only the identifier of item 1 is
     * returned.
     */
    public List<String> getSelectedIdentifiers() {
        List<String> selectedIdentifiers = new ArrayList<>();
        if (selectedPositions != null && selectedPositions.size() > 0) {
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedPositions.valueAt(i) && items.size() > selectedPositions.keyAt(i)) {
                    selectedIdentifiers.add(items.get(selectedPositions.keyAt(i)).getIdentifier());
                }
            }
        }
        return selectedIdentifiers;
    }

    /**
     * Copies the new fields into the existing Group object rather than replacing it, so a holder
     * already pointing at that object sees the new values. Only the first row with a matching
     * identifier is updated and rebound.
     */
    public void updateItem(Group group) {
        for (int i = 0; i < items.size(); i++) {
            Group currentGroup = items.get(i);
            if (currentGroup.getIdentifier().equals(group.getIdentifier())) {
                currentGroup.setAction(group.getAction());
                currentGroup.setState(group.getState());
                currentGroup.setName(group.getName());
                currentGroup.setLights(group.getLights());
                currentGroup.setLightObjects(group.getLightObjects());

                notifyItemChanged(i);
                break;
            }
        }
    }

    public List<Group> getItems() {
        return items;
    }

    /**
     * Matches by identifier rather than by reference, and removes at most one row.
     */
    public void removeItemById(Group group) {
        for (int i = 0; i < items.size(); i++) {
            if (group.getIdentifier().equals(items.get(i).getIdentifier())) {
                removeItem(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both callbacks fire only after setListener has supplied a non-null listener, and the delete
     * and undo clicks are wired only if it was set before the row was bound.
     */
    public interface OnGroupActionListener {

        void onDeleteRequested(int position, Group group);

        void onSwipeOpened(Group group);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {


        /**
         * Filled by ButterKnife.bind in the constructor; the binding class writes these fields
         * directly, so they cannot be private.
         */
        @BindView(R.id.iv_group_light)
        AppCompatImageView mIvGroupLight;
        @BindView(R.id.tv_light_name)
        TextView mTvName;
        @BindView(R.id.main_layout_group_list)
        LinearLayout mMainLayout;
        @BindView(R.id.ll_group_bg)
        LinearLayout mBgLayout;
        @BindView(R.id.switch_on_off)
        SwitchCompat mLightSwitch;
        @BindView(R.id.brightness_seekbar)
        AppCompatSeekBar mBrightnessSeekbar;
        @BindView(R.id.ib_color_picker)
        AppCompatImageButton mColorPickerIb;
        @BindView(R.id.ib_brightness)
        AppCompatImageButton mBrightnessIb;
        @BindView(R.id.ll_brightness_control)
        LinearLayout mLlBrightnessControl;
        @BindView(R.id.view_border)
        View mViewBorder;
        @BindView(R.id.cb_select)
        AppCompatCheckBox mSelectionCb;
        @BindView(R.id.ll_actions)
        LinearLayout mActionsContainer;
        @BindView(R.id.lyt_container)
        SwipeLayout swipeLayout;

        @BindView(R.id.txt_delete)
        TextView txtDelete;
        @BindView(R.id.txt_undo)
        TextView txtUndo;

        /**
         * Reads the holder's group field, so it reports whichever group this row was last bound
         * to.
         */
        SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
            }

            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
                if (listener != null) {
                    // This fires even for group "0", because that row is closed again only in
                    // onOpen.
                    listener.onSwipeOpened(group);
                }
            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {

                // Group "0" cannot be swiped open for deletion
                if (group.getIdentifier().equals("0")) {
                    swipeLayout.close();
                }
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
            }

        };

        /**
         * Position and group as of the last bind; the listeners below read these.
         */
        private int position;
        private Group group;

        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Must come before the append, because setSelectionMode clears all selected
                // positions. The layout position is read, since a removal above shifts this row
                // without rebinding it.
                setSelectionMode(true);
                selectedPositions.append(getLayoutPosition(), true);
                BaseApplication.getInstance().getBus().post(new LightEvent());
                return true;
            }
        };

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_light_name:
                        // In selection mode a tap on the name does not open the control screen.
                        if (!isSelectionMode()) {
                            Intent intent = new Intent(context, GroupControlActivity.class);
                            intent.putExtra("key_group_identifier", group);
                            context.startActivity(intent);
                        }
                        break;
                    case R.id.ib_brightness:
                        // A removal above shifts this row without a rebind, so its position is
                        // read again.
                        position = getLayoutPosition();
                        // Toggles the panel and records the new state, so a later rebind restores
                        // it; notifyItemChanged rebinds the row through bindState, which reads
                        // brightnessVisible.
                        if (mLlBrightnessControl.getVisibility() == View.GONE) {
                            mLlBrightnessControl.setVisibility(View.VISIBLE);
                            brightnessVisible.set(position, true);
                        } else {
                            mLlBrightnessControl.setVisibility(View.GONE);
                            brightnessVisible.set(position, false);
                        }
                        notifyItemChanged(position);
                        break;

                    case R.id.ib_color_picker:
                        // Passes the group's current color as derived by getGroupColor.
                        commandListener.showColorPicker(group, getGroupColor());
                        break;
                }
            }
        };

        private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (commandListener != null) {
                    // Sent only when the drag ends, so one command goes out per gesture; the value
                    // is the raw progress in the 0 to 254 range set in bindState.
                    commandListener.setGroupBrightness(group, seekBar.getProgress());
                }
            }
        };

        private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (commandListener != null) {
                    // Fires only on user toggles, because bindState detaches this listener while
                    // it sets the switch from the group state.
                    commandListener.setGroupOn(group, isChecked);

                }
            }
        };

        GroupViewHolder(View itemView) {
            super(itemView);
            // Must run first, since swipeLayout is null until the views are bound. The swipe
            // listener is added once per holder rather than in bind, so recycling does not stack
            // listeners.
            ButterKnife.bind(this, itemView);
            swipeLayout.addSwipeListener(swipeListener);
        }

        void bind(int position) {
            // Kept in fields because the listeners, created once per holder, read them when events
            // arrive after binding.
            group = items.get(position);
            LightAction action = group.getAction();
            this.position = position;

            mTvName.setText(group.getName());


            if (!selectionMode) {
                bindState(position, action);
            } else {
                bindSelection(position);
            }
        }

        private int getGroupColor() {
            // Falls back to yellow when the action reports black or has no xy pair. Otherwise the
            // first two xy values are converted to an ARGB color through the SDK helper.
            int color = Color.YELLOW;
            if (!group.getAction().isBlack() && group.getAction().getXy() != null) {
                float[] xyb = {group.getAction().getXy().get(0), group.getAction().getXy().get(1)};
                color = PHUtilities.colorFromXY(xyb, "");

            }
            return color;
        }

        private void bindState(int position, LightAction action) {
            mActionsContainer.setVisibility(View.VISIBLE);
            mSelectionCb.setVisibility(View.GONE);
            // Detaching first stops setChecked from firing checkedListener and sending an on/off
            // command for a value that came from the group itself; the listener is attached again
            // near the end of this method.
            mLightSwitch.setOnCheckedChangeListener(null);
            mLightSwitch.setChecked(group.getState() != null && group.getState().isAnyOn());
            if (listener != null) {
                // The adapter position is read at click time, because rows shift after removals
                // without a rebind.
                txtDelete.setOnClickListener(view -> listener.onDeleteRequested(getAdapterPosition(), group));
                txtUndo.setOnClickListener(view -> swipeLayout.close());
            }

            int color = getGroupColor();

            mBrightnessSeekbar.setMax(254);
            mBrightnessSeekbar.setOnSeekBarChangeListener(seekBarListener);
            mBrightnessSeekbar.setProgress(group.getAverageBrightness());
            // mutate gives this row its own drawable state, so the tint does not spread to other
            // rows sharing the same drawable.
            mBrightnessSeekbar.getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mBrightnessSeekbar.getThumb().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            if (group.getState() != null && group.getState().isAnyOn()) {
                mTvName.setTextColor(ContextCompat.getColor(context, R.color.mdtp_white));
                mBgLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
                mIvGroupLight.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                mColorPickerIb.setVisibility(View.VISIBLE);
                // Groups with only HWA lights get the white palette, groups with only dimmable
                // lights get no color button, and all others get the full palette.
                if (group.hasOnlyHWALights()) {
                    mColorPickerIb.setImageResource(R.drawable.white_palette);
                } else if (group.hasOnlyDimmableLights()) {
                    mColorPickerIb.setVisibility(View.GONE);
                } else {
                    mColorPickerIb.setImageResource(R.drawable.color_palette);
                }
                mColorPickerIb.setOnClickListener(clickListener);
                mBrightnessIb.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                mBrightnessIb.setOnClickListener(clickListener);
                // Restores the panel state recorded by the brightness button and sets the progress
                // again to match.
                if (brightnessVisible.get(position)) {
                    mLlBrightnessControl.setVisibility(View.VISIBLE);
                    mBrightnessSeekbar.setProgress(group.getAverageBrightness());
                } else {
                    mLlBrightnessControl.setVisibility(View.GONE);
                }
            } else {
                // For a group that is off, the controls are greyed and their click listeners
                // removed. The panel is hidden but its brightnessVisible flag is kept, so it
                // reopens once the group is on again.
                mTvName.setTextColor(ContextCompat.getColor(context, R.color.grey_25));
                mBgLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.disabled_gray));
                mIvGroupLight.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP));

                mColorPickerIb.setImageResource(R.drawable.color_palette);
                mColorPickerIb.getDrawable().mutate().setColorFilter(UiUtils.grayscaleFilter());
                mColorPickerIb.setOnClickListener(null);

                mBrightnessIb.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                mBrightnessIb.setOnClickListener(null);
                mLlBrightnessControl.setVisibility(View.GONE);
            }


            mLightSwitch.setOnCheckedChangeListener(checkedListener);
            mTvName.setOnClickListener(clickListener);
            mIvGroupLight.setOnClickListener(clickListener);
            mTvName.setOnLongClickListener(longClickListener);
            mIvGroupLight.setOnLongClickListener(longClickListener);
        }

        private void bindSelection(int position) {

            mActionsContainer.setVisibility(View.GONE);
            // The row with identifier "0" gets no checkbox, so it can never be selected, and its
            // other styling is left unchanged.
            if (items.size() > position && items.get(position).getIdentifier().equals("0")) {
                mSelectionCb.setVisibility(View.GONE);
            } else {
                mTvName.setTextColor(ContextCompat.getColor(context, R.color.mdtp_white));
                mBgLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
                mIvGroupLight.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP));

                mSelectionCb.setVisibility(View.VISIBLE);
                // Positions never touched default to unchecked.
                mSelectionCb.setChecked(selectedPositions.get(position, false));
                mSelectionCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Stores the state under the position from the last bind; append overwrites
                    // any earlier entry for that key.
                    selectedPositions.append(GroupViewHolder.this.position, mSelectionCb.isChecked());
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GroupViewHolder instances.
        bindViewHolder((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

}
