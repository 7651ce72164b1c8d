/*
 * Colour picker that adds only the white spectrum drawable to its base class, set in the
 * constructor with true as the second setImage argument.
 */
package philips.hue.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.philips.hue.R;

public class LinearGradientColorPicker extends BaseColorPicker {

  public LinearGradientColorPicker(Context context) {
    this(context, null, -1);
  }

  public LinearGradientColorPicker(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public LinearGradientColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setImage(R.drawable.white_spectrum, true);
  }
}
