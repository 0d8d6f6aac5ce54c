/*
 * Computes checksums over byte arrays: a table-driven CRC-32 with the reflected polynomial
 * 0xEDB88320, and a bitwise MSB-first CRC-16 with polynomial 0x1021 starting from 0xFFFF.
 */
package app.util;

public class Checksums {
    public static final int[] CRC32_TABLE;

    static {
        // Each entry is the CRC of one byte value after eight shift steps, letting crc32 process a
        // whole byte per lookup.
        CRC32_TABLE = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int j = 0; j < 8; j++) {
                if ((c & 1) > 0) {
                    c = ((c >>> 1) ^ 0xEDB88320);
                } else {
                    c >>>= 1;
                }
            }
            CRC32_TABLE[i] = c;
        }
    }

    public static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b << 8;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }

    public static int crc32(byte[] data) {
        // Starts from all ones and inverts the result at the end.
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc = CRC32_TABLE[(crc ^ (b & 0xFF)) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
