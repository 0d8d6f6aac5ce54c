package app.cover.export;

import app.editor.callback.ActivityDelegate;
import app.editor.callback.BlockEditorHelper;
import app.editor.callback.FileEntry;

// Applies the delivered FileEntry to a CoverTitleEditor
public final class TitleViewUpdater implements ActivityDelegate {

    public final CoverTitleEditor editor;

    public TitleViewUpdater(CoverTitleEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        // Registers this wrapper, not the editor, with BlockEditorHelper
        BlockEditorHelper.register(this);
    }

    @Override
    public final void handle(FileEntry fileEntry) {
        // applyTitle is static, so the editor is passed explicitly along with the entry
        CoverTitleEditor.applyTitle(this.editor, fileEntry);
    }
}
