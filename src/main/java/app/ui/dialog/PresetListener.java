/*
 * Forwards colour palette callbacks for an attribute editor panel: updates, additions and removals
 * go to ElementConsumer's static handlers along with this listener, while a move calls the panel
 * directly.
 */
package app.ui.dialog;

import app.common.core.text.AppActivityManager;
import app.common.core.text.ElementConsumer;
import app.color.picker.WhereClause;
import app.ui.editor.dialog.AttributeEditorDialog;

public final class PresetListener implements AppActivityManager {
    public final AttributeEditorDialog panel;

    public PresetListener(AttributeEditorDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onColorUpdated(WhereClause whereClause) {
        ElementConsumer.onColorUpdated(this, whereClause);
    }

    @Override
    public void onColorAdded(WhereClause whereClause, int value) {
        ElementConsumer.onColorAdded(this, whereClause, value);
    }

    @Override
    public void onColorRemoved(WhereClause whereClause, int value) {
        ElementConsumer.onColorRemoved(this, whereClause, value);
    }

    @Override
    public final void onColorMoved(WhereClause whereClause, int value) {
        // The panel's setPaletteColor receives the clause and the moved value unchanged.
        this.panel.setPaletteColor(whereClause, value);
    }
}
