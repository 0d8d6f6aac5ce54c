package app.main.core.util;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

import app.assets.io.FileUtils2;
import app.core.tools.settings.AppPaths;
import app.db.callback.DownloadListener;
import app.util.UpdateChecker;

/**
 * Downloads an installation package of the app into the download folder and opens the installer
 * when it is complete. The main link is tried first; when it fails, the mirror link is tried once.
 * The listener hears about progress, completion and failure on the main thread.
 */
public class AppStatusHelper {
    public final Activity activity;
    public final String fileName;
    public final String url;
    public final String mirrorUrl;
    // Expected size in bytes; 0 when unknown, and then any finished file is accepted.
    public final long totalSize;
    // Number of parts the server stores the package in; the links given here serve it whole.
    public final int splitCount;
    public DownloadListener listener = null;
    public boolean running = false;
    public boolean cancelled = false;

    public AppStatusHelper(Activity activity, String fileName, String url, String mirrorUrl,
                           long totalSize, int splitCount) {
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
        this.mirrorUrl = mirrorUrl;
        this.totalSize = totalSize;
        this.splitCount = splitCount;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public File getTargetFile() {
        return new File(AppPaths.downloadDir, fileName);
    }

    /**
     * A package already downloaded in full is installed at once. Calling start while a download
     * runs does nothing.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        cancelled = false;
        File target = getTargetFile();
        if (isComplete(target)) {
            onDownloaded(target);
            return;
        }
        FileUtils2.ensureDir(target.getParentFile());
        download(url, !TextUtils.isEmpty(mirrorUrl));
    }

    /**
     * The transfer itself is not interrupted, but nothing more is reported or installed.
     */
    public void cancel() {
        cancelled = true;
        running = false;
    }

    public final boolean isComplete(File file) {
        if (!file.exists() || file.length() == 0) {
            return false;
        }
        return totalSize <= 0 || file.length() == totalSize;
    }

    public final void download(String link, boolean mirrorLeft) {
        final File part = new File(AppPaths.downloadDir, fileName + ".download");
        UpdateChecker.downloadToFile(link, part, new DownloadListener() {
            @Override
            public void onProgress(String fullApi, long current, long total) {
                post(() -> {
                    if (listener != null) listener.onProgress(fileName, current, total > 0 ? total : totalSize);
                });
            }

            @Override
            public void onCompleted(String fullApi, String filePath) {
                File target = getTargetFile();
                target.delete();
                if (!part.renameTo(target) || !isComplete(target)) {
                    onFailure(fullApi, "文件不完整");
                    return;
                }
                post(() -> onDownloaded(target));
            }

            @Override
            public void onFailure(String fullApi, String error) {
                part.delete();
                if (mirrorLeft && !cancelled) {
                    download(mirrorUrl, false);
                    return;
                }
                post(() -> {
                    running = false;
                    if (listener != null) listener.onFailure(link, error);
                });
            }
        });
    }

    public final void onDownloaded(File target) {
        running = false;
        if (listener != null) listener.onCompleted(fileName, target.getAbsolutePath());
        FileUtils2.installApk(target);
    }

    /**
     * Drops the report once the download was cancelled.
     */
    public final void post(Runnable report) {
        activity.runOnUiThread(() -> {
            if (!cancelled) report.run();
        });
    }
}
