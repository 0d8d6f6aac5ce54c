/*
 * Adapts a PaletteFragment to ActivityDelegate: each selected file goes to the fragment, and
 * finishing keeps the interface's default behavior.
 */
package app.palette.editor.image.fragment;

import app.editor.callback.FileEntry;
import app.editor.callback.ActivityDelegate;
import app.palette.fragment.PaletteFragment;

/**
 * Passes each processed entry to {@link PaletteFragment#onFileChosen}.
 */
public final class ElementConsumer implements ActivityDelegate {

    public final PaletteFragment appUtils;

    public ElementConsumer(PaletteFragment appUtils) {
        this.appUtils = appUtils;
    }

    @Override
    public void onFinished() {
        // Delegates to the interface default; nothing extra happens here on finish.
        ActivityDelegate.super.onFinished();
    }

    @Override
    public final void onFileSelected(FileEntry entry) {
        appUtils.onFileChosen(entry);
    }
}
