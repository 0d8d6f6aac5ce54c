package app.tools.core.callbacks;

import com.bralerex.tools.activity.IndexedImageProcessActivity;

import app.tools.core.color.AppActivityManager;
import app.tools.core.color.ElementConsumer;
import app.color.picker.WhereClause;

/**
 * Bridges picker events to the activity: select, long-press and change are handed to
 * ElementConsumer along with this callback, while setColor writes straight to the activity.
 */
public final class IndexedImageCallback
        implements AppActivityManager {

    public final IndexedImageProcessActivity activity;

    public IndexedImageCallback(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(WhereClause direction) {
        ElementConsumer.select(this, direction);
    }

    @Override
    public void onLongPress(WhereClause direction, int index) {
        ElementConsumer.longPress(this, direction, index);
    }

    @Override
    public void onChange(WhereClause direction, int index) {
        ElementConsumer.change(this, direction, index);
    }

    @Override
    public final void setColor(WhereClause direction, int index) {
        activity.setColorAt(direction, index);
    }
}
