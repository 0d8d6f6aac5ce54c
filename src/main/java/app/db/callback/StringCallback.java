/*
 * Single-method callback receiving one String; usable as a lambda target.
 */
package app.db.callback;

public interface StringCallback {
    void accept(String value);
}
