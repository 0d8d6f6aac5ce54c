/*
 * Single-method test on an int index that returns true or false.
 */
package app.db.callback;

public interface IntPredicate {
    boolean test(int index);
}
