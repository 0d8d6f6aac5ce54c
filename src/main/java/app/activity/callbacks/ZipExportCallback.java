package app.activity.callbacks;

import com.bralerex.tools.activity.MapBlockEditorActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

/**
 * Hands the zip file chosen in MapBlockEditorActivity.exportBlockData to the activity, which
 * writes the palettes, tile pictures and block data of both tilesets into it.
 */
public final class ZipExportCallback implements ActivityDelegate {
    public final MapBlockEditorActivity activity;

    public ZipExportCallback(MapBlockEditorActivity activity) {
        this.activity = activity;
    }

    @Override // app.editor.callback.ActivityDelegate
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override // app.editor.callback.ActivityDelegate
    public final void onFileSelected(FileEntry entry) {
        this.activity.applyDataEntry(entry);
    }
}
