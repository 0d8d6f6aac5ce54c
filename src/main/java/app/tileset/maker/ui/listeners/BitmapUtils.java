package app.tileset.maker.ui.listeners;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

// Passes the delivered FileEntry to an ItemSelectedListener
public final class BitmapUtils implements ActivityDelegate {

    public final ItemSelectedListener listener;

    public BitmapUtils(ItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Registers this wrapper, not the listener, with BlockEditorHelper
        BlockEditorHelper.register(this);
    }

    @Override
    public final void handle(FileEntry fileEntry) {
        // The entry is passed on as delivered, with no null check
        this.listener.onFileSelected(fileEntry);
    }
}
