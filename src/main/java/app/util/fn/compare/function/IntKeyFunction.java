/*
 * Maps a value to an int key, as used for key-based ordering.
 */
package app.util.fn.compare.function;

public interface IntKeyFunction<T> {
	int toInt(T t);
}
