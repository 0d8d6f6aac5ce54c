package app.base.data.gba.codec;

/**
 * How a tile picture is stored in the ROM: compressed or raw, and the room it takes there.
 */
public class PixelMode {
    public final boolean compressed;
    public final int size;

    public PixelMode(boolean compressed, int size) {
        this.compressed = compressed;
        this.size = size;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /** Bytes the picture takes in the ROM. */
    public int size() {
        return size;
    }
}
