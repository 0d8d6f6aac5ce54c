package app.about.ui.files;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

/**
 * Result delegate of the files page's file import: the chosen file is brought into the folder the
 * page shows.
 */
public final class Downloader implements ActivityDelegate {

    public final FolderPickerActivity fragment;

    public Downloader(FolderPickerActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        fragment.onImportEntry(entry);
    }
}
