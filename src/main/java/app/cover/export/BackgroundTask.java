package app.cover.export;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

// Hands the delivered FileEntry to a BackgroundLoader
public final class BackgroundTask implements ActivityDelegate {

    public final BackgroundLoader popup;

    public BackgroundTask(BackgroundLoader popup) {
        this.popup = popup;
    }

    @Override
    public void onFinished() {
        // Closing the browser without a choice changes nothing
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        // bindActivity is static; the popup and the unchecked entry are both passed in
        BackgroundLoader.bindActivity(this.popup, fileEntry);
    }
}
