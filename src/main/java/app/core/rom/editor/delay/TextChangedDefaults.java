package app.core.rom.editor.delay;

import app.db.callback.CallbackUtils;
import app.db.callback.LifecycleCallbacks;

/**
 * Its update step refreshes densityUtils; the other hooks pass this object to CallbackUtils.
 */
public final class TextChangedDefaults implements LifecycleCallbacks {
    public final DensityUtils densityUtils;

    public TextChangedDefaults(DensityUtils densityUtils) {
        this.densityUtils = densityUtils;
    }

    @Override
    public void onOpen() {
        CallbackUtils.close(this);
    }

    @Override
    public void onClose() {
        CallbackUtils.open(this);
    }

    @Override
    public void onExit() {
        CallbackUtils.update(this);
    }

    @Override
    public final void onUpdate() {
        densityUtils.refresh();
    }
}
