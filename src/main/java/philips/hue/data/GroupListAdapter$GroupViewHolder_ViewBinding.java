/*
 * Wires each view field of a GroupListAdapter.GroupViewHolder to the matching child of its row
 * layout, and later releases those references. The constructor resolves every id once from the
 * given source view, and unbind clears the same fields. The two lists must therefore stay in step
 * whenever a field is added to or removed from the holder.
 */
package philips.hue.data;

import android.support.v7.widget.AppCompatCheckBox;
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

public class GroupListAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind runs; a null value marks the bindings as already released.
   */
  private GroupListAdapter.GroupViewHolder target;

  public GroupListAdapter$GroupViewHolder_ViewBinding(GroupListAdapter.GroupViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the row or the view has another type, and the
    // quoted field name appears in that error, so a broken layout points straight at the field.
    // The lookups are independent, so their order does not matter.
    target.mIvGroupLight = Utils.findRequiredViewAsType(source, R.id.iv_group_light, "field 'mIvGroupLight'", AppCompatImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_light_name, "field 'mTvName'", TextView.class);
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout_group_list, "field 'mMainLayout'", LinearLayout.class);
    target.mBgLayout = Utils.findRequiredViewAsType(source, R.id.ll_group_bg, "field 'mBgLayout'", LinearLayout.class);
    target.mLightSwitch = Utils.findRequiredViewAsType(source, R.id.switch_on_off, "field 'mLightSwitch'", SwitchCompat.class);
    target.mBrightnessSeekbar = Utils.findRequiredViewAsType(source, R.id.brightness_seekbar, "field 'mBrightnessSeekbar'", AppCompatSeekBar.class);
    target.mColorPickerIb = Utils.findRequiredViewAsType(source, R.id.ib_color_picker, "field 'mColorPickerIb'", AppCompatImageButton.class);
    target.mBrightnessIb = Utils.findRequiredViewAsType(source, R.id.ib_brightness, "field 'mBrightnessIb'", AppCompatImageButton.class);
    target.mLlBrightnessControl = Utils.findRequiredViewAsType(source, R.id.ll_brightness_control, "field 'mLlBrightnessControl'", LinearLayout.class);
    // The border is kept as a plain View, so this lookup makes no type check.
    target.mViewBorder = Utils.findRequiredView(source, R.id.view_border, "field 'mViewBorder'");
    target.mSelectionCb = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'mSelectionCb'", AppCompatCheckBox.class);
    target.mActionsContainer = Utils.findRequiredViewAsType(source, R.id.ll_actions, "field 'mActionsContainer'", LinearLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.lyt_container, "field 'swipeLayout'", SwipeLayout.class);
    target.txtDelete = Utils.findRequiredViewAsType(source, R.id.txt_delete, "field 'txtDelete'", TextView.class);
    target.txtUndo = Utils.findRequiredViewAsType(source, R.id.txt_undo, "field 'txtUndo'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupListAdapter.GroupViewHolder target = this.target;
    // A second call to unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the holder can no longer be reached through this
    // binder.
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
    target.mViewBorder = null;
    target.mSelectionCb = null;
    target.mActionsContainer = null;
    target.swipeLayout = null;
    target.txtDelete = null;
    target.txtUndo = null;
  }
}
