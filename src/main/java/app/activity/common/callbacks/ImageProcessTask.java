/*
 * Ties an OpenCloseAction to one image-processing activity: open registers this action with
 * TapCallbacks, and close asks the activity to refresh.
 */
package app.activity.common.callbacks;

import com.bralerex.tools.activity.IndexedImageProcessActivity;

import app.db.callback.OpenCloseAction;
import app.db.callback.TapCallbacks;

/**
 * Action bound to one activity; every execution refreshes that activity's appended image.
 */
public final class ImageProcessTask implements OpenCloseAction {

    public final IndexedImageProcessActivity activity;

    public ImageProcessTask(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void open() {
        // Passes this same instance to TapCallbacks, since it is the instance that carries the
        // bound activity.
        TapCallbacks.register(this);
    }

    @Override
    public final void close() {
        activity.onRefresh();
    }
}
