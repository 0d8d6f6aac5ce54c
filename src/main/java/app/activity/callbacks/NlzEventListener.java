/*
 * Connects the ActivityDelegate file-selection callback to ActivityNLZ through the static
 * onImageFileChosen, which receives the owning activity explicitly along with the selected
 * FileEntry.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityNLZ;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class NlzEventListener implements ActivityDelegate {

    public final ActivityNLZ owner;

    public NlzEventListener(ActivityNLZ owner) {
        this.owner = owner;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        ActivityNLZ.onImageFileChosen(owner, entry);
    }
}
