package app.worldmap.editor.ui.tileset;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

/**
 * Calls the static ImportCallback.applyEntry with the stored callback once a file entry is
 * supplied.
 */
public final class AppPaths implements ActivityDelegate {
    public final ImportCallback callback;

    public AppPaths(ImportCallback importCallback) {
        this.callback = importCallback;
    }

    @Override
    public void dispatch() {
        BlockEditorHelper.visit(this);
    }

    @Override
    public final void handle(FileEntry fileEntry) {
        ImportCallback.applyEntry(this.callback, fileEntry);
    }
}
