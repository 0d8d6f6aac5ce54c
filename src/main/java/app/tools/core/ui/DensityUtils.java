package app.tools.core.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics of one activity, read when the activity is created. Each BaseActivity holds its
 * own instance, so a window resized later keeps the values read at creation until init runs again.
 */
public class DensityUtils {
    public float density = 1f;
    public float scaledDensity = 1f;
    public int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
    public int widthPixels = 0;
    public int heightPixels = 0;

    public void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        this.density = metrics.density;
        this.scaledDensity = metrics.scaledDensity;
        this.densityDpi = metrics.densityDpi;
        this.widthPixels = metrics.widthPixels;
        this.heightPixels = metrics.heightPixels;
    }
}
