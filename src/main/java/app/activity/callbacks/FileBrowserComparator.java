package app.activity.callbacks;

import com.bralerex.tools.activity.FileBrowserActivity;

import java.util.Comparator;
import java.util.HashMap;

import app.util.fn.compare.ArgbColor;
import app.util.fn.compare.ArgbColorDefaults;
import app.editor.callback.FileEntry;

/**
 * Orders FileEntry items through FileBrowserActivity.compareEntries, using the same map for every
 * comparison.
 */
public final class FileBrowserComparator implements ArgbColor {
    public final HashMap map;

    public FileBrowserComparator(HashMap sortMap) {
        this.map = sortMap;
    }

    @Override // app.util.fn.compare.ArgbColor
    public final int compare(Object arg1, Object arg2) {
        // Both arguments must be FileEntry, or the cast throws ClassCastException.
        return FileBrowserActivity.compareEntries(this.map, (FileEntry) arg1, (FileEntry) arg2);
    }

    @Override // app.util.fn.compare.ArgbColor
    public ArgbColor combine(ArgbColor other) {
        return ArgbColorDefaults.combine(this, other);
    }

    @Override // app.util.fn.compare.ArgbColor
    public Comparator toComparator() {
        return ArgbColorDefaults.toComparator(this);
    }
}
