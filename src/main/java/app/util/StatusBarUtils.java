package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.ColorUtils;

/**
 * Colours the status bar of an activity's window and picks dark or light status bar icons to
 * match the colour.
 */
public class StatusBarUtils {

    /**
     * Dark icons are asked for on a light colour from API 23 on; older versions keep light icons.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, needed for the window to paint the bar itself
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (isLightColor(color)) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * A colour counts as light when its relative luminance is above one half, so white (1.0) is
     * light and the default bar grey -460552 (#F8F8F8) is light too, while black is not.
     */
    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }
}
