package app.about.ui;

import app.editor.callback.FileEntry;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.ActivityDelegate;

/**
 * Once registered with BlockEditorHelper, passes each selected entry to the ProviderDialogHost's
 * select.
 */
public final class ProviderClickAction implements ActivityDelegate {
    public final ProviderDialogHost dialogHost;

    public ProviderClickAction(ProviderDialogHost dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void register() {
        BlockEditorHelper.bindDelegate(this);
    }

    @Override
    public final void onEntrySelected(FileEntry fileEntry) {
        dialogHost.select(fileEntry);
    }
}
