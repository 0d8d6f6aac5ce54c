package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityNLZ;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

/**
 * Routes a selected entry to the owner's onFileSelected; NlzEventListener uses the static
 * handleFileSelection instead.
 */
public final class NlzTaskListener implements ActivityDelegate {

    public final ActivityNLZ owner;

    public NlzTaskListener(ActivityNLZ owner) {
        this.owner = owner;
    }

    @Override
    public final void onEntrySelected(FileEntry entry) {
        owner.onFileSelected(entry);
    }
}
