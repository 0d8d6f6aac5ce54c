package app.cache;

/**
 * A stretch of ROM bytes that a patch has placed: the array it lives in and where it starts.
 * ActivityGMaxLv hands one to the ROM reader (RomAccessor.addChunk) after writing its level-cap
 * patch into free space.
 */
public class ChunkCache {
    public byte[] source;
    public int offset;

    public static ChunkCache create() {
        return new ChunkCache();
    }

    public void setSource(byte[] source, int offset) {
        this.source = source;
        this.offset = offset;
    }
}
