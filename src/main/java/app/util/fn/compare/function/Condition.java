/*
 * Single-method predicate deciding whether a value passes a test.
 */
package app.util.fn.compare.function;

public interface Condition<T> {
	boolean test(T t);
}
