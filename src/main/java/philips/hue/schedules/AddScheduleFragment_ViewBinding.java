/*
 * Binds the schedule editor's views into an AddScheduleFragment and wires its input handlers, then
 * undoes all of it in unbind. The constructor looks up each required view under source by id and
 * stores it in a field of the target. It routes the checked-change events of the seven day toggles
 * to target.onClick(ToggleButton) and clicks on the time row to target.onClick(). The views that
 * carry listeners are also kept in this object's own fields, so unbind can detach those listeners
 * after the target's fields have been set to null. Each instance is meant to be unbound once.
 */
package philips.hue.schedules;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

import philips.hue.colorpicker.ColorPickerView;

public class AddScheduleFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private AddScheduleFragment target;

  /**
   * The seven day-toggle views and the time row are held only so unbind can remove their
   * listeners; they are the same view objects the target holds.
   */
  private View sundayToggle;
  private View mondayToggle;
  private View tuesdayToggle;
  private View thursdayToggle;
  private View wednesdayToggle;
  private View fridayToggle;
  private View saturdayToggle;
  private View timeLayout;

  /**
   * Every lookup is required, so an id that is absent from source fails construction instead of
   * leaving a null field; the quoted description names the field or method in that failure.
   */
  public AddScheduleFragment_ViewBinding(final AddScheduleFragment target, View source) {
    this.target = target;

    target.mEtScheduleDescription = Utils
        .findRequiredViewAsType(source, R.id.et_schedule_description, "field 'mEtScheduleDescription'",
            EditText.class);
    target.mScheduleNameEt = Utils
        .findRequiredViewAsType(source, R.id.et_schedule_name, "field 'mScheduleNameEt'",
            EditText.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTimeTv'",
        TextView.class);
    target.mTvTimeAm = Utils.findRequiredViewAsType(source, R.id.tv_amorpm, "field 'mTvTimeAm'",
        TextView.class);
    target.mDurationSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_duration,
        "field 'mDurationSpinner'", AppCompatSpinner.class);
    target.mScheduleGroupSpinner = Utils
        .findRequiredViewAsType(source, R.id.spinner_schedule_group, "field 'mScheduleGroupSpinner'",
            AppCompatSpinner.class);
    target.mCbRepeat = Utils
        .findRequiredViewAsType(source, R.id.cb_repeat, "field 'mCbRepeat'", AppCompatCheckBox.class);
    target.mLlDays = Utils
        .findRequiredViewAsType(source, R.id.ll_days, "field 'mLlDays'", LinearLayout.class);
    target.switchLight = Utils
        .findRequiredViewAsType(source, R.id.switch_light, "field 'switchLight'", SwitchCompat.class);
    // One local is reused for each view that gets both a field and a listener, and it is copied
    // into the matching private field before the next lookup overwrites it.
    View view;
    // The lookup and the cast are separate steps because the same view also receives a listener;
    // castView checks that the view is a ToggleButton.
    view = Utils.findRequiredView(source, R.id.tb_sunday, "field 'mSunday' and method 'onClick'");
    target.mSunday = Utils.castView(view, R.id.tb_sunday, "field 'mSunday'", ToggleButton.class);
    sundayToggle = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            // The new checked state p1 is not passed on, so onClick has to read the state from the
            // button it receives; castParam narrows the CompoundButton to a ToggleButton.
            target.onClick(Utils
                .castParam(p0, "onCheckedChanged", 0, "onClick", 0, ToggleButton.class));
          }
        });
    // Monday follows the Sunday pattern: a field, a stored view, and a listener that calls onClick
    // with the button.
    view = Utils.findRequiredView(source, R.id.tb_monday, "field 'mMonday' and method 'onClick'");
    target.mMonday = Utils.castView(view, R.id.tb_monday, "field 'mMonday'", ToggleButton.class);
    mondayToggle = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onClick(Utils
                .castParam(p0, "onCheckedChanged", 0, "onClick", 0, ToggleButton.class));
          }
        });
    view = Utils.findRequiredView(source, R.id.tb_tuesday, "field 'mTuesday' and method 'onClick'");
    target.mTuesday = Utils.castView(view, R.id.tb_tuesday, "field 'mTuesday'", ToggleButton.class);
    tuesdayToggle = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onClick(Utils
                .castParam(p0, "onCheckedChanged", 0, "onClick", 0, ToggleButton.class));
          }
        });
    view = Utils.findRequiredView(source, R.id.tb_thurs, "field 'mThursday' and method 'onClick'");
    target.mThursday = Utils.castView(view, R.id.tb_thurs, "field 'mThursday'", ToggleButton.class);
    thursdayToggle = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onClick(Utils
                .castParam(p0, "onCheckedChanged", 0, "onClick", 0, ToggleButton.class));
          }
        });
    view = Utils.findRequiredView(source, R.id.tb_wed, "field 'mWednesday' and method 'onClick'");
    target.mWednesday = Utils.castView(view, R.id.tb_wed, "field 'mWednesday'", ToggleButton.class);
    wednesdayToggle = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onClick(Utils
                .castParam(p0, "onCheckedChanged", 0, "onClick", 0, ToggleButton.class));
          }
        });
    view = Utils.findRequiredView(source, R.id.tb_fri, "field 'mFriday' and method 'onClick'");
    target.mFriday = Utils.castView(view, R.id.tb_fri, "field 'mFriday'", ToggleButton.class);
    fridayToggle = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onClick(Utils
                .castParam(p0, "onCheckedChanged", 0, "onClick", 0, ToggleButton.class));
          }
        });
    view = Utils.findRequiredView(source, R.id.tb_sat, "field 'mSaturday' and method 'onClick'");
    target.mSaturday = Utils.castView(view, R.id.tb_sat, "field 'mSaturday'", ToggleButton.class);
    saturdayToggle = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.onClick(Utils
                .castParam(p0, "onCheckedChanged", 0, "onClick", 0, ToggleButton.class));
          }
        });
    target.mBrightnessSeekbar = Utils
        .findRequiredViewAsType(source, R.id.brightness_seekbar, "field 'mBrightnessSeekbar'",
            AppCompatSeekBar.class);
    // This view is not checked against a type, so the target field receives a plain View.
    target.mBrightnessControlView = Utils
        .findRequiredView(source, R.id.ll_brightness_control, "field 'mBrightnessControlView'");
    target.mColorPicker = Utils
        .findRequiredViewAsType(source, R.id.color_picker, "field 'mColorPicker'",
            ColorPickerView.class);
    // The time row is bound only for its click, so no field of the target is set here.
    view = Utils.findRequiredView(source, R.id.ll_time, "method 'onClick'");
    timeLayout = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the first one has been
    // handled, so one burst of taps leads to a single onClick().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * Clears the target's fields and detaches every listener that the constructor installed.
   */
  @Override
  public void unbind() {
    AddScheduleFragment target = this.target;
    // A second unbind is rejected here instead of running the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before any other cleanup, so a repeated call fails at the check above
    // even if a later step throws.
    this.target = null;

    // Listeners are removed through this object's stored views rather than the target's fields,
    // which are set to null first, so the detaching below still reaches the views.
    target.mEtScheduleDescription = null;
    target.mScheduleNameEt = null;
    target.mTimeTv = null;
    target.mTvTimeAm = null;
    target.mDurationSpinner = null;
    target.mScheduleGroupSpinner = null;
    target.mCbRepeat = null;
    target.mLlDays = null;
    target.switchLight = null;
    target.mSunday = null;
    target.mMonday = null;
    target.mTuesday = null;
    target.mThursday = null;
    target.mWednesday = null;
    target.mFriday = null;
    target.mSaturday = null;
    target.mBrightnessSeekbar = null;
    target.mBrightnessControlView = null;
    target.mColorPicker = null;

    ((CompoundButton) sundayToggle).setOnCheckedChangeListener(null);
    sundayToggle = null;
    ((CompoundButton) mondayToggle).setOnCheckedChangeListener(null);
    mondayToggle = null;
    ((CompoundButton) tuesdayToggle).setOnCheckedChangeListener(null);
    tuesdayToggle = null;
    ((CompoundButton) thursdayToggle).setOnCheckedChangeListener(null);
    thursdayToggle = null;
    ((CompoundButton) wednesdayToggle).setOnCheckedChangeListener(null);
    wednesdayToggle = null;
    ((CompoundButton) fridayToggle).setOnCheckedChangeListener(null);
    fridayToggle = null;
    ((CompoundButton) saturdayToggle).setOnCheckedChangeListener(null);
    saturdayToggle = null;
    // The time row got a click listener rather than a checked-change listener, so it needs no cast
    // to CompoundButton.
    timeLayout.setOnClickListener(null);
    timeLayout = null;
  }
}
