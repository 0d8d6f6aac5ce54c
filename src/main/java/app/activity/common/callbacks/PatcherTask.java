package app.activity.common.callbacks;

import com.bralerex.tools.activity.PatcherActivity;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

public final class PatcherTask implements ActivityDelegate {
   public final PatcherActivity activity;

   public PatcherTask(PatcherActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAttach() {
      BlockEditorHelper.register(this);
   }

   /**
    * Entries chosen through this delegate go to the patch handler; registration passes this same
    * instance.
    */
   @Override
   public final void onEntrySelected(FileEntry entry) {
      activity.applyPatchEntry(entry);
   }
}
