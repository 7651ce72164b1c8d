/*
 * Drives the control screen for one light group: it reads a Group from the host activity's intent
 * and shows its name, on/off state, color and average brightness, above a lights tab and a
 * schedules tab with a floating button. Switch, brightness and color-picker changes each become a
 * LightAction pushed into stateSubject, which is throttled and sent by updateGroup. While the
 * fragment is resumed, a group poll refetches the group and its lights and calls bindGroupView
 * with each result. Ticks on refreshSubject come from successful updates, bus GroupEvents and
 * returning activity results, and they are handed to that poll. Views must be bound and group set
 * before bindGroupView or any listener runs.
 */
package philips.hue.lights.groups;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.TimeUnit;

import philips.hue.BaseApplication;
import philips.hue.BaseFragment;
import philips.hue.api2.GroupActionSender;
import philips.hue.api.HueClient;
import philips.hue.colorpicker.ColorPickerFragment;
import philips.hue.data.FragmentTabAdapter;
import philips.hue.data.PreferencesManager;
import philips.hue.dialogs.AddNewGroupDialog;
import philips.hue.lights.LightListFragment;
import philips.hue.model.Group;
import philips.hue.model.LightAction;
import philips.hue.event.GroupEvent;
import philips.hue.event.GroupStateEvent;
import philips.hue.request.CreateGroupRequest;
import philips.hue.request.UpdateGroupRequest;
import philips.hue.polling.HuePolling;
import philips.hue.schedules.SchedulesListFragment;
import philips.hue.utils.NonSwipeableViewPager;
import philips.hue.utils.RetryWithDelay;
import philips.hue.utils.UiUtils;

import timber.log.Timber;

public class GroupControlFragment extends BaseFragment
    implements ColorPickerFragment.ColorChangeCallback, AddNewGroupDialog.OnGroupSaveListener {

  /**
   * Tab fragments take this role: setupAddButton casts the current tab's fragment to this type and
   * hands it the group when the floating button is tapped, so a tab fragment that does not
   * implement it fails with a ClassCastException.
   */
  public interface OnGroupSelectedListener {

    void onGroupSelected(Group group);
  }

  @BindView(R.id.brightness_seekbar) AppCompatSeekBar mBrightnessSb;
  @BindView(R.id.light_switch) SwitchCompat mLightOnOffSwitch;
  @BindView(R.id.tv_group_name) TextView mTvGroupName;
  @BindView(R.id.ib_color_picker) ImageButton mColorPickerIb;
  @BindView(R.id.float_add_button) FloatingActionButton mAddNewFb;
  @BindView(R.id.iv_edit) ImageView mEditGroupNameIv;
  @BindView(R.id.iv_light_icon) ImageView mIvGroupLight;

  private Unbinder unbinder;
  /**
   * Set from the intent in onCreateView and replaced by each poll result in onResume, so listeners
   * read the latest polled copy.
   */
  private Group group;
  private NonSwipeableViewPager viewPager;
  /**
   * Funnel for every outgoing on/off, brightness and color action. It is created with the fragment
   * rather than the view, and drained by the throttled subscription set up in onCreateView.
   */
  BehaviorSubject<LightAction> stateSubject = BehaviorSubject.create();
  /**
   * Recreated in each onCreateView before groupsPoll is built from it.
   */
  private BehaviorSubject<Long> refreshSubject;
  private Observable<Group> groupsPoll;
  /**
   * Holds the live poll subscription, which exists only between onResume and onPause.
   */
  private Disposable refreshSubscription;

  /**
   * Results that arrive after the fragment has lost its activity are dropped. On success, a tick
   * on refreshSubject makes the group poll fetch fresh state, and a GroupStateEvent goes to the
   * bus.
   */
  private void updateGroup(LightAction lightAction) {
      // toList waits for the whole send to finish, so the success branch runs once per action
      // rather than once per response.
      GroupActionSender.sendGroupAction(group, lightAction).filter(responses -> getActivity() != null)
          .toList().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(responses -> {
        Timber.d("Group update successful %s", group.getIdentifier());
        refreshSubject.onNext(1L);
        BaseApplication.getInstance().getBus().post(new GroupStateEvent());
      }, e -> Timber.d(e, "Error while updating group"));
  }

  private void hideAddButton() {
    mAddNewFb.setVisibility(View.GONE);
  }

  private void showAddButton() {
    mAddNewFb.setVisibility(View.VISIBLE);
  }

  /*
  * Used to update brightness
  * */
  @Override public void onColorAndCtChanged(int rgb, int ct, int brightness, String lightId,
      boolean fromUser) {
    // Ct and brightness go out together with xy left null, so this action carries no color
    // coordinates.
    LightAction lightAction = new LightAction();
    lightAction.setCt(ct);
    lightAction.setXy(null);
    lightAction.setBrightness(brightness);
    // Only user-made changes are sent; with fromUser false the action is built and then dropped.
    if (fromUser) {
      stateSubject.onNext(lightAction);
    }
  }

  /**
   * Works like onColorAndCtChanged without brightness: only ct is set and xy is left null.
   */
  @Override public void onCtPicked(int rgb, int ct, String lightId, boolean fromUser) {
    LightAction lightAction = new LightAction();
    lightAction.setCt(ct);
    lightAction.setXy(null);
    if (fromUser) {
      stateSubject.onNext(lightAction);
    }
  }

  @Override public void onColorPicked(int rgb, String lightId, boolean fromUser) {
    LightAction lightAction = new LightAction();
    // This is the reverse of the other callbacks: rgb is turned into an xy list for the "LCT001"
    // model, and ct itself is cleared.
    lightAction.setXy(UiUtils.toXyList(rgb, "LCT001"));
    lightAction.setCt(null);
    if (fromUser) {
      stateSubject.onNext(lightAction);
    }
  }

  /**
   * Index 0 holds the lights tab and index 1 the schedules tab; onPageSelected and bindGroupView
   * both rely on these positions.
   */
  @SuppressWarnings("ConstantConditions") public void initViews(View view) {
    viewPager = view.findViewById(R.id.viewpager);
    TabLayout tabs = view.findViewById(R.id.tab_layout_group_control);
    FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());
    adapter.addFragment(new LightListFragment(), getString(R.string.lights));
    adapter.addFragment(new SchedulesListFragment(), getString(R.string.schedules));
    viewPager.setAdapter(adapter);
    tabs.setupWithViewPager(viewPager);

    // With swiping locked, pages change only through tab taps.
    viewPager.setSwipeLocked(true);
    mAddNewFb.setImageResource(R.drawable.ic_edit);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
      }

      // Page 1 always shows the button with the add icon. On page 0 a normal group gets the edit
      // icon with its visibility left as it was, and group "0" hides the button.
      @Override public void onPageSelected(int position) {
        if (position == 1) {
          showAddButton();
          mAddNewFb.setImageResource(R.drawable.ic_add);
        } else if (position == 0 && !group.getIdentifier().equals("0")) {
          mAddNewFb.setImageResource(R.drawable.ic_edit);
        } else if (position == 0 && group.getIdentifier().equals("0")) {
          hideAddButton();
        }
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });
  }

  /**
   * Opens the picker only while the on/off switch is checked. Only-HWA groups lose the color tab,
   * and only-color groups lose the ct and recipe tabs; mixed groups pass no tab flags.
   */
  public void showColorPicker(final String uniqueId, final int color) {
    if (mLightOnOffSwitch.isChecked()) {
      final ColorPickerFragment colorPickerDialog = new ColorPickerFragment();
      colorPickerDialog.setCallback(this);
      colorPickerDialog.setTargetFragment(this, 11);
      Bundle args = new Bundle();
      args.putString("Key_Unique_Id", uniqueId);
      args.putInt("Key_Current_Color_Value", color);
      if (group.hasOnlyHWALights()) { //hide only the color tab
        args.putBoolean("Show_Color_Tab", false);
      } else if (group.hasOnlyColorLights()) { //hide ct and recipe tabs
        args.putBoolean("Show_CT_Tab", false);
        args.putBoolean("Show_Recipe_Tab", false);
      }
      colorPickerDialog.setArguments(args);
      colorPickerDialog.show(getFragmentManager(), "");
      // setColor runs after show, and only when the group already has xy values; the passed color
      // is converted to xy for the "LCT001" model string.
      final List<Float> xyValues = group.getAction().getXy();
      if (xyValues != null && !xyValues.isEmpty()) {
        colorPickerDialog.setColor(
            PHUtilities.calculateXY(color, "LCT001"));
      }
    }
  }

  @Override public void onSave(List<String> lightIds, String groupName) {
    if (lightIds.size() > 0) {
      CreateGroupRequest createGroupRequest = new CreateGroupRequest();
      createGroupRequest.setLights(lightIds);
      createGroupRequest.setName(groupName);
    }
  }

  /**
   * Sends the new name for this group. The title changes only when the first response entry
   * carries no error, so a non-null response must have at least one entry.
   */
  public void renameGroup(UpdateGroupRequest request, final Dialog dialog, final String newName) {
    final String username = PreferencesManager.getInstance().getUsername();
    HueClient.getInstance().getApi()
        .updateGroup(username, group.getIdentifier(), request)
        .observeOn(AndroidSchedulers.mainThread())
        .filter(success -> getActivity() != null)
        .doOnTerminate(() -> {
          if (dialog != null) {
            dialog.dismiss();
          }
        })
        .subscribe(response -> {
          if (response != null) {
            if (response.get(0).getError() == null) {
              mTvGroupName.setText(newName);
            }
          }
        }, e -> {
        });
  }

  /**
   * Redraws every control from the current group. It does nothing until the activity is attached
   * and group is set, and it reads viewPager, so initViews must run first. onResume calls it again
   * for each polled result.
   */
  public void bindGroupView() {
    if (getActivity() != null && group != null) {
      // Group "0" is shown under the all-lights title. Its button is hidden on the lights tab and
      // shown on the schedules tab, matching onPageSelected.
      if (group.getIdentifier().equals("0")) {
        if (viewPager.getCurrentItem() == 0) {
          hideAddButton();
        } else {
          showAddButton();
        }
        mTvGroupName.setText(R.string.all_lights);
      } else {
        showAddButton();
        mTvGroupName.setText(group.getName());
      }
      // The listener is removed before setChecked so that showing polled state does not emit an
      // on/off action; it is then reattached for user toggles.
      mLightOnOffSwitch.setOnCheckedChangeListener(null);
      mLightOnOffSwitch.setChecked(group.getState() != null && group.getState().isAnyOn());
      mLightOnOffSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
        final LightAction lightAction = new LightAction();
        lightAction.setOn(isChecked);
        stateSubject.onNext(lightAction);
      });

      mEditGroupNameIv.setOnClickListener(view -> {
        if (group != null && !group.getIdentifier().equals("0")) {
          final Dialog dialog = new Dialog(getActivity());
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(R.layout.dialog_name_change);
          final EditText nameInput = dialog.findViewById(R.id.et_change_name);
          Button okButton = dialog.findViewById(R.id.tv_ok);
          Button dismiss = dialog.findViewById(R.id.tv_dismiss);
          // A name is taken if any fetched group has a name equal to the trimmed input, ignoring
          // case. Input equal to "All lights" in any case lets every group through, so it counts
          // as taken whenever a group exists. Example: " kitchen " against an existing "Kitchen"
          // shows the error. A free name is sent untrimmed through renameGroup.
          okButton.setOnClickListener(okButtonView -> {
                HueClient.getInstance()
                    .getApi()
                    .getGroups(PreferencesManager.getInstance().getUsername())
                    .map(Group::toList)
                    .subscribeOn(Schedulers.io())
                    .flatMap(Observable::fromIterable)
                    .filter(
                        group -> group.getName().equalsIgnoreCase(nameInput.getText().toString().trim())
                            || nameInput.getText()
                            .toString()
                            .trim()
                            .equalsIgnoreCase("All lights"))
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(matchingGroups -> {
                      if (matchingGroups.size() > 0) {
                        nameInput.setError(getString(R.string.name_already_taken));
                      } else {
                        UpdateGroupRequest request = new UpdateGroupRequest();
                        request.setName(nameInput.getText().toString());
                        // Empty or blank input closes the dialog without a request.
                        if (!nameInput.getText().toString().trim().equalsIgnoreCase("")) {
                          renameGroup(request, dialog, nameInput.getText().toString());
                        } else {
                          dialog.dismiss();
                        }
                      }
                    }, e -> Timber.d(e, "Could not get group"));
              }
          );

          dismiss.setOnClickListener(v -> dialog.dismiss());
          dialog.show();
        } else {
          Snackbar.make(viewPager,
              R.string.cannot_change_name_default_group,
              Snackbar.LENGTH_LONG).show();
        }
      });

      // The color defaults to yellow and is derived from xy only when both coordinates are
      // non-zero; for example, [0.0, 0.4] keeps yellow. A non-empty list needs at least two
      // entries.
      final List<Float> xyValues = group.getAction().getXy();
      int color = Color.YELLOW;
      if (xyValues != null && !xyValues.isEmpty()) {
        final float[] xy = {
            xyValues.get(0), xyValues.get(1)
        };
        if ((xy[0] != 0) && (xy[1] != 0)) {
          color = PHUtilities.colorFromXY(xy, "");
        }
      }
      // Copied to a final local, so the click listener and the tint below both use the color
      // computed in this bind.
      final int initialGroupColor = color;
      mColorPickerIb.setOnClickListener(view -> showColorPicker(group.getIdentifier(), initialGroupColor));

      if(group.hasOnlyHWALights()){
        mColorPickerIb.setImageResource(R.drawable.white_palette);
      }else if(group.hasOnlyDimmableLights()){
        mColorPickerIb.setVisibility(View.GONE);
      }else{
        mColorPickerIb.setImageResource(R.drawable.color_palette);
      }

      // When no light is on, the icon turns gray and the picker is grayed out and disabled;
      // otherwise the icon takes the group color.
      if (group.getState().isAnyOn()) {
        mIvGroupLight.getDrawable()
            .setColorFilter(new PorterDuffColorFilter(initialGroupColor, PorterDuff.Mode.SRC_ATOP));
        mColorPickerIb.setColorFilter(null);
        mColorPickerIb.setEnabled(true);
      } else {
        mIvGroupLight.getDrawable()
            .setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP));
        mColorPickerIb.setColorFilter(UiUtils.grayscaleFilter());
        mColorPickerIb.setEnabled(false);
      }
      //set brightness layout
      // brightness
      mBrightnessSb.setMax(254);
      mBrightnessSb.setOnSeekBarChangeListener(null);
      mBrightnessSb.setProgress(group.getAverageBrightness());
      // Returning true consumes touches, so the bar cannot be dragged while the group is off.
      mBrightnessSb.setOnTouchListener((v, event) -> !group.getState().isAnyOn());
      mBrightnessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Brightness is sent only on release, not while dragging, so one drag produces a single
        // action.
        @Override public void onStopTrackingTouch(SeekBar seekBar) {
          LightAction lightAction = new LightAction();
          lightAction.setBrightness(seekBar.getProgress());
          stateSubject.onNext(lightAction);
          BaseApplication.getInstance().getBus().post(new GroupStateEvent());
        }
      });
    }
  }

  /**
   * The button forwards the group to whichever tab fragment is current, through the adapter's item
   * for the current page.
   */
  public void setupAddButton() {
    mAddNewFb.setOnClickListener(view -> {
      FragmentTabAdapter adapter = (FragmentTabAdapter) viewPager.getAdapter();
      Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
      if (fragment != null) {
        ((OnGroupSelectedListener) fragment).onGroupSelected(group);
      }
    });
  }

  /**
   * After any result comes back, this restores the status bar color, posts a GroupStateEvent and
   * asks the poll for a refresh through updateGroupView.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    UiUtils.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.swipe_bg));
    BaseApplication.getInstance().getBus().post(new GroupStateEvent());
    updateGroupView(null);
    super.onActivityResult(requestCode, resultCode, data);
}

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registering here and unregistering in onDestroy keeps updateGroupView subscribed across view
    // recreation.
    BaseApplication.getInstance().getBus().register(this);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_group_control, container, false);
    unbinder = ButterKnife.bind(this, view);
    // The extra under this key is read as a Group and must be present, since every later step
    // dereferences it.
    group = getActivity().getIntent().getParcelableExtra("key_group_identifier");
    refreshSubject = BehaviorSubject.create();
    groupsPoll =
        HuePolling.pollGroup(7000L, group.getIdentifier(),
            PreferencesManager.getInstance().getUsername(), refreshSubject);
    // throttleLast emits only the newest action in each 200 ms window, so three slider or picker
    // events within 200 ms become one updateGroup call carrying the last of them.
    stateSubject.throttleLast(200L,
        TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(request -> updateGroup(request),
            e -> Timber.e("Error updating group"));
    // initViews must run before bindGroupView, which reads the pager's current page.
    initViews(view);
    setupAddButton();
    bindGroupView();
    return view;
  }

  @Override public void onDestroy() {
    BaseApplication.getInstance().getBus().unregister(this);
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override public void onPause() {
    if (refreshSubscription != null) {
      // Polling stops whenever the fragment leaves the foreground; onResume builds a new
      // subscription.
      refreshSubscription.dispose();
    }
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();

    final String username = PreferencesManager.getInstance().getUsername();
    // No poll starts without a stored username.
    if (TextUtils.isEmpty(username)) return;

    // A poll error ends the stream quietly instead of reaching the error handler. For each polled
    // group, the light list is fetched, retried through RetryWithDelay(3, 500), and attached with
    // refreshLightObjects. concatMap handles one group at a time, in poll order.
    refreshSubscription = groupsPoll.onErrorResumeNext(Observable.empty())
        .concatMap(group -> HueClient.getInstance()
            .getApi()
            .getLights(username)
            .retryWhen(new RetryWithDelay(3, 500))
            .map(lights -> {
              group.refreshLightObjects(lights);
              return group;
            }))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(group -> {
              this.group = group;
              bindGroupView();
              Timber.d("Auto Refresh Success");
            },
            e -> Timber.d(e, "Auto Refresh Failed!"));
  }

  /**
   * Bus handler for GroupEvent, also called with null from onActivityResult; it only ticks
   * refreshSubject, so the view changes when the poll delivers.
   */
  @Subscribe public void updateGroupView(GroupEvent event) {
    refreshSubject.onNext(1L);
  }
}
