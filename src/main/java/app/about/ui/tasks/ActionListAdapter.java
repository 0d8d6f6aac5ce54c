/*
 * Relays download callbacks. Completion goes straight to the held DownloadTask's finish. Failure
 * and progress go to static BaseListAdapter helpers, which receive this adapter and, through its
 * public field, the task.
 */
package app.about.ui.tasks;

import app.about.ui.callback.BaseListAdapter;
import app.about.ui.callback.GbaColor;

public final class ActionListAdapter implements GbaColor {
    public final DownloadTask task;

    public ActionListAdapter(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onCompleted(String url, String filePath) {
        task.finish(url, filePath);
    }

    @Override
    public void onFailure(
            String remoteUrl, String localPath) {
        // The adapter itself is passed rather than the task, so any state the helper needs must be
        // reachable from this object.
        BaseListAdapter.fail(this, remoteUrl, localPath);
    }

    @Override
    public void onProgress(
            String remoteUrl, long bytesRead, long totalBytes) {
        BaseListAdapter.progress(
                this, remoteUrl, bytesRead, totalBytes);
    }
}
