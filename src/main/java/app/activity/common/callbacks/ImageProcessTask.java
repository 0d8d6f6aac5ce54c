package app.activity.common.callbacks;

import com.bralerex.tools.activity.IndexedImageProcessActivity;

import app.db.callback.OpenCloseAction;
import app.db.callback.TapCallbacks;

/**
 * Action bound to one activity; every execution runs that activity's undo.
 */
public final class ImageProcessTask implements OpenCloseAction {

    public final IndexedImageProcessActivity activity;

    public ImageProcessTask(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    /**
     * Registers this same instance with TapCallbacks.
     */
    @Override
    public void onRegister() {
        TapCallbacks.register(this);
    }

    @Override
    public final void onExecute() {
        activity.performUndo();
    }
}
