package app.internal.common.shared.util.arrays;

import java.util.Arrays;

/**
 * Comparisons of index arrays (the attribute fields of a map block).
 */
public final class IndexArrays {

    private IndexArrays() {
    }

    /** True when both arrays hold the same values in the same order (two nulls are the same). */
    public static boolean sameIndices(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }
}
