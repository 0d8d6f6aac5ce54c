package app.ui.dialog;

import app.util.PermissionUtils;

/**
 * Permission callback of the download dialog: once storage access is granted, the buttons are
 * locked and the download starts. A refusal changes nothing.
 */
public final class FileScanTask implements PermissionUtils.ClickAction {
    public final DownloadDialog dialog;

    public FileScanTask(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onGranted() {
        dialog.setButtonsEnabled(false);
        dialog.startDownload();
    }
}
