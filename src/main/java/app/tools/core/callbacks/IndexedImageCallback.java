package app.tools.core.callbacks;

import com.bralerex.tools.activity.IndexedImageProcessActivity;

import app.common.core.text.AppActivityManager;
import app.common.core.text.ElementConsumer;
import app.color.picker.WhereClause;

/**
 * Bridges picker events to the activity: update, add and remove are handed to ElementConsumer
 * along with this callback, while the picker's OK (onColorMoved) writes straight to the activity.
 */
public final class IndexedImageCallback
        implements AppActivityManager {

    public final IndexedImageProcessActivity activity;

    public IndexedImageCallback(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorUpdated(WhereClause direction) {
        ElementConsumer.onColorUpdated(this, direction);
    }

    @Override
    public void onColorAdded(WhereClause direction, int index) {
        ElementConsumer.onColorAdded(this, direction, index);
    }

    @Override
    public void onColorRemoved(WhereClause direction, int index) {
        ElementConsumer.onColorRemoved(this, direction, index);
    }

    @Override
    public final void onColorMoved(WhereClause direction, int index) {
        activity.onColorSet(direction, index);
    }
}
