/*
 * Connects LightSettingFragment to its inflated layout: it looks up each view field by id, failing
 * through Utils.findRequiredViewAsType if a view is missing or has the wrong type, and routes
 * clicks on the delete-light view to onClick. unbind nulls those fields and removes the click
 * listener; it can run only once, and a second call throws IllegalStateException.
 */
package philips.hue.lights;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

import philips.hue.colorpicker.ColorPickerView;
import philips.hue.widget.FlowLayout;

public class LightSettingFragment_ViewBinding implements Unbinder {
  private LightSettingFragment target;

  /**
   * Kept so unbind can remove the click listener it sets.
   */
  private View deleteLightView;

  public LightSettingFragment_ViewBinding(final LightSettingFragment target, View source) {
    this.target = target;

    View view;
    target.mLightNameTv = Utils.findRequiredViewAsType(source, R.id.tv_light_name, "field 'mLightNameTv'", TextView.class);
    target.mBrightnessSeekbar = Utils.findRequiredViewAsType(source, R.id.brightness_seekbar, "field 'mBrightnessSeekbar'", AppCompatSeekBar.class);
    target.mLightOnOff = Utils.findRequiredViewAsType(source, R.id.light_switch, "field 'mLightOnOff'", SwitchCompat.class);
    target.mFlGroupTagContainer = Utils.findRequiredViewAsType(source, R.id.fl_tag_container, "field 'mFlGroupTagContainer'", FlowLayout.class);
    target.mLlMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mLlMainLayout'", LinearLayout.class);
    target.mTvModelId = Utils.findRequiredViewAsType(source, R.id.tv_modelId, "field 'mTvModelId'", TextView.class);
    target.mTvSwversion = Utils.findRequiredViewAsType(source, R.id.tv_swversion, "field 'mTvSwversion'", TextView.class);
    target.mIvLightIcon = Utils.findRequiredViewAsType(source, R.id.iv_light_icon, "field 'mIvLightIcon'", ImageView.class);
    target.mTvUnreachable = Utils.findRequiredViewAsType(source, R.id.tv_unreachable, "field 'mTvUnreachable'", TextView.class);
    target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.color_picker_view, "field 'colorPickerView'", ColorPickerView.class);
    // The description string names the target method for the error raised when the view is absent.
    view = Utils.findRequiredView(source, R.id.tv_delete_light, "method 'onClick'");
    deleteLightView = view;
    // DebouncingOnClickListener debounces rapid repeated clicks, so a quick double tap calls
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    LightSettingFragment target = this.target;
    // Clearing target first makes a second unbind fail with the exception above instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLightNameTv = null;
    target.mBrightnessSeekbar = null;
    target.mLightOnOff = null;
    target.mFlGroupTagContainer = null;
    target.mLlMainLayout = null;
    target.mTvModelId = null;
    target.mTvSwversion = null;
    target.mIvLightIcon = null;
    target.mTvUnreachable = null;
    target.colorPickerView = null;

    // Removing the listener stops the view from holding this binding and, through it, the
    // fragment.
    deleteLightView.setOnClickListener(null);
    deleteLightView = null;
  }
}
