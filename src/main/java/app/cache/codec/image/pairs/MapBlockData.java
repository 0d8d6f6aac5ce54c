/*
 * Packs and unpacks a 16-bit map block value: bits 0–9 hold blockId, bit 10 hFlip, bit 11 vFlip
 * and bits 12–15 paletteId. The int constructor and toInt are inverses for values in that range.
 */
package app.cache.codec.image.pairs;

public class MapBlockData {
    public int blockId;
    public int paletteId;
    public boolean hFlip;
    public boolean vFlip;

    /**
     * For example, 0x5C03 decodes to blockId 3, hFlip and vFlip both true, and paletteId 5.
     */
    public MapBlockData(int value) {
        this.blockId = value & 0x03FF;
        this.paletteId = (value & 0xF000) >> 12;
        this.hFlip = (value & 0x400) > 0;
        this.vFlip = (value & 0x800) > 0;
    }

    public int toInt() {
        // Masking each field here means an out-of-range blockId or paletteId from the
        // four-argument constructor is cut to its bit width.
        int value = this.blockId & 0x03FF;          // 10 bits
        value |= (this.paletteId & 0x0F) << 12;     // 4 bits
        if (this.hFlip) {
            value |= 0x0400;                        // 1 bit (bit 10)
        }
        if (this.vFlip) {
            value |= 0x0800;                        // 1 bit (bit 11)
        }
        return value;
    }

    /**
     * Joins the fields with underscores, e.g. "3_2_false_true".
     */
    public String toKey() {
        return this.blockId + "_" + this.paletteId + "_" + this.hFlip + "_" + this.vFlip;
    }

    public MapBlockData(int blockId, int paletteId, boolean hFlip, boolean vFlip) {
        this.blockId = blockId;
        this.paletteId = paletteId;
        this.hFlip = hFlip;
        this.vFlip = vFlip;
    }
}
