/*
 * Sets the fragment's ColorPickerView from R.id.color_picker_view and clears it on unbind. The
 * lookup throws if the view is missing or of another type, and unbinding twice throws.
 */
package philips.hue.colorpicker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class ColorPickerFragment_ViewBinding implements Unbinder {
  private ColorPickerFragment target;

  public ColorPickerFragment_ViewBinding(ColorPickerFragment target, View source) {
    this.target = target;

    target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.color_picker_view, "field 'colorPickerView'", ColorPickerView.class);
  }

  @Override
  public void unbind() {
    ColorPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorPickerView = null;
  }
}
