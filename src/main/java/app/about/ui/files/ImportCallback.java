package app.about.ui.files;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

/**
 * Result delegate of the files page's folder import: the chosen folder is copied into the folder
 * the page shows.
 */
public final class ImportCallback implements ActivityDelegate {

    public final FolderPickerActivity fragment;

    public ImportCallback(FolderPickerActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        fragment.onPasteEntry(entry);
    }
}
