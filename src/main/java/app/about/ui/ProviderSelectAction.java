package app.about.ui;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

/**
 * Result delegate of the ROM file picker: passes each selected entry to the home page's
 * onRomSelected. Closing the picker without a choice keeps the loaded ROM.
 */
public final class ProviderSelectAction implements ActivityDelegate {
    public final ProviderDialogHost activity;

    public ProviderSelectAction(ProviderDialogHost activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        activity.onRomSelected(fileEntry);
    }
}
