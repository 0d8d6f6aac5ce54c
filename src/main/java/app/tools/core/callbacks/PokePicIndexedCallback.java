/*
 * File-selection delegate fixed to one picture index at construction; the activity stores each
 * chosen entry at that index through setPicture.
 */
package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityPokePic;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;

public final class PokePicIndexedCallback
        implements ActivityDelegate {

    public final ActivityPokePic activity;
    public final int index;

    public PokePicIndexedCallback(ActivityPokePic activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // The index is fixed, so each instance serves a single picture slot.
        activity.setPicture(index, entry);
    }
}
