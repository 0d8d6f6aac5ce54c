/*
 * Orders android.util.Size values by delegating each comparison to ImportCallback.compare. The
 * class holds no state, so the single INSTANCE can be shared.
 */
package app.tileset.maker.ui.listeners;

import android.util.Size;

import java.util.Comparator;

import app.core.common.ui.tileset.ImportCallback;


// Orders Size values through ImportCallback.compare, with a shared instance
public final class SizeComparator implements Comparator {

    public static final SizeComparator INSTANCE = new SizeComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        // Comparing anything other than a Size throws ClassCastException at these casts.
        return ImportCallback.compare((Size) obj, (Size) obj2);
    }

    @Override
    public Comparator thenComparing(Comparator gbaColor) {
        // Chained and reversed comparators keep the Comparator defaults, so they still call
        // compare above.
        return Comparator.super.thenComparing(gbaColor);
    }

    @Override
    public Comparator reversed() {
        return Comparator.super.reversed();
    }
}
