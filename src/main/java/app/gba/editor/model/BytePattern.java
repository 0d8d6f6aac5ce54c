package app.gba.editor.model;

/**
 * A byte sequence to search for. A null entry is a wildcard that matches any byte.
 */
public class BytePattern {
    public final Byte[] bytes;

    public BytePattern(byte[] data) {
        bytes = new Byte[data == null ? 0 : data.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data[i];
        }
    }

    public boolean isEmpty() {
        return bytes.length == 0;
    }

    public int getLength() {
        return bytes.length;
    }

    /**
     * The byte at index; a wildcard reads as 0.
     */
    public byte getByteAt(int index) {
        Byte b = bytes[index];
        return b == null ? 0 : b;
    }

    /**
     * The byte at index, or null for a wildcard.
     */
    public Byte getByteObject(int index) {
        return bytes[index];
    }
}
