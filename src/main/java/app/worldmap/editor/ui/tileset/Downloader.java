package app.worldmap.editor.ui.tileset;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.tools.core.feature.tileset.ItemSelectedListener;

/**
 * Keeps an arbitrary payload beside the listener. When a file entry arrives, both go to
 * onDataReady together.
 */
public final class Downloader implements ActivityDelegate {
    public final ItemSelectedListener listener;
    public final Object payload;

    public Downloader(ItemSelectedListener itemSelectedListener, Object obj) {
        this.listener = itemSelectedListener;
        this.payload = obj;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        this.listener.onDataReady(this.payload, fileEntry);
    }
}
