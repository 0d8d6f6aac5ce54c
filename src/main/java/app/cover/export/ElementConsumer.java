package app.cover.export;

import app.tileset.maker.app.AppActivityManager;
import app.tileset.maker.app.GbaColor;

// Routes color callbacks to a CoverTitleEditor
public final class ElementConsumer implements AppActivityManager {

    public final CoverTitleEditor editor;

    public ElementConsumer(CoverTitleEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onColor(GbaColor gbaColor) {
        // The helper class shares this class's simple name, so it must stay fully qualified
        app.tileset.maker.app.ElementConsumer.onColorIndex(this,
                gbaColor);
    }

    @Override
    public void onColorIndex(GbaColor gbaColor, int i) {
        // Helper names do not match the callbacks that call them; keep this crossed mapping when
        // editing
        app.tileset.maker.app.ElementConsumer.onColorUpdated(this,
                gbaColor, i);
    }

    @Override
    public void onColorSelected(GbaColor gbaColor, int i) {
        app.tileset.maker.app.ElementConsumer.onColor(this,
                gbaColor, i);
    }

    @Override
    public final void onColorUpdated(GbaColor gbaColor, int i) {
        // Only this callback reaches the editor directly
        this.editor.setColorAt(gbaColor, i);
    }
}
