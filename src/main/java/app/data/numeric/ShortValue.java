/*
 * Holds an unsigned 16-bit value: set keeps only the low sixteen bits, and the byte-array
 * conversions use little-endian order like IntValue.
 */
package app.data.numeric;

import androidx.annotation.NonNull;

public class ShortValue extends NumericValue {

    public ShortValue() {
        this(0);
    }

    public ShortValue(int val) {
        set(val);
    }

    @NonNull
    public static ShortValue valueOf(int val) {
        return new ShortValue(val);
    }

    // Reads a little-endian 16-bit value; falls back to 0 for short input
    @NonNull
    public static ShortValue valueOf(byte[] b) {
        return (b == null || b.length < 2)
                ? new ShortValue(0)
                : new ShortValue((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
    }

    @Override
    public void set(int val) {
        // For example set(-1) stores 65535 and set(70000) stores 4464.
        value = val & 0xFFFF;
    }

    // Little-endian byte order
    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        return bytes;
    }

    @Override
    public int bitSize() {
        return 16;
    }
}
