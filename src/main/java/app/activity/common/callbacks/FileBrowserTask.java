/*
 * Permission callback that remembers which file option was requested and replays that action
 * string on the browser activity once access is granted. A denial is left to the interface
 * defaults.
 */
package app.activity.common.callbacks;

import com.bralerex.tools.activity.FileBrowserActivity;

import app.util.PermissionUtils.PermissionCallback;

public final class FileBrowserTask implements PermissionCallback {

    public final FileBrowserActivity activity;
    public final String action;

    public FileBrowserTask(FileBrowserActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onGranted() {
        activity.handleFileOption(action);
    }
}
