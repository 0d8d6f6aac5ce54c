package app.ui.dialog;

import app.util.PermissionUtils;
import app.main.core.util.StringUtils;

/**
 * Permission callback: a click runs the task through StringUtils.runAction, and completion
 * notifies the dialog.
 */
public final class FileScanTask implements PermissionUtils.ClickAction {
    public final DownloadDialog dialog;

    public FileScanTask(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick() {
        StringUtils.runAction(this);
    }

    @Override
    public final void onDone() {
        this.dialog.onTaskFinished();
    }
}
