package app.core.util.common.arrays;

import java.util.Arrays;

/**
 * Copies between byte arrays, as the map block editor cuts and joins tile data.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    /** Copies length bytes from src at srcPos into dest at destPos. */
    public static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /** A new array holding src from start (inclusive) to end (exclusive). */
    public static byte[] copyOfRange(byte[] src, int start, int end) {
        return Arrays.copyOfRange(src, start, end);
    }

    /** The same as copyOfRange: src from start (inclusive) to end (exclusive). */
    public static byte[] copyRange(byte[] src, int start, int end) {
        return copyOfRange(src, start, end);
    }
}
