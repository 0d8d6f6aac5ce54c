/*
 * Singleton comparator for KeywordItem that hands ordering to KeywordItem.compare, and builds its
 * chained form and its java.util.Comparator view through BaseListAdapter helpers.
 */
package app.css.rule;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

import java.util.Comparator;

public final class EmptyStub implements GbaColor<KeywordItem> {
    public static final EmptyStub INSTANCE = new EmptyStub();

    @Override
	public final int compare(KeywordItem o1, KeywordItem o2) {
		return KeywordItem.compare(o1, o2);
	}

    @Override
    public GbaColor<KeywordItem> thenComparing(GbaColor<? super KeywordItem> other) {
        return BaseListAdapter.thenComparing(this, other);
    }

    @Override
    public Comparator<KeywordItem> comparator() {
        return BaseListAdapter.comparator(this);
    }
}
