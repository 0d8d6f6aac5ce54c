/*
 * Implements AppActivityManager by routing add, update and remove events to the shared
 * ElementConsumer helpers with itself as the manager, while a move event becomes a color pick on
 * the held PaletteFragment.
 */
package app.palette.editor.image.fragment;

import app.color.picker.WhereClause;
import app.common.core.text.AppActivityManager;
import app.common.core.text.ElementConsumer;
import app.palette.fragment.PaletteFragment;

/**
 * {@link AppActivityManager} that keeps the default handling for adding, updating and removing
 * items and shows items through {@link PaletteFragment#onColorPicked}.
 */
public final class BaseListAdapter implements AppActivityManager {
    public final PaletteFragment appUtils;
    public BaseListAdapter(PaletteFragment appUtils) {
        this.appUtils = appUtils;
    }

    @Override
    public void onColorUpdated(WhereClause source) {
        ElementConsumer.onColorUpdated(this, source);
    }

    @Override
    public void onColorAdded(WhereClause source, int index) {
        ElementConsumer.onColorAdded(this, source, index);
    }

    @Override
    public void onColorRemoved(WhereClause source, int filterMode) {
        ElementConsumer.onColorRemoved(this, source, filterMode);
    }

    @Override
    public final void onColorMoved(WhereClause source, int position) {
        // A move is reported as a pick: the source and the new position go straight to the
        // fragment, with no default handling.
        appUtils.onColorPicked(source, position);
    }
}
