package app.cache;

import androidx.annotation.NonNull;

/**
 * A file list's sort rule: which sort (sortIndex) and its direction, saved under a key (the
 * folder or list title). A global rule stands for every key that has no rule of its own.
 */
public class TranslateOptions {

    public final String key;
    public final int sortIndex;
    public final boolean global;
    public final boolean descending;

    public TranslateOptions(String key, int sortIndex, boolean global, boolean descending) {
        this.key = key;
        this.sortIndex = sortIndex;
        this.global = global;
        this.descending = descending;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TranslateOptions)) return false;
        TranslateOptions other = (TranslateOptions) o;
        return sortIndex == other.sortIndex
                && global == other.global
                && descending == other.descending
                && (key == null ? other.key == null : key.equals(other.key));
    }

    @Override
    public int hashCode() {
        int result = key == null ? 0 : key.hashCode();
        result = 31 * result + sortIndex;
        result = 31 * result + (global ? 1 : 0);
        result = 31 * result + (descending ? 1 : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // The same "<sortIndex>_<descending>" form the preferences keep.
        return sortIndex + "_" + descending;
    }
}
