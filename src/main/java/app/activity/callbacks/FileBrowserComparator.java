/*
 * Orders FileEntry pairs for a file browser by handing both to FileBrowserActivity.compareByScore
 * along with one shared map. BaseListAdapter turns the ordering into a chained ordering or a
 * java.util.Comparator.
 */
package app.activity.callbacks;

import com.bralerex.tools.activity.FileBrowserActivity;

import java.util.Comparator;
import java.util.HashMap;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;
import app.editor.callback.FileEntry;

/**
 * Orders FileEntry items through FileBrowserActivity.compareByScore, using the same map for every
 * comparison.
 */
public final class FileBrowserComparator implements GbaColor {
    /**
     * Kept as the reference the constructor was given, not a copy.
     */
    public final HashMap map;

    public FileBrowserComparator(HashMap sortMap) {
        this.map = sortMap;
    }

    @Override // app.util.fn.compare.GbaColor
    public final int compare(Object arg1, Object arg2) {
        // Both arguments are cast to FileEntry, so any other type throws ClassCastException before
        // scoring starts.
        return FileBrowserActivity.compareByScore(this.map, (FileEntry) arg1, (FileEntry) arg2);
    }

    @Override // app.util.fn.compare.GbaColor
    public GbaColor thenComparing(GbaColor other) {
        return BaseListAdapter.thenComparing(this, other);
    }

    @Override // app.util.fn.compare.GbaColor
    public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }
}
