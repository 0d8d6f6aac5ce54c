package app.ui.scale;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Scales sizes in proportion to the smallest screen width, taking 360dp as the width at which
 * sizes stay unchanged.
 */
public class ScreenScaleUtils {


    /**
     * Convert a Density-independent Pixels value to scaled Pixels value,
     * relative to a 360dp smallest screen width.
     */
    public static float toScaledPixels(Context context, float Dp) {

        Resources resources = context.getResources();

        // Example: 16dp with smallestScreenWidthDp 411 gives 16 * 411 / 360 ≈ 18.27dp; on a 360dp
        // screen it stays 16. When the width is undefined (0), every result is 0.
        float value = Dp * resources.getConfiguration().smallestScreenWidthDp / 360f;

        // Multiplies by the display density, so 18.27dp at density 2.625 becomes about 47.96px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());

    }

    /**
     * Convert a Density-independent Pixels value to a scaled Pixels value with correct rounding.
     *
     * @param Dp The Density-independent Pixels value to be converted.
     * @return A scaled pixel value rounded to the nearest integer.
     */
    public static int toRoundedScaledPixels(Context context, float Dp) {
        float value = toScaledPixels(context, Dp);
        // Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3. A bare cast would
        // truncate 2.7 to 2. Values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE, and
        // NaN becomes 0.
        return (int) (value >= 0 ? value + 0.5f : value - 0.5f);
    }

    /**
     * Returns the scale factor applied to density-independent pixels (Dp) to convert them to pixels (PX).
     *
     * @return The scale factor as a floating-point value.
     */
    public static float getScaleFactor(Context context) {
        // Pixels per dp for this screen. For example, 411dp width at density 2.625 gives 411 / 360
        // * 2.625 ≈ 2.997.
        return toScaledPixels(context, 1);
    }
}
