/*
 * Wires GroupControlFragment's seven annotated view fields to views under a given root, and clears
 * them again. The constructor looks up each id in source and fails, naming the quoted field, if a
 * view is missing or of the wrong type. unbind nulls every field and can run only once.
 */
package philips.hue.lights.groups;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class GroupControlFragment_ViewBinding implements Unbinder {
  private GroupControlFragment target;

  /**
   * The fragment passes its inflated layout as source, so every id here must exist in that layout.
   */
  public GroupControlFragment_ViewBinding(GroupControlFragment target, View source) {
    this.target = target;

    target.mBrightnessSb = Utils.findRequiredViewAsType(source, R.id.brightness_seekbar, "field 'mBrightnessSb'", AppCompatSeekBar.class);
    target.mLightOnOffSwitch = Utils.findRequiredViewAsType(source, R.id.light_switch, "field 'mLightOnOffSwitch'", SwitchCompat.class);
    target.mTvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'mTvGroupName'", TextView.class);
    target.mColorPickerIb = Utils.findRequiredViewAsType(source, R.id.ib_color_picker, "field 'mColorPickerIb'", ImageButton.class);
    target.mAddNewFb = Utils.findRequiredViewAsType(source, R.id.float_add_button, "field 'mAddNewFb'", FloatingActionButton.class);
    target.mEditGroupNameIv = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'mEditGroupNameIv'", ImageView.class);
    target.mIvGroupLight = Utils.findRequiredViewAsType(source, R.id.iv_light_icon, "field 'mIvGroupLight'", ImageView.class);
  }

  /**
   * Clearing target first makes a second call throw, and nulling the fields lets the fragment drop
   * its views after onDestroyView.
   */
  @Override public void unbind() {
    GroupControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBrightnessSb = null;
    target.mLightOnOffSwitch = null;
    target.mTvGroupName = null;
    target.mColorPickerIb = null;
    target.mAddNewFb = null;
    target.mEditGroupNameIv = null;
    target.mIvGroupLight = null;
  }
}
