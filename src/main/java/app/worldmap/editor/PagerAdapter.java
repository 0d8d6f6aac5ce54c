/*
 * Holds the arguments of one MapEditorFragment2.loadPage call for deferred use. register passes
 * this object to Layer.attach, and onClick later makes the call with the values fixed at
 * construction. It mirrors AppConstants field for field, but it loads the page instead of applying
 * it.
 */
package app.worldmap.editor;

import app.cache.codec.image.TileGroup.ElementConsumer;
import app.cache.codec.image.TileGroup.MapInfo;
import app.about.ui.callback.Layer;
import app.about.ui.callback.PendingTask;

public final class PagerAdapter implements PendingTask {
    public final MapEditorFragment2 editor;
    public final ElementConsumer consumer;
    public final int page;
    public final int limit;
    public final MapInfo info;
    public final int activity;
    public final int colorSpinner;

    public PagerAdapter(
            MapEditorFragment2 editor,
            ElementConsumer consumer,
            int page,
            int limit,
            MapInfo info,
            int activity,
            int colorSpinner) {
        this.editor = editor;
        this.consumer = consumer;
        this.page = page;
        this.limit = limit;
        this.info = info;
        this.activity = activity;
        this.colorSpinner = colorSpinner;
    }

    @Override
    public void register() {
        Layer.attach(this);
    }

    @Override
    public final void onClick() {
        // Because the fields are final, repeated clicks reload the same page with the same limit
        // and info.
        editor.loadPage(consumer, page, limit, info, activity, colorSpinner);
    }
}
