/*
 * Wraps a 32-bit int that is stored unchanged, with little-endian conversion to and from a
 * four-byte array; longValue from NumericValue reads it back as unsigned.
 */
package app.data.numeric;

import androidx.annotation.NonNull;

public class IntValue extends NumericValue {

    public IntValue() {
        this(0);
    }

    public IntValue(int val) {
        set(val);
    }

    @NonNull
    public static IntValue valueOf(int val) {
        return new IntValue(val);
    }

    // Reads a little-endian 32-bit value; falls back to 0 for short input
    @NonNull
    public static IntValue valueOf(byte[] b) {
        // Only the first four bytes are read and any extra bytes are ignored; for example {0x01,
        // 0x02, 0, 0} gives 0x0201 = 513.
        return (b == null || b.length < 4) ? new IntValue() :
                new IntValue((b[0] & 0xFF) | ((b[1] & 0xFF) << 8)
                        | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24));
    }

    @Override
    public void set(int val) {
        value = val;
    }

    @Override
    public int bitSize() {
        return 32;
    }

    // Little-endian byte order
    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        // The arithmetic shift copies the sign bit, but the mask keeps only one byte, so -1 yields
        // four 0xFF bytes.
        bytes[3] = (byte) ((value >> 24) & 0xFF);
        return bytes;
    }
}
