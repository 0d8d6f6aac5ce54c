package app.db.callback;

/**
 * Every callback passes fullApi, so one listener can serve several downloads.
 */
public interface DownloadListener {
    /**
     * By default progress is not shown; a listener that shows it overrides this.
     */
    default void onProgress(String fullApi, long current, long total) {
    }

    void onCompleted(String fullApi, String filePath);

    /**
     * By default a failure ends the download quietly; a listener that reports it overrides this.
     */
    default void onFailure(String fullApi, String error) {
    }
}
