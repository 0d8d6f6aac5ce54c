/*
 * Binds lifecycle events to two helpers: onCreate registers this object with CallbackUtils,
 * onResume unregisters it, onStop clears it, and onStart asks the held DensityUtils to refresh.
 */
package app.core.rom.editor.delay;

import app.db.callback.CallbackUtils;
import app.files.manager.browser.search.DensityUtils;
import app.db.callback.LifecycleCallbacks;

public final class TextChangedDefaults implements LifecycleCallbacks {
    /**
     * Set once in the constructor and used only by onStart.
     */
    public final DensityUtils densityUtils;

    public TextChangedDefaults(DensityUtils densityUtils) {
        this.densityUtils = densityUtils;
    }

    @Override
    public void onCreate() {
        CallbackUtils.register(this);
    }

    @Override
    public void onResume() {
        CallbackUtils.unregister(this);
    }

    @Override
    public void onStop() {
        CallbackUtils.clear(this);
    }

    @Override
    public final void onStart() {
        densityUtils.refresh();
    }
}
