/*
 * Bridges the ActivityDelegate file-selection callback to ActivityOverWorldEditor. Each selected
 * FileEntry goes unchanged to onSpriteEntryChanged, so the editor decides how to react.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityOverWorldEditor;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class EditorTaskListener implements ActivityDelegate {

    public final ActivityOverWorldEditor owner;

    public EditorTaskListener(ActivityOverWorldEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        owner.onSpriteEntryChanged(entry);
    }
}
