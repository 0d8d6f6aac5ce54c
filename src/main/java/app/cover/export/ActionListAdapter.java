package app.cover.export;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

// Hands the delivered FileEntry to a CoverTitleEditor
public final class ActionListAdapter implements ActivityDelegate {

    public final CoverTitleEditor activity;

    public ActionListAdapter(CoverTitleEditor activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        // Closing the browser without a choice changes nothing
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        // invokeImportFile is static, so the activity is passed explicitly beside the delivered entry,
        // which is not checked for null
        CoverTitleEditor.invokeImportFile(this.activity, fileEntry);
    }
}
