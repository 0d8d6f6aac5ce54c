package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityNLZ;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

/**
 * Routes a selected entry to the owner's onRawFileChosen; NlzEventListener uses the static
 * onImageFileChosen instead.
 */
public final class NlzTaskListener implements ActivityDelegate {

    public final ActivityNLZ owner;

    public NlzTaskListener(ActivityNLZ owner) {
        this.owner = owner;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        owner.onRawFileChosen(entry);
    }
}
