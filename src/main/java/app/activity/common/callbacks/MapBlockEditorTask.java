/*
 * Delegate for the map block editor that routes a chosen file entry to applyTilesetEntry. Choosing
 * this class instead of MapBlockEditorAction decides which editor method receives the file, and
 * finishing keeps the interface default.
 */
package app.activity.common.callbacks;

import com.bralerex.tools.activity.MapBlockEditorActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class MapBlockEditorTask implements ActivityDelegate {
   public final MapBlockEditorActivity activity;

   public MapBlockEditorTask(MapBlockEditorActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFinished() {
      ActivityDelegate.super.onFinished();
   }

   @Override
   public final void onFileSelected(FileEntry entry) {
      activity.applyTilesetEntry(entry);
   }
}
