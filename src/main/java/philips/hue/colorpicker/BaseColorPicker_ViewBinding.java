/*
 * Assigns BaseColorPicker's three bound views from the source view by id and clears them again on
 * unbind. The required-view lookups throw when an id is missing or its view has the wrong type.
 */
package philips.hue.colorpicker;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class BaseColorPicker_ViewBinding implements Unbinder {
  private BaseColorPicker target;

  public BaseColorPicker_ViewBinding(BaseColorPicker target, View source) {
    this.target = target;

    target.viewBg = Utils.findRequiredViewAsType(source, R.id.view_bg, "field 'viewBg'", ImageView.class);
    target.ivColorPicker = Utils.findRequiredViewAsType(source, R.id.iv_color_picker, "field 'ivColorPicker'", ImageView.class);
    target.viewOverlay = Utils.findRequiredView(source, R.id.view_overlay, "field 'viewOverlay'");
  }

  @Override
  public void unbind() {
    BaseColorPicker target = this.target;
    // The target reference is dropped on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewBg = null;
    target.ivColorPicker = null;
    target.viewOverlay = null;
  }
}
