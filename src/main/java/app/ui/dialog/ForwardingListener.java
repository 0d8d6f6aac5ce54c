/*
 * Adapts AppActivityManager color events for one ColorPickerDialog, fixed when the listener is
 * constructed.
 */
package app.ui.dialog;

import app.color.picker.WhereClause;
import app.common.core.text.AppActivityManager;
import app.common.core.text.ElementConsumer;

/**
 * Forwards add, update and remove to ElementConsumer, passing itself. Only a moved color reaches
 * the dialog directly.
 */
public final class ForwardingListener implements AppActivityManager {
    public final ColorPickerDialog dialog;

    public ForwardingListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onColorUpdated(WhereClause color) {
        ElementConsumer.onColorUpdated(this, color);
    }

    @Override
    public void onColorAdded(WhereClause color, int item) {
        ElementConsumer.onColorAdded(this, color, item);
    }

    @Override
    public void onColorRemoved(WhereClause color, int item) {
        ElementConsumer.onColorRemoved(this, color, item);
    }

    @Override
    public final void onColorMoved(WhereClause color, int item) {
        // The moved color and its item index go straight to the dialog's applyColor, with no
        // ElementConsumer step.
        dialog.applyColor(color, item);
    }
}
