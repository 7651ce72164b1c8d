/*
 * Links a light-list row holder to the views of its layout. The constructor finds each view by id
 * in the row and stores it in the holder's package-private fields, and unbind sets those fields
 * back to null. Butter Knife's ButterKnife.bind finds this class by appending "_ViewBinding" to
 * the holder's class name, so the name must keep that form.
 */
package philips.hue.data;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.philips.hue.R;

public class LightListAdapter$LightListHolder_ViewBinding implements Unbinder {

  /**
   * Non-null only between construction and unbind; unbind relies on this to detect a second call.
   */
  private LightListAdapter.LightListHolder target;

  public LightListAdapter$LightListHolder_ViewBinding(LightListAdapter.LightListHolder target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the quoted field when the id is missing
    // from the row or the view has a different type.
    target.mIvGroupLight = Utils.findRequiredViewAsType(source, R.id.iv_group_light, "field 'mIvGroupLight'", AppCompatImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_light_name, "field 'mTvName'", TextView.class);
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout_group_list, "field 'mMainLayout'", LinearLayout.class);
    target.mBgLayout = Utils.findRequiredViewAsType(source, R.id.ll_group_bg, "field 'mBgLayout'", LinearLayout.class);
    target.mLightSwitch = Utils.findRequiredViewAsType(source, R.id.switch_on_off, "field 'mLightSwitch'", SwitchCompat.class);
    target.mBrightnessSeekbar = Utils.findRequiredViewAsType(source, R.id.brightness_seekbar, "field 'mBrightnessSeekbar'", AppCompatSeekBar.class);
    target.mColorPickerIb = Utils.findRequiredViewAsType(source, R.id.ib_color_picker, "field 'mColorPickerIb'", AppCompatImageButton.class);
    target.mBrightnessIb = Utils.findRequiredViewAsType(source, R.id.ib_brightness, "field 'mBrightnessIb'", AppCompatImageButton.class);
    target.mLlBrightnessControl = Utils.findRequiredViewAsType(source, R.id.ll_brightness_control, "field 'mLlBrightnessControl'", LinearLayout.class);
    // The holder field is typed as a plain View, so no type check is needed here.
    target.mLightNameContainer = Utils.findRequiredView(source, R.id.ll_light_name, "field 'mLightNameContainer'");
    target.mUnreachableTv = Utils.findRequiredViewAsType(source, R.id.tv_unreachable, "field 'mUnreachableTv'", TextView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.lyt_container, "field 'swipeLayout'", SwipeLayout.class);
  }

  @Override
  public void unbind() {
    LightListAdapter.LightListHolder target = this.target;
    // Copying to a local and clearing the field before anything else makes any later unbind throw
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvGroupLight = null;
    target.mTvName = null;
    target.mMainLayout = null;
    target.mBgLayout = null;
    target.mLightSwitch = null;
    target.mBrightnessSeekbar = null;
    target.mColorPickerIb = null;
    target.mBrightnessIb = null;
    target.mLlBrightnessControl = null;
    target.mLightNameContainer = null;
    target.mUnreachableTv = null;
    target.swipeLayout = null;
  }
}
