package app.cover.export;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

// Applies the delivered FileEntry to a CoverTitleEditor
public final class TitleViewUpdater implements ActivityDelegate {

    public final CoverTitleEditor editor;

    public TitleViewUpdater(CoverTitleEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onFinished() {
        // Closing the browser without a choice changes nothing
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry fileEntry) {
        // invokeImportFile is static, so the editor is passed explicitly along with the entry
        CoverTitleEditor.invokeImportFile(this.editor, fileEntry);
    }
}
