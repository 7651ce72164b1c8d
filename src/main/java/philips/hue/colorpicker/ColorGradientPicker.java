package philips.hue.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.philips.hue.R;

/**
 * Colour picker over R.drawable.color_picker. Passing false routes touches to onColorPicked, with
 * no ct progress.
 */
public class ColorGradientPicker extends BaseColorPicker {

    public ColorGradientPicker(Context context) {
        this(context, null, -1);
    }

    public ColorGradientPicker(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ColorGradientPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after the base constructor has inflated and bound the views that setImage uses.
        setImage(R.drawable.color_picker, false);
    }
}
