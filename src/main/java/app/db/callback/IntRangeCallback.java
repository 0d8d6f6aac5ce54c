/*
 * Single-method callback receiving a start and a count as two ints.
 */
package app.db.callback;

public interface IntRangeCallback {
    void accept(int start, int count);
}
