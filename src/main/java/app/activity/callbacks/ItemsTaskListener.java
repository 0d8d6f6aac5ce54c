/*
 * Connects the ActivityDelegate file-selection callback to ActivityPokeItems, forwarding each
 * chosen FileEntry unchanged to the activity's own onFileSelected method.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.ActivityPokeItems;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class ItemsTaskListener implements ActivityDelegate {

    public final ActivityPokeItems owner;

    public ItemsTaskListener(ActivityPokeItems owner) {
        this.owner = owner;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        owner.onFileSelected(entry);
    }
}
