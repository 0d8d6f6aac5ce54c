package app.loader.delay;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.editor.callback.FileEntry;

/**
 * Searches a prepared list of script files for a keyword on a background thread. Each file whose
 * name ends with the extension and whose path lies under one of the valid areas is read as text;
 * files holding the keyword are reported as found, files that cannot be read as failed.
 */
public class DensityUtils {
    public String extension = "";
    public List<FileEntry> files = new ArrayList<>();
    /** Folders the search may enter; null or empty means every file. */
    public String[] validArea = null;
    public volatile boolean cancelled = false;
    public Thread worker = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SearchCallback {
        /** Called for each file as it is searched, with the number of files found so far. */
        void onFound(String path, int count);

        /** Called once on the main thread when the search ends or is cancelled. */
        void onDone(List<FileEntry> success, List<FileEntry> failed);
    }

    public void prepare(String extension, List<FileEntry> files, String[] validArea) {
        this.extension = extension == null ? "" : extension;
        this.files = files == null ? new ArrayList<>() : files;
        this.validArea = validArea;
    }

    public final boolean inValidArea(String path) {
        if (validArea == null || validArea.length == 0) {
            return true;
        }
        for (String area : validArea) {
            if (path.startsWith(area)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A search still running is cancelled first; the new one starts on its own thread.
     */
    public synchronized void startSearch(String keyword, SearchCallback callback) {
        cancel();
        cancelled = false;
        List<FileEntry> targets = new ArrayList<>(files);
        worker = new Thread(() -> runSearch(keyword, targets, callback));
        worker.start();
    }

    public final void runSearch(String keyword, List<FileEntry> targets, SearchCallback callback) {
        List<FileEntry> success = new ArrayList<>();
        List<FileEntry> failed = new ArrayList<>();
        for (FileEntry entry : targets) {
            if (cancelled) {
                break;
            }
            String path = entry.getPath();
            if (!entry.getName().endsWith(extension) || !inValidArea(path)) {
                continue;
            }
            if (!entry.canRead()) {
                failed.add(entry);
                continue;
            }
            if (entry.readText().contains(keyword)) {
                success.add(entry);
            }
            callback.onFound(path, success.size());
        }
        mainHandler.post(() -> callback.onDone(success, failed));
    }

    /**
     * Stops after the file being read; onDone still reports what was found until then.
     */
    public synchronized void cancel() {
        cancelled = true;
    }
}
