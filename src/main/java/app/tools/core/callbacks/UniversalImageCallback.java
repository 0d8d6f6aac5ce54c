/*
 * File-selection delegate that passes each chosen entry to the universal image activity's
 * onImageSelected; finishing keeps the interface's default behaviour.
 */
package app.tools.core.callbacks;

import com.bralerex.tools.activity.UniversalImageProcessActivity;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class UniversalImageCallback
        implements ActivityDelegate {

    public final UniversalImageProcessActivity activity;

    public UniversalImageCallback(UniversalImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // The entry is forwarded as given, with no checks here.
        activity.onImageSelected(entry);
    }
}
