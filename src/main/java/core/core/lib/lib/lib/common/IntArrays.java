package core.core.lib.lib.lib.common;

/**
 * Copies of int arrays, so a kept copy does not change with the array it was taken from.
 */
public final class IntArrays {

    private IntArrays() {
    }

    /** A new array with the same values; null stays null. */
    public static int[] copy(int[] values) {
        return values == null ? null : values.clone();
    }
}
