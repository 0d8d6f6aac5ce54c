/*
 * Ordering of two values, chainable with a tie-breaker and convertible to a Comparator.
 */
package app.util.fn.compare;

import java.util.Comparator;

public interface GbaColor<T> {

	int compare(T obj1, T obj2);

	GbaColor<T> thenComparing(GbaColor<? super T> other);

	Comparator<T> comparator();

}
