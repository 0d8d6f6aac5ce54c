package app.activity.common.callbacks;

import com.bralerex.tools.activity.ActivityTextMaster2;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

public final class ActivityTextMasterTask implements ActivityDelegate {
    public final ActivityTextMaster2 master;

    public ActivityTextMasterTask(ActivityTextMaster2 master) {
        this.master = master;
    }

    @Override
    public void onAttach() {
        BlockEditorHelper.register(this);
    }

    /**
     * The chosen entry goes to the held master; this delegate keeps no other state than that
     * reference.
     */
    @Override
    public final void onEntrySelected(FileEntry entry) {
        master.applyEntry(entry);
    }
}
