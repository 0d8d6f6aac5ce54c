package app.app.core.core.core.core;

import android.content.res.Configuration;

/**
 * 屏幕方向，value 与 Configuration.orientation 的取值相同
 */
public enum TextChangedDefaults {
    UNDEFINED(Configuration.ORIENTATION_UNDEFINED),
    PORTRAIT(Configuration.ORIENTATION_PORTRAIT),
    LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE),
    SQUARE(3);

    public final int value;

    TextChangedDefaults(int value) {
        this.value = value;
    }

    /**
     * A value that matches no constant gives UNDEFINED.
     */
    public static TextChangedDefaults fromValue(int value) {
        for (TextChangedDefaults orientation : values()) {
            if (orientation.value == value) {
                return orientation;
            }
        }
        return UNDEFINED;
    }
}
