package app.ui.dialog;

import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

/**
 * On attach, registers with BlockEditorHelper. A selected file entry is handed to the dialog's
 * onPathSelected.
 */
public final class DialogActivityDelegate implements ActivityDelegate {
    public final FileNameDialog dialog;

    public DialogActivityDelegate(FileNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAttach() {
        BlockEditorHelper.attach(this);
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        this.dialog.onPathSelected(entry);
    }
}
