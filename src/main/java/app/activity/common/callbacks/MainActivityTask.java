/*
 * Stateless permission callback shared through a single static instance. A grant triggers
 * MainActivity's static handleCallback, and a denial runs the interface's default handling
 * unchanged.
 */
package app.activity.common.callbacks;

import com.bralerex.tools.activity.MainActivity;

import app.util.PermissionUtils.PermissionCallback;

public final class MainActivityTask implements PermissionCallback {

    public static final MainActivityTask INSTANCE = new MainActivityTask();

    @Override
    public void onDenied() {
        PermissionCallback.super.onDenied();
    }

    @Override
    public final void onGranted() {
        MainActivity.handleCallback();
    }
}
