package app.worldmap.editor.ui.tileset;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

/**
 * Keeps an arbitrary payload beside the listener. When a file entry arrives, both go to
 * onItemChosen together.
 */
public final class Downloader implements ActivityDelegate {
    public final ItemSelectedListener listener;
    public final Object payload;

    public Downloader(ItemSelectedListener itemSelectedListener, Object obj) {
        this.listener = itemSelectedListener;
        this.payload = obj;
    }

    @Override
    public void dispatch() {
        BlockEditorHelper.visit(this);
    }

    @Override
    public final void handle(FileEntry fileEntry) {
        this.listener.onItemChosen(this.payload, fileEntry);
    }
}
