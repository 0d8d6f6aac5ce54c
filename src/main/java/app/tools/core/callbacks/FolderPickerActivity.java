package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityHH;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

/**
 * File-entry delegate: each chosen entry goes to ActivityHH.importFile with the held activity.
 */
public final class FolderPickerActivity
        implements ActivityDelegate {

    public final ActivityHH activity;

    public FolderPickerActivity(ActivityHH activity) {
        this.activity = activity;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        ActivityHH.importFile(activity, entry);
    }
}
