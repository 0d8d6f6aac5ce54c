package app.gba.editor.core.rom;

/**
 * Read access to ROM bytes by offset. Reads outside the data give 0.
 */
public interface BackgroundTask {
    int length();

    /**
     * Whether the data behind this source is still loaded.
     */
    boolean isActive();

    byte readByte(int offset);

    int readUnsignedByte(int offset);

    /**
     * Unsigned little-endian halfword.
     */
    int readShortValue(int addr);

    /**
     * Little-endian word.
     */
    int readInt(int addr);

    byte[] readBytes(int start, int len);
}
