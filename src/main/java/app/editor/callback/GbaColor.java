/*
 * Has the same shape as the callback BaseListAdapter, but sends FileEntry pairs to
 * FileEntry.compareByTextOrdered with the stored TranslateOptions. The thenComparing and
 * comparator methods reuse the static helpers in app.util.fn.compare.BaseListAdapter.
 */
package app.editor.callback;

import java.util.Comparator;

import app.cache.TranslateOptions;

public final class GbaColor implements app.util.fn.compare.GbaColor {

    public final TranslateOptions downloadTask;

    public GbaColor(TranslateOptions downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // An argument that is not a FileEntry fails the cast with ClassCastException.
        return FileEntry.compareByTextOrdered(this.downloadTask, (FileEntry) obj, (FileEntry) obj2);
    }

    @Override
    public app.util.fn.compare.GbaColor thenComparing(app.util.fn.compare.GbaColor gbaColor) {
        return app.util.fn.compare.BaseListAdapter.thenComparing(this, gbaColor);
    }

    @Override
    public Comparator comparator() {
        return app.util.fn.compare.BaseListAdapter.comparator(this);
    }
}
