package app.activity.callbacks;

import com.bralerex.tools.activity.UniversalImageProcessActivity;

import app.db.callback.BeginFinishAction;

/**
 * Progress step for UniversalImageProcessActivity. begin does no work of its own, and finish
 * asks the activity to schedule a display.
 */
public final class UniversalImageTaskListener implements BeginFinishAction {
    public final UniversalImageProcessActivity activity;
    public final boolean flag;

    public UniversalImageTaskListener(UniversalImageProcessActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override // app.db.callback.BeginFinishAction
    public void begin() {
        // Nothing runs in the background step; the display is scheduled once it is over.
    }

    @Override // app.db.callback.BeginFinishAction
    public final void finish() {
        // The flag fixed at construction is passed on unchanged.
        this.activity.scheduleDisplay(this.flag);
    }
}
