package app.ui.dialog;

import app.editor.callback.FileEntry;
import app.editor.core.callback.AppPaths;
import app.editor.core.callback.RomAccessor;

/**
 * On attach, registers with AppPaths. A selected file entry is handed to the dialog's
 * onPathSelected.
 */
public final class DialogActivityDelegate implements RomAccessor {
    public final FileNameDialog dialog;

    public DialogActivityDelegate(FileNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void reset() {
        AppPaths.attach(this);
    }

    @Override
    public final void accept(FileEntry entry) {
        this.dialog.onPathSelected(entry);
    }
}
