/*
 * Single-method callback receiving one int; usable as a lambda target.
 */
package app.db.callback;

public interface IntCallback {
    void accept(int value);
}
