package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityHH;

import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

/**
 * File-entry delegate: onAttach registers it with BlockEditorHelper, and each chosen entry goes to
 * ActivityHH.handleEntry with the held activity.
 */
public final class FolderPickerActivity
        implements ActivityDelegate {

    public final ActivityHH activity;

    public FolderPickerActivity(ActivityHH activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach() {
        BlockEditorHelper.register(this);
    }

    @Override
    public final void onFileEntry(FileEntry entry) {
        ActivityHH.handleEntry(activity, entry);
    }
}
