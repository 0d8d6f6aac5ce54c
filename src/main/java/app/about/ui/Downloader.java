package app.about.ui;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

/**
 * Delegate that starts BlockEditorHelper and passes each resulting FileEntry to its DialogHost.
 */
public final class Downloader implements ActivityDelegate {

    public final DialogHost activity;

    public Downloader(DialogHost activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        BlockEditorHelper.start(this);
    }

    @Override
    public final void onResult(FileEntry result) {
        activity.handleEntry(result);
    }

}
