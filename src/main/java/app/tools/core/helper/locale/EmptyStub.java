package app.tools.core.helper.locale;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Wraps an activity's base context so its resources use a given font scale, whatever the system
 * font size setting is.
 */
public class EmptyStub {

    /**
     * The returned context carries a copy of the base configuration with only fontScale changed;
     * the base context itself is left as it is.
     */
    public static Context wrapContext(Context base, float fontScale) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // No new context is made when the scale is already the wanted one.
        if (configuration.fontScale == fontScale) {
            return base;
        }
        configuration.fontScale = fontScale;
        return base.createConfigurationContext(configuration);
    }
}
