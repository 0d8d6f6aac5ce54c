/*
 * Connects the ActivityDelegate file-selection callback to ActivityHH, passing each chosen
 * FileEntry unchanged to onExportFileSelected; the only state held is the owner.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityHH;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class HhTaskListener implements ActivityDelegate {

    public final ActivityHH owner;

    public HhTaskListener(ActivityHH owner) {
        this.owner = owner;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        owner.onExportFileSelected(entry);
    }
}
