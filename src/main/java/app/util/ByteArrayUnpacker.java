package app.util;

/**
 * Lays several byte arrays out one after another in a single array, so data read from separate
 * places (an icon's compressed tiles and its compressed palette) can be decoded at offsets into
 * one buffer: the second array starts at the first one's length.
 */
public class ByteArrayUnpacker {

    public static byte[] unpack(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }
}
