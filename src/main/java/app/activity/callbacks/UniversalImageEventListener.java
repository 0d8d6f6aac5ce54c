package app.activity.callbacks;

import com.bralerex.tools.activity.UniversalImageProcessActivity;

import app.color.picker.WhereClause;
import app.common.core.text.AppActivityManager;
import app.common.core.text.ElementConsumer;

/**
 * Colour picker callbacks for UniversalImageProcessActivity. Only onColorMoved (the picker's OK)
 * reaches the activity; the other three go to ElementConsumer with this listener as the first argument.
 */
public final class UniversalImageEventListener implements AppActivityManager {
    public final UniversalImageProcessActivity activity;

    public UniversalImageEventListener(UniversalImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override // app.common.core.text.AppActivityManager
    public void onColorUpdated(WhereClause element) {
        ElementConsumer.onColorUpdated(this, element);
    }

    @Override // app.common.core.text.AppActivityManager
    public void onColorAdded(WhereClause entry, int index) {
        ElementConsumer.onColorAdded(this, entry, index);
    }

    @Override // app.common.core.text.AppActivityManager
    public void onColorRemoved(WhereClause entry, int index) {
        ElementConsumer.onColorRemoved(this, entry, index);
    }

    @Override // app.common.core.text.AppActivityManager
    public final void onColorMoved(WhereClause paletteEntry, int index) {
        // The index is passed on as given; nothing here checks its range.
        this.activity.onColorAccepted(paletteEntry, index);
    }
}
