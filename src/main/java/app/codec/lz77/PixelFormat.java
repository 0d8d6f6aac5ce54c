/*
 * Pixel formats with their pixels per byte and color counts.
 */
package app.codec.lz77;

public enum PixelFormat {
    SINGLE_1BPP(8, 2),
    NDS_1BPP(8, 2),
    NGP_2BPP(4, 4),
    GBA_4BPP(2, 16),
    GBA_8BPP(1, 256);
    public final int byteCapacity;
    public final int colorCount;
    PixelFormat(int byteCapacity, int colorCount) {
        this.byteCapacity = byteCapacity;
        this.colorCount = colorCount;
    }

    /**
     * Rounds up, e.g. 3x3 in GBA_4BPP gives ceil(9 / 2) = 5 bytes.
     */
    public int byteSize(int width, int height) {
        return (int) Math.ceil(1f * width * height / byteCapacity);
    }
}
