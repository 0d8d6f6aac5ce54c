/*
 * Single-method callback receiving one value of the type parameter; usable as a lambda.
 */
package app.db.callback;

public interface GenericCallback<T> {
    void accept(T value);
}
