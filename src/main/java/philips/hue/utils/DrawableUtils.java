/*
 * Maps light data to drawable resource ids and turns any drawable into a bitmap. The two lookups
 * depend only on their argument. toBitmap changes the drawable's bounds only for the length of its
 * draw and then puts them back.
 */
package philips.hue.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.philips.hue.R;

import java.util.Locale;

import philips.hue.model.Light;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * The icon of a light model family, told apart by the model id's prefix: color bulbs
     * ("LCT001", "LLC", "LST"), white ambiance ("LTW"), white ("LWB", "LDF"); anything else gets
     * the unknown icon.
     */
    public static int getModelDrawable(String modelId) {
        // Null has no prefix to test, so it gets the unknown icon.
        if (modelId == null) {
            return R.drawable.ic_model_unknown;
        }
        // Locale.US keeps case folding independent of the device language, so "lct001" becomes
        // "LCT001" everywhere and matches the color branch.
        String model = modelId.toUpperCase(Locale.US);
        // "LLC" needs its own test because it starts with "LL", not "LC". All the color tests come
        // before the "LT" test.
        if (model.startsWith("LC") || model.startsWith("LLC") || model.startsWith("LST")) {
            return R.drawable.ic_model_color;
        } else if (model.startsWith("LT")) {
            return R.drawable.ic_model_white_ambiance;
        } else if (model.startsWith("LW") || model.startsWith("LD")) {
            return R.drawable.ic_model_white;
        }
        return R.drawable.ic_model_unknown;
    }

    /**
     * The color button's image for a light type: the white palette for color temperature lights,
     * a plain grey background for dimmable-only lights, the color palette otherwise.
     */
    public static int getTypeDrawable(Light.LightType type) {
        // Any other type, null included, falls through to the color palette.
        if (type == Light.LightType.COLOR_TEMPERATURE_LIGHT) {
            return R.drawable.white_palette;
        } else if (type == Light.LightType.DIMMABLE_LIGHT) {
            return R.drawable.light_bg_grey;
        }
        return R.drawable.color_palette;
    }

    /**
     * Draws the drawable into a new ARGB_8888 bitmap of its intrinsic size, or of its bounds when
     * it has no intrinsic size. A BitmapDrawable hands back its own bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // The bitmap returned here is the drawable's own, so the caller shares it with the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Rect bounds = drawable.getBounds();
        // Example: a drawable with an intrinsic size of 24 by 24 yields a 24 by 24 bitmap whatever
        // its bounds. One reporting -1 uses its bounds instead, and empty bounds end up as 1 by 1
        // below.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : bounds.width();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : bounds.height();
        // A bitmap needs at least one pixel each way.
        width = Math.max(1, width);
        height = Math.max(1, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // getBounds hands out the drawable's own Rect, which setBounds overwrites, so a copy is
        // needed. Restoring the copy leaves the drawable placed as before.
        Rect oldBounds = new Rect(bounds);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
