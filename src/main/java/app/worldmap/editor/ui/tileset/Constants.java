/*
 * Pairs a byte array, captured when the delegate is built, with the file entry chosen later. It
 * hands both to the callback's onImport.
 */
package app.worldmap.editor.ui.tileset;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class Constants implements ActivityDelegate {
    public final ImportCallback callback;
    public final byte[] bytes;

    public Constants(ImportCallback importCallback, byte[] data) {
        this.callback = importCallback;
        this.bytes = data;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        // Hands over the same array reference given to the constructor, so any change made to it
        // before selection is seen here.
        this.callback.onImport(this.bytes, fileEntry);
    }
}
