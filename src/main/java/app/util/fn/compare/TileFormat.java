/*
 * Static array helpers for equality, whole and ranged copies, List-to-array conversion, filling,
 * searching and building ArrayLists. Most take null or out-of-range input without throwing and
 * return 0, -1, null, an empty array or the input instead; copyOf and copy2D need non-null arrays.
 */
package app.util.fn.compare;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class TileFormat {
    public static boolean equals(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }
    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static byte[] toByteArray(List<Byte> bytes) {
        if (bytes == null || bytes.isEmpty()) return new byte[]{};
        byte[] rb = new byte[bytes.size()];
        for (int i=0; i<bytes.size(); i++)
            rb[i] = bytes.get(i);
        return rb;
    }

    public static Boolean[] newBooleanArray(int size) {
        return newBooleanArray(size, false);
    }
    public static Boolean[] newBooleanArray(int size, boolean _default) {
        Boolean[] rb = new Boolean[size];
        Arrays.fill(rb, _default);
        return rb;
    }

    public static <T> T[] copyOf(T[] b) {
        return Arrays.copyOf(b, b.length);
    }

    /**
     * Copies at most wantedLid bytes, clamped to the room left in both arrays, and returns the
     * count; e.g. src length 10 from 7, dest length 5 from 1, wanted 6 gives min(3, 4, 6) = 3.
     * Null arrays or negative arguments return 0.
     */
    public static int arraycopy(byte[] src, int srcStartPos, byte[] dest, int destStartPos, int wantedLid) {
        if (src == null || dest == null ||
                srcStartPos < 0 || destStartPos < 0 || wantedLid < 0) return 0;
        final int srcLid = src.length - srcStartPos,
                destLid = dest.length - destStartPos;
        final int rbLid = Math.min(Math.min(srcLid, destLid), wantedLid);
        // A start past an array's end makes the count negative, so the copy is skipped and that
        // negative count is returned.
        if (rbLid > 0)
            System.arraycopy(src, srcStartPos, dest, destStartPos, rbLid);
        return rbLid;
    }

    /**
     * Same clamping and return rules as the byte version.
     */
    public static <T> int arraycopy(T[] src, int srcStartPos, T[] dest, int destStartPos, int wantedLid) {
        if (src == null || dest == null ||
                srcStartPos < 0 || destStartPos < 0 || wantedLid < 0) return 0;
        final int srcLid = src.length - srcStartPos,
                destLid = dest.length - destStartPos;
        final int rbLid = Math.min(Math.min(srcLid, destLid), wantedLid);
        if (rbLid > 0)
            System.arraycopy(src, srcStartPos, dest, destStartPos, rbLid);
        return rbLid;
    }
    /**
     * Null for a null or empty array or a bad start; an end below zero or past the length means
     * "to the end", e.g. length 5, start 2, end -1 gives elements 2 to 4.
     */
    public static <T> T[] copyOfRange(T[] array, int start, int end) {
        if (array == null || array.length == 0) return null;
        if (end < 0 || end > array.length) end = array.length;
        if (start < 0 || start > end || start >= array.length) return null;
        return Arrays.copyOfRange(array, start, end);
    }
    /**
     * A null o matches the first null slot; otherwise o.equals decides, so the probe's equals is
     * used, not the element's.
     */
    public static int indexOf(Object[] array, Object o) {
        if (array == null || array.length == 0) return -1;
        if (o == null) {
            for (int i=0; i<array.length; i++) {
                if (array[i] == null) return i;
            }
        }
        else {
            for (int i=0; i<array.length; i++)
                if (o.equals(array[i])) return i;
        }
        return -1;
    }

    public static int[] copyOf(int[] a) {
        return Arrays.copyOf(a, a.length);
    }
    /**
     * Each row gets its own array, so edits to the copy don't reach src; a null row throws.
     */
    public static int[][] copy2D(int[][] src) {
        int[][] rb = new int[src.length][];
        for (int i=0; i<src.length; i++)
            rb[i] = copyOf(src[i]);
        return rb;
    }


    public static <T> T[] fillArray(T[] array, T o) {
        if (array == null || array.length == 0) return array;
        Arrays.fill(array, o);
        return array;
    }
    /**
     * Unlike copyOfRange, bad input gives an empty array rather than null, and a negative end is
     * rejected instead of meaning "to the end".
     */
    public static byte[] copyRange(byte[] array, int start, int end) {
        if (array == null || array.length == 0) return new byte[]{};
        if (start < 0 || end < 0 || start > end || start >= array.length) return new byte[]{};
        if (end > array.length) end = array.length;
        byte[] rb = new byte[end - start];
        System.arraycopy(array, start, rb, 0, rb.length);
        return rb;
    }
    /**
     * The same instance or both null count as equal; nested arrays compare by reference through
     * Objects.equals.
     */
    public static boolean equals(Object[] c1, Object[] c2) {
        if (c1 == c2) return true;
        if (c1 == null || c2 == null || c2.length != c1.length) return false;
        for (int i=0; i<c1.length; i++) {
            if (!Objects.equals(c1[i], c2[i])) return false;
        }
        return true;
    }


    @NonNull
    public static <T> ArrayList<T> newArrayList(T[] array) {
        ArrayList<T> lst = new ArrayList<>();
        if (array != null) {
            for (T t : array)
                lst.add(t);
        }
        return lst;
    }

    @NonNull
    public static ArrayList<Integer> newArrayList(int... nums) {
        ArrayList<Integer> lst = new ArrayList<>();
        if (nums != null) {
            for (int num : nums)
                lst.add(num);
        }
        return lst;
    }

}
