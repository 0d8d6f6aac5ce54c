/*
 * Bridges the ActivityDelegate file-selection callback to ActivityDefaultDirectory, handing each
 * selected FileEntry straight to onFileEntrySelected without inspecting or filtering it.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityDefaultDirectory;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class DirectoryTaskListener implements ActivityDelegate {

    public final ActivityDefaultDirectory owner;

    public DirectoryTaskListener(ActivityDefaultDirectory owner) {
        this.owner = owner;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        owner.onFileEntrySelected(entry);
    }
}
