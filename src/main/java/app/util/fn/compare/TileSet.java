/*
 * Static collection helpers built around sorting with a GbaColor turned into a Comparator, plus
 * searching, counting, byte-array conversion and list equality. sorted and sortedByKey copy their
 * input and reuse sort, which retries on a copy when in-place sorting throws. Null or empty input
 * mostly yields an empty result, -1, null, or nothing done.
 */
package app.util.fn.compare;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.util.fn.compare.function.Condition;

public class TileSet {

    public static int size(@Nullable Collection<?> a) {
        return a == null ? 0 : a.size();
    }
    public static <T extends Comparable<? super T>> void sort(List<T> list) {
        sort(list, null);
    }
    /**
     * A null colorPicker passes a null Comparator, so elements sort by natural order and must be
     * Comparable.
     */
    public static <T> void sort(List<T> list, GbaColor<? super T> colorPicker) {
        if (list == null || list.isEmpty()) return;
        final Comparator<? super T> a = colorPicker == null? null : colorPicker.comparator();
        try {
            Collections.sort(list, a);
        }
        catch (Exception ex) {
            // fall back to sorting a copy when the list can't be sorted in place
            final ArrayList<T> clone = new ArrayList<>(list);
            // If this sort also throws, the exception escapes before clear, leaving list
            // unchanged.
            Collections.sort(clone, a);
            list.clear();
            list.addAll(clone);
        }
    }
    /**
     * Searches from fromIndex through the last element.
     */
    public static <T> int indexOf(List<T> list, T object, int fromIndex) {
        if (list == null || list.isEmpty()) return -1;
        return indexOf(list, object, fromIndex, list.size() - 1);
    }
    public static <T> int indexOf(List<T> list, T object, int fromIndex, int toIndex) {
        if (list == null || list.isEmpty()) return -1;
        final int size = list.size();
        // Both bounds are inclusive; a bound outside the list or a reversed range gives -1 instead
        // of throwing.
        if (fromIndex < 0 || toIndex < 0 || toIndex >= size || fromIndex > toIndex) return -1;
        if (object == null) {
            for (; fromIndex <= toIndex; fromIndex++) {
                if (list.get(fromIndex) == null) return fromIndex;
            }
        }
        else {
            for (; fromIndex <= toIndex; fromIndex++) {
                if (object.equals(list.get(fromIndex))) return fromIndex;
            }
        }
        return -1;
    }
    /**
     * First index whose element passes filter, or -1; filter must be non-null for a non-empty
     * list.
     */
    public static <T> int indexOf(List<T> list, Condition<T> filter) {
        if (list == null || list.isEmpty()) return -1;
        for (int i=0; i<list.size(); i++) {
            if (filter.test(list.get(i)))
                return i;
        }
        return -1;
    }
    public static void addAll(List<Byte> list, byte[] array) {
        if (array == null) return;
        for (byte b : array) {
            list.add(b);
        }
    }
    /**
     * Most frequent element, e.g. [a, b, b] gives b; among ties, whichever HashMap iteration
     * reaches first wins, since only a strictly larger count replaces it.
     */
    public static <T> T mode(List<T> arr) {
        if (arr == null || arr.isEmpty()) return null;
        HashMap<T, Integer> m = new HashMap<>();
        for (T t : arr) {
            Integer x = m.get(t);
            if (x == null) m.put(t, 1);
            else m.put(t, x + 1);
        }
        int max = 0;
        T r = null;
        for (Map.Entry<T, Integer> e : m.entrySet()) {
            if (e.getValue() > max) {
                max = e.getValue();
                r = e.getKey();
            }
        }
        return r;
    }
    @NonNull
    public static <T> ArrayList<T> sorted(Collection<T> a, GbaColor<? super T> colorPicker) {
        ArrayList<T> rb = new ArrayList<>();
        if (a == null || a.isEmpty()) return rb;
        rb.addAll(a);
        sort(rb, colorPicker);
        return rb;
    }
    @NonNull
    public static <K, V> LinkedHashMap<K, V> sortedByKey(Map<K, V> a, GbaColor<K> colorPicker) {
        LinkedHashMap<K, V> rb = new LinkedHashMap<>();
        if (a == null || a.isEmpty()) return rb;
        ArrayList<K> keys = new ArrayList<>(a.keySet());
        sort(keys, colorPicker);
        for (K key : keys) {
            rb.put(key, a.get(key));
        }
        return rb;
    }
    @NonNull
    public static byte[] toByteArray(Collection<Byte> coll) {
        if (coll == null || coll.isEmpty()) return new byte[]{};
        byte[] rb = new byte[coll.size()];
        int i=0;
        for (byte b : coll) rb[i++] = b;
        return rb;
    }
    /**
     * Null entries are skipped; empty or all-null input gives Integer.MIN_VALUE.
     */
    public static int minInt(Collection<Integer> a) {
        if (a == null || a.isEmpty()) return Integer.MIN_VALUE;
        Integer min = null;
        for (Integer val : a) {
            if (val == null) continue;
            if (min == null || val < min) min = val;
        }
        return min == null? Integer.MIN_VALUE : min;
    }
    public static <T> void forEach(List<T> a, ElementConsumer<T> consumer) {
        if (a == null || a.isEmpty()) return;
        for (T t : a)
            consumer.accept(t);
    }
    /**
     * Walks back while each element equals its successor, then clears everything after the first
     * of the trailing run; e.g. [1, 2, 2, 2] stops at co = 0 and clears indices 2 to 3, leaving
     * [1, 2]. Elements must be non-null.
     */
    public static <T> void removeTrailingDuplicates(List<T> a) {
        if (a == null || a.size() < 2) return;
        int co=a.size()-2;
        for (; co>=0; co--) {
            if (a.get(co).equals(a.get(co + 1)))
                continue;
            break;
        }
        a.subList(co+2, a.size()).clear();
    }

    /**
     * Elements must share a class; object, byte and int arrays compare by content, object arrays
     * one level deep, everything else by Objects.equals.
     */
    public static boolean equals(List<?> l1, List<?> l2) {
        if (l1 == l2) return true;
        if (l1 == null || l2 == null || l2.size() != l1.size()) return false;
        for (int i=0; i<l1.size(); i++) {
            final Object l1a = l1.get(i),
                    l2a = l2.get(i);
            if (l1a == null && l2a == null) continue;
            if (l1a == null || l2a == null) return false;
            if (l1a.getClass() != l2a.getClass()) return false;
            if (l1a instanceof Object[]) {
                if (!Arrays.equals((Object[]) l1a, (Object[]) l2a)) return false;
            }
            else if (l1a instanceof byte[]) {
                if (!Arrays.equals((byte[]) l1a, (byte[]) l2a)) return false;
            }
            else if (l1a instanceof int[]) {
                if (!Arrays.equals((int[]) l1a, (int[]) l2a)) return false;
            }
            else if (!Objects.equals(l1a, l2a)) return false;
        }
        return true;
    }
}
