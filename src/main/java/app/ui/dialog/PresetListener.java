package app.ui.dialog;

import app.main.core.app.AppActivityManager;
import app.main.core.app.ElementConsumer;
import app.color.picker.WhereClause;

/**
 * Prepare, update and remove go to ElementConsumer with this object as owner. Only selection
 * reaches the panel through applySelection.
 */
public final class PresetListener implements AppActivityManager {
    public final EditPanel panel;

    public PresetListener(EditPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onPrepare(WhereClause whereClause) {
        ElementConsumer.bind(this, whereClause);
    }

    @Override
    public void onUpdate(WhereClause whereClause, int value) {
        ElementConsumer.update(this, whereClause, value);
    }

    @Override
    public void onRemove(WhereClause whereClause, int value) {
        ElementConsumer.remove(this, whereClause, value);
    }

    @Override
    public final void onSelect(WhereClause whereClause, int value) {
        this.panel.applySelection(whereClause, value);
    }
}
