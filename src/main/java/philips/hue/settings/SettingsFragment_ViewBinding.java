/*
 * Wires the settings fragment's views into its fields and routes two clicks to its methods. The
 * constructor finds each view by id under the given root and assigns it to the fragment, failing
 * at once if one is missing or has the wrong type. The delete and color picker views are also kept
 * here, so that unbind can detach their listeners. unbind clears every assigned field and both
 * listeners, and then refuses a second call.
 */
package philips.hue.settings;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

/**
 * Binds the settings views and the delete and color picker clicks to the fragment. It must be
 * unbound once, when the view is destroyed.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is what makes a second unbind throw.
   */
  private SettingsFragment target;

  /**
   * Kept only so unbind can remove the click listener this view gets below.
   */
  private View deletePowerResetView;

  private View colorPickerView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the field and method when the id is
    // absent from source, so a layout change fails at bind time instead of later.
    view = Utils.findRequiredView(source, R.id.btn_delete_power_reset, "field 'deletePowerResetButton' and method 'deletePowerReset'");
    target.deletePowerResetButton = view;
    deletePowerResetView = view;
    // DebouncingOnClickListener drops clicks that arrive before its posted reset runs, so a fast
    // double tap calls deletePowerReset only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.deletePowerReset();
      }
    });
    target.llLightSettings = Utils.findRequiredViewAsType(source, R.id.ll_light_settings, "field 'llLightSettings'", LinearLayout.class);
    target.retainContainerSeparator = Utils.findRequiredView(source, R.id.sep_retain_color, "field 'retainContainerSeparator'");
    target.startupContainerSeparator = Utils.findRequiredView(source, R.id.sep_startup_color, "field 'startupContainerSeparator'");
    target.switchLastState = Utils.findRequiredViewAsType(source, R.id.switch_last_state, "field 'switchLastState'", SwitchCompat.class);
    target.switchStartupColor = Utils.findRequiredViewAsType(source, R.id.switch_startup_color, "field 'switchStartupColor'", SwitchCompat.class);
    target.switchPowerCycleReset = Utils.findRequiredViewAsType(source, R.id.switch_power_cycle_reset, "field 'switchPowerCycleReset'", SwitchCompat.class);
    target.retainLastStateTv = Utils.findRequiredViewAsType(source, R.id.tv_retain_last_state, "field 'retainLastStateTv'", TextView.class);
    // Found as a plain View first because the same view also gets the click listener. castView
    // then checks that it is an AppCompatImageButton and throws otherwise.
    view = Utils.findRequiredView(source, R.id.ib_color_picker, "field 'ibColorPicker' and method 'pickColor'");
    target.ibColorPicker = Utils.castView(view, R.id.ib_color_picker, "field 'ibColorPicker'", AppCompatImageButton.class);
    colorPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.pickColor();
      }
    });
    target.switchOnOff = Utils.findRequiredViewAsType(source, R.id.switch_on_off, "field 'switchOnOff'", SwitchCompat.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_reset_info, "field 'tvInfo'", TextView.class);
    target.startupColorTv = Utils.findRequiredViewAsType(source, R.id.tv_startup_color, "field 'startupColorTv'", TextView.class);
    target.brightnessSeekbar = Utils.findRequiredViewAsType(source, R.id.brightness_seekbar, "field 'brightnessSeekbar'", AppCompatSeekBar.class);
    target.startupColorPickerContainer = Utils.findRequiredViewAsType(source, R.id.startup_color_picker_container, "field 'startupColorPickerContainer'", FrameLayout.class);
    target.retainStateContainer = Utils.findRequiredView(source, R.id.ll_retain_state, "field 'retainStateContainer'");
    target.startUpColorContainer = Utils.findRequiredView(source, R.id.ll_startup_color, "field 'startUpColorContainer'");
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // The target is read and cleared first, so a second unbind hits this check instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views of a destroyed layout. Any use of
    // these fields after unbind gets null.
    target.deletePowerResetButton = null;
    target.llLightSettings = null;
    target.retainContainerSeparator = null;
    target.startupContainerSeparator = null;
    target.switchLastState = null;
    target.switchStartupColor = null;
    target.switchPowerCycleReset = null;
    target.retainLastStateTv = null;
    target.ibColorPicker = null;
    target.switchOnOff = null;
    target.tvInfo = null;
    target.startupColorTv = null;
    target.brightnessSeekbar = null;
    target.startupColorPickerContainer = null;
    target.retainStateContainer = null;
    target.startUpColorContainer = null;

    // Removing the listeners drops the anonymous classes, which reference the fragment, from the
    // views.
    deletePowerResetView.setOnClickListener(null);
    deletePowerResetView = null;
    colorPickerView.setOnClickListener(null);
    colorPickerView = null;
  }
}
