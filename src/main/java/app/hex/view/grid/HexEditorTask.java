/*
 * Passes a granted-permission callback to the hex editor activity, together with two flags fixed
 * at construction.
 */
package app.hex.view.grid;

import com.bralerex.tools.activity.hex.HexEditorActivity;

import app.util.PermissionUtils;

public final  class HexEditorTask implements PermissionUtils.ClickAction {
    public final HexEditorActivity activity;
    public  final boolean flagOne,flagTwo;

    public HexEditorTask(HexEditorActivity activity, boolean flagOne, boolean flagTwo) {
        this.activity = activity;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public final void onGranted() {
        // Runs only through the granted callback, passing on the stored flags.
        activity.onPermissionGranted(flagOne,flagTwo);
    }
}
