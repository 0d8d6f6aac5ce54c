package app.about.ui;

import app.db.callback.DownloadListener;

/**
 * Listener of the update check started from the about page. The check reports its end, failed or
 * not, through onCompleted, which hands the result on to the page.
 */
public final class DownloadCallback implements DownloadListener {
    public final AboutActivity fragment;

    public DownloadCallback(AboutActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(String fullApi, long current, long total) {
        // The update file is small; the page shows its loading message until the end instead of
        // a progress value.
    }

    @Override
    public void onCompleted(String fullApi, String filePath) {
        fragment.onUpdateResult(fullApi, filePath);
    }

    @Override
    public void onFailure(String fullApi, String error) {
        // A failed check still ends the wait on the page, which then reads the stored state.
        fragment.onUpdateResult(fullApi, null);
    }
}
