/*
 * Converts dp values to pixels and reports screen, status bar and navigation bar sizes, mostly
 * through the Context's resources and display metrics. The overloads that take no Context use
 * AppContext.getContext(). The real screen width and height and the status bar height are computed
 * on the first call and kept in public static fields, so later calls return that first result.
 */
package app.app.core.core.core.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.activity.AppContext;
import app.app.core.core.core.core.TextChangedDefaults;

public class DensityUtils {
    /**
     * Null means not yet measured. Once set, neither cache is refreshed by this class, so a
     * rotation or display change does not update it.
     */
    public static Integer screenHeightCache = null;
    public static Integer screenWidthCache  = null;

    /**
     * Zero stands for not computed, so a lookup that yields 0 is repeated on every call.
     */
    public static int statusBarHeightCache = 0;

    /**
     * Starts from the framework bool resource config_showNavigationBar. It then reads the
     * qemu.hw.mainkeys system property by reflection: "1" forces false and "0" forces true. Any
     * other value, or any reflection failure, keeps the resource result.
     */
    @SuppressLint("PrivateApi")
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if(id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            }else if("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        }catch(Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * Unlike dpToPx, this goes through scaleDp, so the result also grows with the smallest screen
     * width.
     */
    public static int dp2px(float dp) {
        return scaleDp(AppContext.getContext(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Plain conversion rounded with Math.round, e.g. 10 dp at density 2.625 gives 26.25, which
        // rounds to 26.
        float density = context.getResources().getDisplayMetrics().density; //屏幕像素密度
        return Math.round(dp * density);
    }

    public static int getRealScreenWidth(Context context) {
        if(screenWidthCache == null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRealMetrics(dm);
            screenWidthCache = Integer.valueOf(dm.widthPixels);
        }
        return screenWidthCache;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @SuppressLint("PrivateApi")
    public static int getStatusBarHeight() {
        if(statusBarHeightCache == 0) {
            // Fallback if the reflective lookup fails. It is screen-scaled through dp2px, not a
            // plain dp conversion.
            int statusHeight = dp2px(30);
            try {
                // Reads the status_bar_height field of the internal dimen class to get a resource
                // id, then resolves that id to pixels with the app context.
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                Field frame = clazz.getField("status_bar_height");
                statusHeight = AppContext.getContext().getResources()
                        .getDimensionPixelSize(Integer.parseInt(frame.get(object).toString()));
            }catch(Exception e) {
                e.printStackTrace();
            }
            statusBarHeightCache = statusHeight;
        }
        return statusBarHeightCache;
    }

    public static int getAppDisplayWidth() {
        return getDisplayWidth(AppContext.getContext());
    }

    public static int getAppDimenPixelSize(int id) {
        return getDimenPixelSize(AppContext.getContext(), id);
    }

    /**
     * Returns 0 when hasNavigationBar reports none; otherwise reads the framework
     * navigation_bar_height dimension.
     */
    public static int getNavigationBarHeight(Context context) {
        if(!hasNavigationBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidthDeprecated(Context context) {
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getAppDisplayHeight() {
        return getDisplayHeight(AppContext.getContext());
    }

    public static int getAppColor(int id) {
        return AppContext.getContext().getResources().getColor(id);
    }

    // scales the value by the smallest screen width relative to a 360dp design width
    public static int scaleDp(Context context, float dimension) {
        Resources resources = context.getResources();
        // Example: dimension 16 with smallestScreenWidthDp 411 gives 16*411/360 ≈ 18.27 dp. At
        // density 2.625 that is about 47.95 px, which rounds to 48.
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension*resources.getConfiguration().smallestScreenWidthDp/360f, resources.getDisplayMetrics());
        // Rounds half away from zero, so -2.5 becomes -3, whereas Math.round would give -2.
        return (int)(value >= 0f ? value+0.5f : value-0.5f);
    }

    public static int getDimenPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public static int dpToPxApp(float dp) {
        return dpToPx(AppContext.getContext(), dp);
    }

    /**
     * Passes the raw Configuration orientation constant to TextChangedDefaults.fromValue.
     */
    public static TextChangedDefaults getOrientation(Context context) {
        return TextChangedDefaults.fromValue(
                context.getResources().getConfiguration().orientation);
    }

    /**
     * Uses the same one-time caching as getRealScreenWidth. getRealMetrics reports the full
     * display size, unlike getDisplayHeight, which reads the resources' display metrics.
     */
    public static int getRealScreenHeight(Context context) {
        if(screenHeightCache == null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRealMetrics(dm);
            screenHeightCache = Integer.valueOf(dm.heightPixels);
        }
        return screenHeightCache;
    }
}
