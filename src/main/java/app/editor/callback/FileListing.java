package app.editor.callback;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import app.activity.AppContext;

public class FileListing {

    public final String name;
    public File[] files = null;
    public DocumentFile[] documentFiles = null;
    /**
     * Each constructor fills exactly one array and leaves the other null. isDocument selects which
     * array size and getEntry read.
     */
    public final boolean isDocument;

    public FileListing(String str, File[] fileArr) {
        this.name = str;
        this.files = fileArr;
        this.isDocument = false;
    }

    public FileListing(String str, DocumentFile[] documentFileArr) {
        this.name = str;
        this.documentFiles = documentFileArr;
        this.isDocument = true;
    }

    public String getName() {
        return this.name;
    }

    /**
     * i must lie within 0 to size()-1, or the array access throws.
     */
    public FileEntry getEntry(int i) {
        if (this.isDocument) {
            return new FileEntry(AppContext.getContext(), this.name, this.documentFiles[i]);
        }
        return new FileEntry(this.files[i]);
    }

    public int size() {
        return this.isDocument ? this.documentFiles.length : this.files.length;
    }

    // The names the file-scan tasks and the browsers call.
    public String getPath() {
        return getName();
    }

    public int getCount() {
        return size();
    }

    public FileEntry get(int i) {
        return getEntry(i);
    }
}
