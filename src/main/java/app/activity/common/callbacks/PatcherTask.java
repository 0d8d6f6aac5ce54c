/*
 * Delegate that lets the patcher activity receive a file picked elsewhere. onFileSelected hands
 * the entry to onFileChosen, and onFinished simply runs the ActivityDelegate default.
 */
package app.activity.common.callbacks;

import com.bralerex.tools.activity.PatcherActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

public final class PatcherTask implements ActivityDelegate {
   public final PatcherActivity activity;

   public PatcherTask(PatcherActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFinished() {
      ActivityDelegate.super.onFinished();
   }

   @Override
   public final void onFileSelected(FileEntry entry) {
      activity.onFileChosen(entry);
   }
}
