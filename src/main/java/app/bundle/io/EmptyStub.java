/*
 * A single comparator with no state that orders BundleEntry objects by BundleEntry.Order; sort and
 * getComparator hand itself to EmptyHolder.Comparators.
 */
package app.bundle.io;

import java.util.Comparator;

import app.compat.function.EmptyHolder;

/** 按条目顺序比较的比较器单例 */
public final class EmptyStub implements EmptyHolder.Sorter {
	public static final EmptyStub INSTANCE = new EmptyStub();

	@Override
	public final int compare(Object o1, Object o2) {
		// Both arguments are cast, so any non-BundleEntry object throws ClassCastException.
		return BundleEntry.Order.compare((BundleEntry) o1, (BundleEntry) o2);
	}
	@Override
	public EmptyHolder.Sorter sort(EmptyHolder.Sorter comparator) {
		return EmptyHolder.Comparators.sort(this, comparator);
	}
	@Override
	public Comparator getComparator() {
		return EmptyHolder.Comparators.getComparator(this);
	}
}
