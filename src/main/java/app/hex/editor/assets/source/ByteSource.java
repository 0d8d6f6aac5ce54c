package app.hex.editor.assets.source;

/**
 * Read access to the bytes of an opened file by offset. Multi-byte values are little-endian,
 * and slice takes a start offset and a byte count.
 */
public interface ByteSource {
    int length();

    /**
     * Whether offsets are bus addresses (0x8000000 and up map onto the ROM).
     */
    boolean isEmpty2();

    /**
     * Unsigned little-endian halfword.
     */
    int readShort(int offset);

    /**
     * Little-endian word.
     */
    int readInt(int pos);

    int readUnsignedByte(int pos);

    byte readByte(int pos);

    byte[] slice(int pos, int length);
}
