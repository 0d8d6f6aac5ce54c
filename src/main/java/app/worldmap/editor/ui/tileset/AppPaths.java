/*
 * Delivers a chosen file entry to the static ImportCallback.applyEntry, together with the stored
 * callback. onFinished keeps the interface's default behavior.
 */
package app.worldmap.editor.ui.tileset;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class AppPaths implements ActivityDelegate {
    public final ImportCallback callback;

    public AppPaths(ImportCallback importCallback) {
        this.callback = importCallback;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        // Passes the callback as an argument, since applyEntry is static and not called on the
        // instance.
        ImportCallback.applyEntry(this.callback, fileEntry);
    }
}
