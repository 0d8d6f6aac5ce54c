/*
 * Delegate that carries a Pair captured at construction together with the world map editor. When a
 * file is selected, it passes both the pair and the chosen entry to onExportRequested.
 */
package app.activity.common.callbacks;

import android.util.Pair;

import com.bralerex.tools.activity.WorldMapEditorActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class WorldMapEditorTask implements ActivityDelegate {
    public final WorldMapEditorActivity activity;
    /**
     * Raw Pair stored as given and passed on without being read or checked here.
     */
    public final Pair pair;

    public WorldMapEditorTask(WorldMapEditorActivity activity, Pair pair) {
        this.activity = activity;
        this.pair = pair;
    }

    @Override
    public void onFinished() {
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        activity.onExportRequested(pair, entry);
    }
}
