/*
 * Single-method callback receiving an int position and a checked flag together.
 */
package app.db.callback;

public interface IntBoolCallback {
    void accept(int pos, boolean isChecked);
}
