/*
 * Holds an unsigned 8-bit value: set keeps only the low eight bits, so 300 is stored as 44, and
 * toBytes emits that single byte.
 */
package app.data.numeric;

import androidx.annotation.NonNull;

public class ByteValue extends NumericValue {

    public ByteValue() {
        this(0);
    }

    public ByteValue(int val) {
        set(val);
    }

    @NonNull
    public static ByteValue valueOf(int val) {
        return new ByteValue(val);
    }

    @Override
    public void set(int val) {
        value = val & 0xFF;
    }

    @Override
    public byte[] toBytes() {
        return new byte[] { (byte) value };
    }

    @Override
    public int bitSize() {
        return 8;
    }
}
