/*
 * Adapts an ActivityTextMaster2 to the ActivityDelegate interface. Each file chosen through the
 * delegate goes straight to the master's openEntry, and this class keeps no other state.
 */
package app.editor.ui.callbacks;

import com.bralerex.tools.activity.ActivityTextMaster2;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class ActivityTextMasterCallback implements ActivityDelegate {

    public final ActivityTextMaster2 master;

    public ActivityTextMasterCallback(ActivityTextMaster2 master) {
        this.master = master;
    }

    @Override
    public void onFileSelected(FileEntry entry) {
        master.openEntry(entry);
    }
}
