package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import androidx.annotation.Nullable;

/**
 * Facts about the device and the apps installed on it.
 */
public class AppHelper {

    /**
     * HarmonyOS version, read once; null until the first getCachedChannel call.
     */
    public static String cachedChannel = null;

    /**
     * Icon of the installed app whose package has this name, as folders under Android/data and
     * Android/obb are named. Null when no such app is installed.
     */
    @Nullable
    public static Drawable getFileIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * HarmonyOS reports itself through com.huawei.system.BuildEx; any other system has no such
     * class, so the lookup fails and false is returned.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equalsIgnoreCase(String.valueOf(osBrand));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The HarmonyOS version from the system properties, kept after the first read. An empty string
     * when the property is missing.
     */
    public static String getCachedChannel() {
        if (cachedChannel == null) {
            cachedChannel = getSystemProperty("hw_sc.build.platform.version");
        }
        return cachedChannel;
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Object value = systemProperties.getMethod("get", String.class, String.class)
                    .invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * True when a hardware keyboard with keys is attached, such as a tablet's keyboard cover.
     */
    public static boolean isPhysicalKeyboard(Context context) {
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * The directory the file pickers start in until the user picks another: the root of the
     * shared storage.
     */
    public static String getDefaultPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
