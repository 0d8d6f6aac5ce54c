/*
 * File-selection delegate that forwards each chosen entry to the add-special-item activity's own
 * onFileSelected; finishing uses the interface default.
 */
package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityAddSpecialItem;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class GbaColor
        implements ActivityDelegate {

    public final ActivityAddSpecialItem activity;

    public GbaColor(ActivityAddSpecialItem activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // No filtering here, so whatever entry the picker supplies reaches the activity as given.
        activity.onFileSelected(entry);
    }
}
