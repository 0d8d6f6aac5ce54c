/*
 * File-selection delegate that hands each chosen entry, together with the held activity, to the
 * static ActivityPokePic.handleEntry; finishing falls back to the interface default.
 */
package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityPokePic;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class PokePicCallback
        implements ActivityDelegate {

    public final ActivityPokePic activity;

    public PokePicCallback(ActivityPokePic activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // Because handleEntry is static, the activity instance is passed explicitly.
        ActivityPokePic.handleEntry(activity, entry);
    }
}
