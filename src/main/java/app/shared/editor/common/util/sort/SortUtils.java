package app.shared.editor.common.util.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表和映射的排序工具
 */
public class SortUtils {

    /**
     * Sorts the list in place. The sort is stable, so equal elements keep their order.
     */
    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }

    /**
     * Returns a new map whose iteration order follows the keys sorted by comparator; the given map
     * is left as it is.
     */
    public static <K, V> LinkedHashMap<K, V> sortByKey(Map<K, V> map, Comparator<? super K> comparator) {
        List<K> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, comparator);
        LinkedHashMap<K, V> sorted = new LinkedHashMap<>();
        for (K key : keys) {
            sorted.put(key, map.get(key));
        }
        return sorted;
    }
}
