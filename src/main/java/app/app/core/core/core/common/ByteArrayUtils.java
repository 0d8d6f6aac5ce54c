package app.app.core.core.core.common;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ByteArrayUtils {

    /**
     * The bytes from start (inclusive) to end (exclusive) as a new array.
     */
    public static byte[] subArray(byte[] data, int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }
}
