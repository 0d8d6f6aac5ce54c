/*
 * Orders translation entries by index through the activity's TranslationCache, while chaining and
 * Comparator conversion go through BaseListAdapter.
 */
package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityTextMasterTrans;

import java.util.Comparator;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;
import app.input.codec.EntryList;

/**
 * GbaColor here is the imported compare interface, which shadows the same-package class of that
 * name.
 */
public final class TextTransComparator
        implements GbaColor {

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Arguments that are not EntryList.EmptyStub throw ClassCastException at these casts.
        return ActivityTextMasterTrans.TranslationCache.compareByIndex((EntryList.EmptyStub) lhs,
                (EntryList.EmptyStub) rhs);
    }

    @Override
    public GbaColor thenComparing(GbaColor other) {
        return BaseListAdapter.thenComparing(this, other);
    }

    @Override
    public Comparator comparator() {
        return BaseListAdapter.comparator(this);
    }

    public static final TextTransComparator INSTANCE
            = new TextTransComparator();
}
