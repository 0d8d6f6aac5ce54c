package codec.ups;

import app.cache.io.ByteUtils;

public class EmptyStub {

    /**
     * a[0] is the read cursor. It reads a 3-byte big-endian offset into a[1] and a 2-byte
     * big-endian length into a[2], then moves past all five bytes.
     */
    public static void readRecord(int[] a, byte[] data)
    {
        a[1] = (ByteUtils.toUnsigned(data[a[0]]) << 16) + (ByteUtils.toUnsigned(data[a[0] + 1]) << 8) + ByteUtils.toUnsigned(data[a[0] + 2]);
        a[2] = (ByteUtils.toUnsigned(data[a[0] + 3]) << 8) + ByteUtils.toUnsigned(data[a[0] + 4]);
        a[0] += 5;
    }

    public static void rewrite(int offset, byte[] data)
    {
        // 251 is the only check value that also subtracts 8192 before offset is added.
        rewriteOffsets(offset, data, 251);
    }

    // true when fewer than three bytes remain or they spell "EOF"
    public static boolean isEofAt(int index, byte[] data)
    {
        if (data.length - 1 < index + 2) return true;

        return   (ByteUtils.toUnsigned(data[index]) == 69)
                &&
                (ByteUtils.toUnsigned(data[index + 1]) == 79)
                &&
                (ByteUtils.toUnsigned(data[index + 2]) == 70);
    }


    // shifts every 16-bit value stored right before a (checkVal, 8) pair by offset and widens it to three bytes
    public static void rewriteOffsets(int offset, byte[] data, int checkVal)
    {
        var type = offset > 16777216 ? 9 : 8;
        int x = 0;
        while (x < data.length - 1) {
            var direction = ByteUtils.toUnsigned(data[x]);
            x++;
            var length = ByteUtils.toUnsigned(data[x]);
            // A pair in the first three bytes has no value before it to shift.
            if (x < 3) {
                continue;
            }
            if (direction == checkVal && length == 8) {
                // The pair itself is overwritten: its first byte gets the high byte and its second
                // the type. Example: 0x34 0x12 with offset 65536 gives 4660 - 8192 + 65536 = 62004
                // = 0xF234, written as 34 F2 00 08.
                var val = ByteUtils.toUnsigned(data[x - 3]) + (ByteUtils.toUnsigned(data[x - 2]) * 256);
                if (checkVal == 251) {
                    val -= 8192;
                }
                val += offset;
                data[x - 3] = ByteUtils.toByte(val & 0xFF);
                data[x - 2] = ByteUtils.toByte((val / 256) & 0xFF);
                data[x - 1] = ByteUtils.toByte((val / 65536) & 0xFF);
                data[x] = ByteUtils.toByte(type);
            }
        }
    }


}
