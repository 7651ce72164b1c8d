/*
 * Helpers called from the screens; they keep nothing between calls. Each takes what it needs as
 * arguments and reads platform services or the SDK's color conversion. compareVersions relies on
 * versionPart to turn each dotted part into a number, and getColorTemperatureColor relies on
 * channel to clamp each computed component.
 */
package philips.hue.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.philips.lighting.hue.sdk.utilities.PHUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the screens: connectivity, status bar, versions and colors.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * True only when the active network is Wi-Fi and connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service there is no network to report.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network is checked, so an active mobile network gives false even when
        // Wi-Fi is also up.
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected();
    }

    /**
     * Colors the status bar. Before Lollipop the status bar cannot be colored, so nothing happens.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag would let the window draw under the bar. The bar-background flag is
        // what lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Compares dotted version strings part by part as numbers, a missing part counting as 0, so
     * "1.9" is older than "1.14" and "1.14" equals "1.14.0". A null or empty version counts as
     * the oldest.
     *
     * @return negative when first is older than second, 0 when equal, positive when newer
     */
    public static int compareVersions(String first, String second) {
        // Example: "1.9" against "1.14" compares 1 with 1, then 9 with 14, giving -1. A null gives
        // no parts, so each of its parts reads 0. split drops trailing empty parts, so "1." reads
        // as "1".
        String[] firstParts = first == null ? new String[0] : first.trim().split("\\.");
        String[] secondParts = second == null ? new String[0] : second.trim().split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            // The shorter array is padded with 0, which is why "1.14" and "1.14.0" come out equal.
            int a = i < firstParts.length ? versionPart(firstParts[i]) : 0;
            int b = i < secondParts.length ? versionPart(secondParts[i]) : 0;
            if (a != b) {
                // The result is always -1, 0 or 1.
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The leading digits of one version part; a part without digits counts as 0.
     */
    private static int versionPart(String part) {
        int end = 0;
        // Example: "3beta" reads 3, and "rc1" reads 0.
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            // Digits that do not fit in an int count as Integer.MAX_VALUE, the newest possible
            // part.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * A new filter each call that removes all saturation, for the greyed-out look of disabled
     * controls.
     */
    public static ColorFilter grayscaleFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each color to a weighted grey.
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * The color as the xy pair the bridge expects, for the given light model.
     */
    public static List<Float> toXyList(int rgb, String model) {
        // The model is passed through so that the SDK converts the color for that light. The
        // array's x and y are then copied into a new two-element list.
        float[] xy = PHUtilities.calculateXY(rgb, model);
        List<Float> xyList = new ArrayList<>();
        xyList.add(xy[0]);
        xyList.add(xy[1]);
        return xyList;
    }

    /**
     * The display color of a color temperature given in mired (153 cool white to 500 warm
     * orange). Kelvin is 1e6 / mired; red, green and blue follow a common blackbody curve fit.
     */
    public static int getColorTemperatureColor(Context context, int mired) {
        // Clamping keeps the input inside 153..500 mired, so any int gives a valid color.
        int clamped = Math.max(153, Math.min(500, mired));
        // The curve fit works in hundreds of kelvin. Example: 500 mired is 2000 K, so temperature
        // is 20. Red is 255, green is 99.47 times ln 20 minus 161.12, about 137, and blue is
        // 138.52 times ln 10 minus 305.04, about 14, giving (255, 137, 14).
        double temperature = 1000000.0 / clamped / 100.0;

        double red;
        double green;
        double blue;
        // Example at 153 mired: about 6536 K, so temperature is about 65.36. Red is 255, green is
        // about 254.7 and rounds to 255, and blue is about 251, a near white.
        if (temperature <= 66) {
            red = 255;
            green = 99.4708025861 * Math.log(temperature) - 161.1195681661;
        } else {
            red = 329.698727446 * Math.pow(temperature - 60, -0.1332047592);
            green = 288.1221695283 * Math.pow(temperature - 60, -0.0755148492);
        }
        if (temperature >= 66) {
            blue = 255;
        } else if (temperature <= 19) {
            blue = 0;
        } else {
            blue = 138.5177312231 * Math.log(temperature - 10) - 305.0447927307;
        }

        return Color.rgb(channel(red), channel(green), channel(blue));
    }

    private static int channel(double value) {
        // Fit values can fall outside 0..255, so each one is clamped before rounding.
        return (int) Math.round(Math.max(0, Math.min(255, value)));
    }

    /**
     * Hides the soft keyboard shown for the given view's window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
