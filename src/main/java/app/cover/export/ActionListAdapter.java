package app.cover.export;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

// Hands the delivered FileEntry to a CoverEditActivity
public final class ActionListAdapter implements ActivityDelegate {

    public final CoverEditActivity activity;

    public ActionListAdapter(CoverEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        // Closing the browser without a choice changes nothing
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        // attachData is static, so the activity is passed explicitly beside the delivered entry,
        // which is not checked for null
        CoverEditActivity.attachData(this.activity, fileEntry);
    }
}
