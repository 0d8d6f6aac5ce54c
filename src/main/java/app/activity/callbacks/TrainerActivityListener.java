/*
 * Passes a picked file to TrainerActivity.highlightGreyBackground. The finish callback keeps
 * ActivityDelegate's default behaviour.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.TrainerActivity;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class TrainerActivityListener implements ActivityDelegate {
    public final TrainerActivity activity;

    public TrainerActivityListener(TrainerActivity activity) {
        this.activity = activity;
    }

    @Override // app.editor.callback.ActivityDelegate
    public void onFinished() {
        // Calls the interface default explicitly, so the activity hears nothing when the task
        // ends.
        ActivityDelegate.super.onFinished();
    }

    @Override // app.editor.callback.ActivityDelegate
    public final void onFileSelected(FileEntry entry) {
        this.activity.highlightGreyBackground(entry);
    }
}
