/*
 * Adapts the file browser's ActivityDelegate callbacks to an ItemSelectedListener: a chosen
 * FileEntry goes to the listener's onFilePicked, while onFinished only defers to the interface
 * default.
 */
package app.tileset.maker.ui.listeners;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.tools.core.feature.tileset.ItemSelectedListener;

// Passes the delivered FileEntry to an ItemSelectedListener
public final class BitmapUtils implements ActivityDelegate {

    public final ItemSelectedListener listener;

    public BitmapUtils(ItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        // The entry is passed on as delivered, with no null check.
        this.listener.onFilePicked(fileEntry);
    }
}
