/*
 * Holds a bitmap from construction until a file entry is chosen. It then calls the callback's
 * importBitmap with the bitmap and that entry. onFinished falls back to the interface default.
 */
package app.worldmap.editor.ui.tileset;

import android.graphics.Bitmap;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class FileUtils implements ActivityDelegate {
    public final ImportCallback callback;
    public final Bitmap bitmap;

    public FileUtils(ImportCallback importCallback, Bitmap bitmap) {
        this.callback = importCallback;
        this.bitmap = bitmap;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        // The entry arrives only through onFileSelected, while the bitmap is fixed beforehand.
        this.callback.importBitmap(this.bitmap, fileEntry);
    }
}
