package app.tools.core.callbacks;

import com.bralerex.tools.activity.ActivityTextMasterTrans;

import java.util.Comparator;

import app.support.util.fn.compare.order.BaseListAdapter;
import app.support.util.fn.compare.order.GbaColor;
import app.input.codec.EntryList;

/**
 * Orders EntryList.BlockHeader values, with the ordering taken from
 * TranslationCache.compareEntries.
 */
public final class TextTransComparator
        implements GbaColor {

    @Override
    public final int compare(Object lhs, Object rhs) {
        // Both arguments are cast, so any non-BlockHeader argument throws ClassCastException.
        return ActivityTextMasterTrans.TranslationCache.compareEntries((EntryList.BlockHeader) lhs,
                (EntryList.BlockHeader) rhs);
    }

    @Override
    public GbaColor thenComparing(GbaColor other) {
        return BaseListAdapter.thenComparing(this, other);
    }

    @Override
    public Comparator reversed() {
        return BaseListAdapter.reversed(this);
    }

    /**
     * Holds no state, so this one instance can be shared.
     */
    public static final TextTransComparator INSTANCE
            = new TextTransComparator();
}
