/*
 * Turns a file chosen by the caller into a save request on the universal image activity. The
 * finish callback keeps ActivityDelegate's default.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.UniversalImageProcessActivity;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class UniversalImageTaskCallback implements ActivityDelegate {
    public final UniversalImageProcessActivity activity;

    public UniversalImageTaskCallback(UniversalImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override // app.editor.callback.ActivityDelegate
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override // app.editor.callback.ActivityDelegate
    public final void onFileSelected(FileEntry entry) {
        // The activity decides where and how to save, and this callback only supplies the entry.
        this.activity.onSaveRequested(entry);
    }
}
