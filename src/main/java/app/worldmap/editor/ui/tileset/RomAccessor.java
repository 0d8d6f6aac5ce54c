package app.worldmap.editor.ui.tileset;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

/**
 * Passes the supplied file entry straight to the callback's handleEntry and keeps no other state.
 */
public final class RomAccessor implements ActivityDelegate {
    public final ImportCallback callback;

    public RomAccessor(ImportCallback importCallback) {
        this.callback = importCallback;
    }

    @Override
    public void dispatch() {
        BlockEditorHelper.visit(this);
    }

    @Override
    public final void handle(FileEntry fileEntry) {
        this.callback.handleEntry(fileEntry);
    }
}
