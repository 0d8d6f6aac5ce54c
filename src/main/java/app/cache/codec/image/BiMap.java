package app.cache.codec.image;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map in insertion order that also finds the key of a value. Values are expected to be unique;
 * when two keys share a value, getKey gives the one put last.
 */
public class BiMap<K, V> extends LinkedHashMap<K, V> {
    public final HashMap<V, K> inverse = new HashMap<>();

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        if (old != null) {
            inverse.remove(old);
        }
        inverse.put(value, key);
        return old;
    }

    @Override
    public V remove(Object key) {
        V old = super.remove(key);
        if (old != null) {
            inverse.remove(old);
        }
        return old;
    }

    @Override
    public void clear() {
        super.clear();
        inverse.clear();
    }

    /**
     * The key that maps to value, or null when no key does.
     */
    public K getKey(V value) {
        return inverse.get(value);
    }

    /**
     * The value at position index in insertion order; index must be below size().
     */
    public V getValueAt(int index) {
        Iterator<V> it = values().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }
}
