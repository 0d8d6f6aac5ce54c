package app.about.ui;

import app.editor.callback.FileEntry;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.ActivityDelegate;

/**
 * Once registered with BlockEditorHelper, passes each selected entry on to the DialogHost.
 */
public final class ProviderSelectAction implements ActivityDelegate {
    public final DialogHost activity;

    public ProviderSelectAction(DialogHost activity) {
        this.activity = activity;
    }

    @Override
    public void register() {
        BlockEditorHelper.bindDelegate(this);
    }

    @Override
    public final void onEntrySelected(FileEntry fileEntry) {
        activity.applyEntry(fileEntry);
    }
}
