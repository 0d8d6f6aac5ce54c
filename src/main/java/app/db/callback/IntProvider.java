/*
 * Declares an int getter plus a setter that takes a value and a default.
 */
package app.db.callback;

public interface IntProvider {
    int get();
    void set(int settedValue, int defaultValue);
}
