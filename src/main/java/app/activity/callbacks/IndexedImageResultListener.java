package app.activity.callbacks;

import com.bralerex.tools.activity.IndexedImageProcessActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

public final class IndexedImageResultListener implements ActivityDelegate {
    public final IndexedImageProcessActivity activity;

    public IndexedImageResultListener(IndexedImageProcessActivity indexedImageProcessActivity) {
        this.activity = indexedImageProcessActivity;
    }

    @Override
    public void onAttach() {
        BlockEditorHelper.register(this);
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // Goes through a static method on the activity and passes the activity explicitly.
        IndexedImageProcessActivity.handleFileEntry(this.activity, entry);
    }
}
