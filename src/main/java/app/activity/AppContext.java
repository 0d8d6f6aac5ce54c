/*
 * Resolves an Android Context through the shared activity manager singleton, using the current
 * context when one is available and the application context otherwise.
 */
package app.activity;

import android.content.Context;

import app.app.core.core.core.util.AppActivityManager;

public class AppContext {
    // Prefers the current context and falls back to the application context.
    public static Context getContext() {
        Context context = AppActivityManager.getInstance().getCurrentContext();
        if (null == context) {
            return getApplicationContext();
        }
        return context;
    }

    public static Context getApplicationContext() {
        return AppActivityManager.getInstance().getApplicationContext();
    }

    /**
     * Returns the same context as getContext; no separate default is kept.
     */
    public static Context getDefaultContext() {
        return getContext();
    }
}
