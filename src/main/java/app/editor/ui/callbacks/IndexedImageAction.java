/*
 * Pairs one ImageTile with an IndexedImageProcessActivity. When a file is later chosen through the
 * ActivityDelegate, the activity receives both the captured tile and the chosen entry as its
 * export target.
 */
package app.editor.ui.callbacks;

import com.bralerex.tools.activity.IndexedImageProcessActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;
import app.cache.codec.image.ImageTile;

public final class IndexedImageAction implements ActivityDelegate {

    public final IndexedImageProcessActivity activity;
    public final ImageTile tile;

    public IndexedImageAction(IndexedImageProcessActivity activity, ImageTile tile) {
        this.activity = activity;
        this.tile = tile;
    }

    @Override
    public void onFileSelected(FileEntry entry) {
        activity.onExportTargetChosen(tile, entry);
    }
}
