/*
 * Runs when a permission is granted: it uses the stored Context to start FileBrowserActivity, so
 * this object opens the browser only from the grant callback.
 */
package app.editor.ui.callbacks;

import android.content.Context;

import com.bralerex.tools.activity.FileBrowserActivity;

import app.util.PermissionUtils.PermissionCallback;

public final class FileBrowserOpener implements PermissionCallback {
    public final Context context;

    public FileBrowserOpener(Context context) {
        this.context = context;
    }

    @Override
    public void onGranted() {
        FileBrowserActivity.start(context);
    }
}
