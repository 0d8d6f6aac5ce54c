/*
 * Static helpers behind GbaColor operations: building a comparison from an int key, comparing two
 * objects by that key, chaining two comparisons, and adapting one to a java.util.Comparator.
 */
package app.util.fn.compare;

import app.util.fn.compare.function.IntKeyFunction;

import java.util.Comparator;
import java.util.Objects;

/**
 * Static implementations of the {@link GbaColor} operations.
 */
public final class BaseListAdapter {

	public static <T> GbaColor<T> comparingBy(IntKeyFunction<? super T> TaskEvent) {
		Objects.requireNonNull(TaskEvent);
		return new EmptyHolder(TaskEvent);
	}

	public static int compareByKey(IntKeyFunction TaskEvent, Object obj1, Object obj2) {
		// Integer.compare never overflows, unlike subtracting keys such as Integer.MIN_VALUE and
		// 1.
		return Integer.compare(TaskEvent.toInt(obj1), TaskEvent.toInt(obj2));
	}

	public static int compareThen(GbaColor comp1, GbaColor comp2, Object obj1, Object obj2) {
		int result = comp1.compare(obj1, obj2);
		// comp2 is consulted only when comp1 reports a tie.
		return result == 0 ? comp2.compare(obj1, obj2) : result;
	}

	public static Comparator comparator(GbaColor comp) {
		return (obj1, obj2) -> comp.compare(obj1, obj2);
	}

	public static GbaColor thenComparing(GbaColor comp1, GbaColor comp2) {
		if (comp2 == null) {
			return comp1;
		} else {
			return new EmptyStub(comp1, comp2);
		}
	}
}
