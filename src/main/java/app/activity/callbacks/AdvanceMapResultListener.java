/*
 * Forwards a file picked through the ActivityDelegate callback to AdvanceMapActivity's export
 * handler, together with the map view captured at construction; onFinished keeps the interface's
 * default behaviour.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.PokeMapImageView;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class AdvanceMapResultListener implements ActivityDelegate {
    public final AdvanceMapActivity activity;
    public final PokeMapImageView tileView;

    public AdvanceMapResultListener(AdvanceMapActivity advanceMapActivity, PokeMapImageView pokeMapImageView) {
        this.activity = advanceMapActivity;
        this.tileView = pokeMapImageView;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        // The stored view is passed along so the export targets the view this listener was built
        // with.
        this.activity.onExportFileSelected(this.tileView, entry);
    }
}
