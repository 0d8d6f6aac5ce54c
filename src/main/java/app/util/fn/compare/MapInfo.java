/*
 * Callback taking one key together with its value, one pair per call.
 */
package app.util.fn.compare;

public interface MapInfo<K, V> {
    void accept(K key, V value);
}
