package app.cache;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A file list's sort rule: which sort (sortIndex) and its direction, saved under a key (the
 * folder or list title). A global rule stands for every key that has no rule of its own.
 */
public class TranslateOptions {

    public final int sortIndex;

    public final boolean global;

    public final boolean descending;

    public final String key;

    public TranslateOptions(String key, int sortIndex, boolean global, boolean descending) {
        this.key = key;
        this.sortIndex = sortIndex;
        this.global = global;
        this.descending = descending;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj || TranslateOptions.class != obj.getClass()) {
            return false;
        } else {
            TranslateOptions task = (TranslateOptions) obj;
            // key is not compared, so rules of different keys with the same sort and flags are
            // equal.
            return (
                this.sortIndex == task.sortIndex &&
                this.global == task.global &&
                this.descending == task.descending
            );
        }
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal tasks share a hash.
        return Objects.hash(this.sortIndex, this.global, this.descending);
    }

    @NonNull
    @Override
    public String toString() {
        // The same "<sortIndex>_<descending>" form the preferences keep.
        return sortIndex + "_" + descending;
    }
}
