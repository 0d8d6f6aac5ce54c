/*
 * Two-type comparison that returns a boolean for a left and a right value.
 */
package app.db.callback;

public interface PairMatcher<T, M> {
    boolean compare(T left, M right);
}
