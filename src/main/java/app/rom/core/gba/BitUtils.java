package app.rom.core.gba;

/**
 * 字节数组与无符号整数数组之间的转换
 */
public class BitUtils {

    /**
     * Each value keeps only its low 8 bits, so 0x1FF becomes (byte) 0xFF.
     */
    public static byte[] toBytes(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Each byte is read unsigned, so (byte) 0xFF becomes 255.
     */
    public static int[] toUnsignedInts(byte[] bytes) {
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            values[i] = bytes[i] & 0xFF;
        }
        return values;
    }
}
