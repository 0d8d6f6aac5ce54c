package app.css.rule;

import app.util.fn.compare.ComparePresets;
import app.util.fn.compare.Comparer;

import java.util.Comparator;

/**
 * Stateless; use INSTANCE. Order follows KeywordItem.compare.
 */
public final class EmptyStub implements Comparer<KeywordItem> {
    public static final EmptyStub INSTANCE = new EmptyStub();

    @Override
	public final int compare(KeywordItem o1, KeywordItem o2) {
		return KeywordItem.compare(o1, o2);
	}

    @Override
    public Comparer<KeywordItem> withKey(Comparer<KeywordItem> other) {
        return ComparePresets.withKey(this, other);
    }

    @Override
    public Comparator<KeywordItem> comparator() {
        return ComparePresets.comparator(this);
    }
}
