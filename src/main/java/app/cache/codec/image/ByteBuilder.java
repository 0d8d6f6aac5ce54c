package app.cache.codec.image;

import java.util.Arrays;

/**
 * A byte buffer that grows as bytes are added, read back with toByteArray (used to put a run of
 * instructions together).
 */
public class ByteBuilder {
    public byte[] buffer = new byte[16];
    public int count = 0;

    public final void ensureCapacity(int size) {
        if (size > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
        }
    }

    public ByteBuilder writeByte(byte value) {
        ensureCapacity(count + 1);
        buffer[count++] = value;
        return this;
    }

    public ByteBuilder append(byte[] bytes) {
        ensureCapacity(count + bytes.length);
        System.arraycopy(bytes, 0, buffer, count, bytes.length);
        count += bytes.length;
        return this;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, count);
    }
}
