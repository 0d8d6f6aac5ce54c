/*
 * Forwards each chosen file entry, with no extra data, to the callback's handleEntry. onFinished
 * uses the interface's default behavior.
 */
package app.worldmap.editor.ui.tileset;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class RomAccessor implements ActivityDelegate {
    public final ImportCallback callback;

    public RomAccessor(ImportCallback importCallback) {
        this.callback = importCallback;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        this.callback.handleEntry(fileEntry);
    }
}
