package app.ui.core.util;

import app.settings.AppPreferences;

/**
 * Whether the map-event panels follow the app's number keyboard (the user's preference).
 */
public final class Journal {

    private Journal() {
    }

    public static boolean isEnabled() {
        return AppPreferences.isNumberKeyboardEnable();
    }
}
