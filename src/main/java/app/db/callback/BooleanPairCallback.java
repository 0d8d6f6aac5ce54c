/*
 * Single-method callback taking two booleans at once; usable as a lambda target.
 */
package app.db.callback;

public interface BooleanPairCallback {
    void accept(boolean a, boolean b);
}
