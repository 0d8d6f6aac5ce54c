package app.assets.io;

import app.editor.callback.FileEntry;

/**
 * One side of a two-file compare: the file to load, whether the imported ROM copy may stand in
 * for it, and the PagedFile it is read through. A side built from a PagedFile the caller already
 * holds open is not opened again, and not closed by the compare view.
 */
public class BackgroundTask {
    public final FileEntry entry;
    public final boolean cached;
    public final boolean opened;
    public PagedFile pagedFile;

    public BackgroundTask(PagedFile file, boolean cached) {
        this.entry = file.getFile() == null ? null : FileEntry.fromFile(file.getFile());
        this.cached = cached;
        // A file that has a RandomAccessFile is open already.
        this.opened = file.raf != null;
        this.pagedFile = file;
    }

    public BackgroundTask(FileEntry entry, boolean cached) {
        this.entry = entry;
        this.cached = cached;
        this.opened = false;
    }

    public PagedFile getPagedFile() {
        return pagedFile;
    }

    public void setPagedFile(PagedFile pagedFile) {
        this.pagedFile = pagedFile;
    }
}
