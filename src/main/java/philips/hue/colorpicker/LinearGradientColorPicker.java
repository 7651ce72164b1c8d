package philips.hue.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.philips.hue.R;

/**
 * Colour picker that differs from BaseColorPicker only by loading the white_spectrum drawable when
 * built.
 */
public class LinearGradientColorPicker extends BaseColorPicker {

  public LinearGradientColorPicker(Context paramContext) {
    // Chains with defStyleAttr -1, like ColorPickerView.
    this(paramContext, null, -1);
  }

  public LinearGradientColorPicker(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, -1);
  }

  public LinearGradientColorPicker(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    setImage(R.drawable.white_spectrum, true);
  }
}
