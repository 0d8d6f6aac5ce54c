package app.editor.core.callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.editor.callback.FileEntry;
import app.editor.callback.FileListing;

/**
 * Scans indexes start up to end (exclusive) and adds entries to the given lists. A caller that
 * shares these lists across tasks on several threads must make them thread-safe.
 */
public class FileScanTask implements Runnable {

    public final int start;
    public final int end;
    public final FileListing fileListing;
    public final String[] extensionFilter; // may be null
    public final List<FileEntry> directories;
    public final List<FileEntry> files;
    public final List<String> specialSubFolder;
    public final CountDownLatch latch;

    public FileScanTask(final int start,
        final int end,
        final FileListing fileListing,
        final String[] extensionFilter,
        final List<FileEntry> directories,
        final List<FileEntry> files,
        final CountDownLatch latch) {

        // The new empty list means no entry is skipped by name.
        this(start, end, fileListing, extensionFilter, directories, files,
            new ArrayList(), latch);
    }

    @Override
    public void run() {

        // for each file entry in the range
        for (int i = start; i < end; ++i) {

            final FileEntry curr = fileListing.get(i);

            // Entries whose name is listed are dropped, directories included.
            if (specialSubFolder.contains(curr.getName())) {
                continue;
            }

            final String fileExtension = curr.getText();
            // Entries with no extension are dropped before the directory check, so such
            // directories never reach directories.
            if (fileExtension == null || fileExtension.isEmpty()) {
                continue;
            }

            // An extension beginning with '.' is dropped.
            if (fileExtension.charAt(0) == '.') continue;

            // Directories bypass the extension filter.
            if (curr.isDirectory()) { // directory
                this.directories.add(curr);
            } else { // file

                // A null filter drops every file; an empty filter keeps all.
                if (!matchesExtensionFilter(fileExtension)) continue;

                this.files.add(curr);
            }
        }

        // the task is over
        latch.countDown();
    }

    /** Returns {@code true} if the specified string {@code strToFilter}
     *  matches at least one extension filter. If the {@code extensionFilter}
     *  instance variable is {@code null}, this method always returns {@code false};
     *  if it is {@code extensionFilter.length == 0}, the predicate is vacuously
     *  satisfied */
    public final boolean matchesExtensionFilter(final String strToFilter) {

        // null on construction: matches nothing
        if (this.extensionFilter == null) return false;

        // 0-length array matches everything
        if (this.extensionFilter.length == 0) return true;

        // Matching uses equals on the normalized extension, so filter entries must already be in
        // normalized form.
        final String strToFilterNormalized = strToFilter.toLowerCase();

        for (final String currExtension : this.extensionFilter) {
            if (strToFilterNormalized.equals(currExtension)) {
                return true;
            }
        }

        return false;
    }

    /** Constructs and initializes a {@code FileScanTask} */
    public FileScanTask(final int start,
        final int end,
        final FileListing fileListing,
        final String[] extensionFilter,
        final List<FileEntry> directories,
        final List<FileEntry> files,
        final List<String> specialSubFolder,
        final CountDownLatch latch) {

        this.start = start;
        this.end = end;
        this.fileListing = fileListing;
        this.extensionFilter = extensionFilter;
        this.directories = directories;
        this.files = files;
        this.specialSubFolder = specialSubFolder;
        this.latch = latch;
    }
}
