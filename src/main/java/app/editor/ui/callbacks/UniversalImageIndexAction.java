/*
 * Captures one index for a UniversalImageProcessActivity. open() registers the action with
 * TapCallbacks, and close() passes the captured index to onColorTagChanged.
 */
package app.editor.ui.callbacks;

import com.bralerex.tools.activity.UniversalImageProcessActivity;

import app.db.callback.OpenCloseAction;
import app.db.callback.TapCallbacks;

public final class UniversalImageIndexAction implements OpenCloseAction {
    public final UniversalImageProcessActivity activity;
    public final int index;

    public UniversalImageIndexAction(UniversalImageProcessActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void open() {
        TapCallbacks.register(this);
    }

    @Override
    public void close() {
        // The index is fixed at construction, so each instance always reports the same value.
        activity.onColorTagChanged(index);
    }
}
