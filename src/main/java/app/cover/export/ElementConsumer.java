package app.cover.export;

import app.color.picker.WhereClause;
import app.common.core.text.AppActivityManager;

// Routes color callbacks to a CoverTitleEditor
public final class ElementConsumer implements AppActivityManager {

    public final CoverTitleEditor editor;

    public ElementConsumer(CoverTitleEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onColorUpdated(WhereClause gbaColor) {
        // The helper class shares this class's simple name, so it must stay fully qualified
        app.common.core.text.ElementConsumer.onColorUpdated(this,
                gbaColor);
    }

    @Override
    public void onColorAdded(WhereClause gbaColor, int i) {
        // Added, removed and updated colours go to the shared helper; only a moved colour
        // reaches the editor
        app.common.core.text.ElementConsumer.onColorAdded(this,
                gbaColor, i);
    }

    @Override
    public void onColorRemoved(WhereClause gbaColor, int i) {
        app.common.core.text.ElementConsumer.onColorRemoved(this,
                gbaColor, i);
    }

    @Override
    public final void onColorMoved(WhereClause gbaColor, int i) {
        // Only this callback reaches the editor directly
        this.editor.applyColor(gbaColor, i);
    }
}
