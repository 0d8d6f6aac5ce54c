/*
 * Adapts ActivityTextMaster2 to the ActivityDelegate callback. A file picked through the delegate
 * goes to the master's applyEntry, and finishing falls back to the interface's default behaviour.
 */
package app.activity.common.callbacks;

import com.bralerex.tools.activity.ActivityTextMaster2;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class ActivityTextMasterTask implements ActivityDelegate {
    public final ActivityTextMaster2 master;

    public ActivityTextMasterTask(ActivityTextMaster2 master) {
        this.master = master;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        master.applyEntry(entry);
    }
}
