package app.activity.callbacks;

import com.bralerex.tools.activity.UniversalImageProcessActivity;

import app.db.callback.BackgroundTask;
import app.db.callback.Layer;

/**
 * Background task for UniversalImageProcessActivity. run is handed to Layer.execute, and finish
 * asks the activity to schedule a display.
 */
public final class UniversalImageTaskListener implements BackgroundTask {
    public final UniversalImageProcessActivity activity;
    public final boolean flag;

    public UniversalImageTaskListener(UniversalImageProcessActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override // app.db.callback.BackgroundTask
    public void run() {
        Layer.execute(this);
    }

    @Override // app.db.callback.BackgroundTask
    public final void finish() {
        // The flag fixed at construction is passed on unchanged.
        this.activity.scheduleDisplay(this.flag);
    }
}
