/*
 * Shows groups as checkbox rows in a RecyclerView and collects the identifiers of the ones the
 * user ticks. setGroups swaps in the list and redraws. Each bind restores a row's tick from
 * selectedIds, then attaches a listener that adds or removes that row's identifier as the box
 * changes. Callers read the result through getSelectedIds.
 */
package philips.hue.data;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.philips.hue.R;

import java.util.ArrayList;
import java.util.List;

import philips.hue.model.Group;

public class AddGroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Shared by every row and holds identifiers as strings. getSelectedIds hands out this same
     * list, so callers see later ticks and can alter it.
     */
    private List<String> selectedIds = new ArrayList<>();

    private List<Group> groups = new ArrayList<>();

    public AddGroupListAdapter(Context context) {
        this.context = context;
    }


    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Keeps the caller's list itself and rebinds every row. Selections already made stay in
     * selectedIds.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupListHolder)holder).bindItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_light_list_checkbox, parent,false);
        return new GroupListHolder(view);
    }

    class GroupListHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.light_name)
        TextView tvName;

        @BindView(R.id.cb_select_light)
        AppCompatCheckBox cbLights;

        @BindView(R.id.main_layout_checkbox)
        LinearLayout llCheckbox;

        public GroupListHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(int position) {
            tvName.setText(groups.get(position).getName());
            // Tapping anywhere on the row flips the box, which goes through the same
            // checked-change listener as a direct tap on the box.
            llCheckbox.setOnClickListener(view -> {
                if (cbLights.isChecked()) {
                    cbLights.setChecked(false);
                } else {
                    cbLights.setChecked(true);
                }
            });
            // The earlier row's listener is taken off first, so restoring the box does not fire
            // it. The box is cleared, then checked only when the id is selected.
            cbLights.setOnCheckedChangeListener(null);
            cbLights.setChecked(false);
            if (selectedIds.size() > 0) {
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (selectedIds.contains(groups.get(position).getIdentifier())) {
                        cbLights.setChecked(true);
                    }
                }
            }

            // Set last so only later changes update selectedIds. position is captured on each
            // bind, so a recycled holder reports the row it now shows. Unticking removes only the
            // first matching string.
            cbLights.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    selectedIds.add(String.valueOf(groups.get(position).getIdentifier()));
                } else {
                    selectedIds.remove(String.valueOf(groups.get(position).getIdentifier()));
                }
            });
        }
    }
}
