/*
 * Hands a file chosen through the ActivityDelegate callback to IndexedImageProcessActivity's
 * static import entry point, using the activity captured at construction; onFinished keeps the
 * interface default.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.IndexedImageProcessActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class IndexedImageResultListener implements ActivityDelegate {
    public final IndexedImageProcessActivity activity;

    public IndexedImageResultListener(IndexedImageProcessActivity indexedImageProcessActivity) {
        this.activity = indexedImageProcessActivity;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // The call is static, so the target activity is passed explicitly.
        IndexedImageProcessActivity.startImport(this.activity, entry);
    }
}
