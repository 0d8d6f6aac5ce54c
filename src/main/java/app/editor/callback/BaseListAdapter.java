/*
 * Orders FileEntry objects by passing each pair, with the stored TranslateOptions, to
 * FileEntry.compareByModifiedOrdered. Chaining and conversion to a java.util.Comparator are
 * handled by static helpers in app.util.fn.compare.BaseListAdapter.
 */
package app.editor.callback;

import java.util.Comparator;

import app.cache.TranslateOptions;
import app.util.fn.compare.GbaColor;

public final class BaseListAdapter implements GbaColor {

    public final TranslateOptions downloadTask;

    public BaseListAdapter(TranslateOptions downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments are cast, so passing anything other than a FileEntry raises
        // ClassCastException.
        return FileEntry.compareByModifiedOrdered(this.downloadTask, (FileEntry) obj, (FileEntry) obj2);
    }

    @Override
    public GbaColor thenComparing(GbaColor gbaColor) {
        return app.util.fn.compare.BaseListAdapter.thenComparing(this, gbaColor);
    }

    @Override
    public Comparator comparator() {
        return app.util.fn.compare.BaseListAdapter.comparator(this);
    }
}
