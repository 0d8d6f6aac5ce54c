package app.db.callback;

/**
 * Every callback passes fullApi, so one listener can serve several downloads.
 */
public interface DownloadListener {
    void onProgress(String fullApi, long current, long total);
    void onCompleted(String fullApi, String filePath);
    void onFailure(String fullApi, String error);
}
