/*
 * Callback that receives one element at a time, as TileSet.forEach uses it.
 */
package app.util.fn.compare;

public interface ElementConsumer<T> {
    void accept(T t);
}
