/*
 * Orders FileEntry objects by name under the TranslateOptions given at construction. The
 * comparator can be chained with another one, or wrapped as a java.util.Comparator, through
 * BaseListAdapter.
 */
package app.editor.core.callback;

import java.util.Comparator;

import app.cache.TranslateOptions;
import app.editor.callback.FileEntry;
import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class ElementConsumer implements GbaColor {

    /**
     * Kept for the comparator's whole lifetime and passed unchanged into every comparison.
     */
    public final TranslateOptions consumer;

    /** Constructs and initializes a {@code ElementConsumer} */
    public ElementConsumer(final TranslateOptions consumer) {
        this.consumer = consumer;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        // Arguments that are not FileEntry make these casts throw ClassCastException.
        return FileEntry.compareByNameOrdered(consumer,
            (FileEntry)o1, (FileEntry)o2);
    }
    
    @Override
    public GbaColor thenComparing(final GbaColor revOrder) {
        return BaseListAdapter.thenComparing(this, revOrder);
    }

    /** Turns a {@code GbaColor} instance into a {@code Comparator} */
    @Override public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }
}
