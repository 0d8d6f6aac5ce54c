package app.editor.callback;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import app.activity.AppContext;

/**
 * The children of one folder, listed either as File or as DocumentFile, read by index. The
 * FileEntry of an index is made on its first get and kept; the scan tasks read disjoint index
 * ranges from several threads, so no two threads build the same slot.
 */
public class FileListing {

    public final String path;
    public final File[] files;
    public final DocumentFile[] documentFiles;
    public final FileEntry[] entries;

    public FileListing(String path, File[] files) {
        this.path = path;
        this.files = files;
        this.documentFiles = null;
        this.entries = new FileEntry[files.length];
    }

    public FileListing(String path, DocumentFile[] documentFiles) {
        this.path = path;
        this.files = null;
        this.documentFiles = documentFiles;
        this.entries = new FileEntry[documentFiles.length];
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return entries.length;
    }

    public FileEntry get(int index) {
        FileEntry entry = entries[index];
        if (entry == null) {
            // Document entries take the folder path as their parent, as FileEntry.listChildren does.
            entry = files != null
                    ? new FileEntry(files[index])
                    : new FileEntry(AppContext.getApplicationContext(), path, documentFiles[index]);
            entries[index] = entry;
        }
        return entry;
    }
}
