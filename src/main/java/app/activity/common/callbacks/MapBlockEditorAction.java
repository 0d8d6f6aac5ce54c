/*
 * Delegate used by the map block editor when a file is chosen. The selected entry goes to
 * applyBlockEntry, and finishing keeps the ActivityDelegate default with no extra work.
 */
package app.activity.common.callbacks;

import com.bralerex.tools.activity.MapBlockEditorActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class MapBlockEditorAction implements ActivityDelegate {

   public final MapBlockEditorActivity activity;

   public MapBlockEditorAction(MapBlockEditorActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFinished() {
      ActivityDelegate.super.onFinished();
   }

   @Override
   public final void onFileSelected(FileEntry entry) {
      activity.applyBlockEntry(entry);
   }
}
