/*
 * Makes an AdvanceMapActivity usable as LifecycleCallbacks. Each undo request is forwarded to the
 * activity's performUndo, and this class keeps no state of its own.
 */
package app.editor.ui.callbacks;

import com.bralerex.tools.activity.AdvanceMapActivity;

import app.db.callback.LifecycleCallbacks;

public final class AdvanceMapCallback implements LifecycleCallbacks {

    public final AdvanceMapActivity activity;

    public AdvanceMapCallback(AdvanceMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void undo() {
        activity.performUndo();
    }
}
