/*
 * Wraps a DensityUtils instance as a GbaColor, so its FileEntry ordering can be used wherever a
 * GbaColor or a plain Comparator is expected.
 */
package app.core.rom.editor.delay;

import java.util.Comparator;

import app.editor.callback.FileEntry;
import app.files.manager.browser.search.DensityUtils;
import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

/**
 * Orders FileEntry objects through densityUtils; thenComparing and comparator defer to
 * BaseListAdapter.
 */
public final class TileFormat implements GbaColor {
    public final DensityUtils densityUtils;

    public TileFormat(DensityUtils densityUtils) {
        this.densityUtils = densityUtils;
    }

    /**
     * Both arguments are cast to FileEntry first, so any other type throws ClassCastException
     * before DensityUtils is reached.
     */
    @Override
    public final int compare(Object object1, Object object2) {
        return densityUtils.compare((FileEntry) object1, (FileEntry) object2);
    }

    @Override
    public GbaColor thenComparing(GbaColor other) {
        return BaseListAdapter.thenComparing(this, other);
    }

    @Override
    public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }
}
