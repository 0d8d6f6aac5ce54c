package app.ui.dialog;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

/**
 * Closing the picker without a choice keeps the default behaviour. A selected file entry is
 * handed to the dialog's onPathSelected.
 */
public final class DialogActivityDelegate implements ActivityDelegate {
    public final FileNameDialog dialog;

    public DialogActivityDelegate(FileNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        this.dialog.onPathSelected(entry);
    }
}
