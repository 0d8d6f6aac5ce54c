/*
 * Ties an OpenCloseAction to a UniversalImageProcessActivity. open() registers this action with
 * TapCallbacks, and close() asks the activity to refresh its image; the class holds no other
 * state.
 */
package app.editor.ui.callbacks;

import com.bralerex.tools.activity.UniversalImageProcessActivity;

import app.db.callback.OpenCloseAction;
import app.db.callback.TapCallbacks;

public final class UniversalImageAction implements OpenCloseAction {
    public final UniversalImageProcessActivity activity;

    public UniversalImageAction(UniversalImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void open() {
        TapCallbacks.register(this);
    }

    @Override
    public void close() {
        activity.refreshImage();
    }
}
