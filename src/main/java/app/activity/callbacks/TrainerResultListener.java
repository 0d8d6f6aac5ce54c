/*
 * Forwards a file chosen through the ActivityDelegate callback to the TrainerActivity given at
 * construction, leaving onFinished to the interface's default behaviour.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.TrainerActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class TrainerResultListener implements ActivityDelegate {
    public final TrainerActivity activity;

    public TrainerResultListener(TrainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        this.activity.handleFileEntry(entry);
    }
}
