package app.util;

import java.util.List;
import java.util.function.Predicate;

/**
 * List helpers.
 */
public class ListUtils {

    /**
     * Index of the first item the predicate accepts, or -1 when none does (or the list is null).
     */
    public static <T> int findIndex(List<T> list, Predicate<T> predicate) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (predicate.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
