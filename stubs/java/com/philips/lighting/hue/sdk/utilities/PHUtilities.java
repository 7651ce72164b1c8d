/*
 * Stand-in for the lighting SDK's colour helpers: sRGB <-> CIE 1931 xy through the sRGB gamma and
 * the wide-gamut D65 matrix. The light model is not used (no gamut clamp).
 */
package com.philips.lighting.hue.sdk.utilities;

public final class PHUtilities {
    private PHUtilities() {
    }

    /** xy of an RGB colour (alpha ignored); black has no chromaticity and gives the D65 white point. */
    public static float[] calculateXY(int rgb, String model) {
        double r = toLinear((rgb >> 16) & 0xff);
        double g = toLinear((rgb >> 8) & 0xff);
        double b = toLinear(rgb & 0xff);
        double x = r * 0.664511 + g * 0.154324 + b * 0.162028;
        double y = r * 0.283881 + g * 0.668433 + b * 0.047685;
        double z = r * 0.000088 + g * 0.072310 + b * 0.986039;
        double sum = x + y + z;
        if (sum == 0) {
            return new float[]{0.3127f, 0.3290f};
        }
        return new float[]{(float) (x / sum), (float) (y / sum)};
    }

    /** Opaque ARGB colour of xy at full brightness. */
    public static int colorFromXY(float[] xy, String model) {
        double y = Math.max(xy[1], 0.0001);
        double x = xy[0] / y;
        double z = (1 - xy[0] - xy[1]) / y;
        double[] rgb = {
                x * 1.656492 - 0.354851 - z * 0.255038,
                -x * 0.707196 + 1.655397 + z * 0.036152,
                x * 0.051713 - 0.121364 + z * 1.011530};
        double max = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        int color = 0xff000000;
        for (int i = 0; i < 3; i++) {
            double c = max > 0 ? Math.max(rgb[i], 0) / max : 0;
            c = c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
            color |= (int) Math.round(c * 255) << (16 - 8 * i);
        }
        return color;
    }

    private static double toLinear(int channel) {
        double c = channel / 255.0;
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }
}
