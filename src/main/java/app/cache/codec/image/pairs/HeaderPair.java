package app.cache.codec.image.pairs;

import app.core.util.codec.lz77.TileSet;

/**
 * A block data entry paired with its background result.
 */
public class HeaderPair {
    public final MapBlockData blockData;
    public final TileSet background;

    public HeaderPair(MapBlockData blockData, TileSet background) {
        this.blockData = blockData;
        this.background = background;
    }

    /**
     * Copies the block data so edits to the copy leave this pair alone. The background object is
     * still shared.
     */
    public HeaderPair copy() {
        return new HeaderPair(new MapBlockData(this.blockData.blockId, this.blockData.paletteId, this.blockData.hFlip, this.blockData.vFlip), this.background);
    }

    /**
     * Returns a new pair and leaves this one unchanged.
     */
    public HeaderPair withHFlip(boolean hFlip) {
        return new HeaderPair(new MapBlockData(this.blockData.blockId, this.blockData.paletteId, hFlip, this.blockData.vFlip), this.background);
    }

    public HeaderPair withVFlip(boolean vFlip) {
        return new HeaderPair(new MapBlockData(this.blockData.blockId, this.blockData.paletteId, this.blockData.hFlip, vFlip), this.background);
    }

    /** The same pair flipped horizontally or not (withHFlip), as the map block editor names it. */
    public HeaderPair flipX(boolean hFlip) {
        return withHFlip(hFlip);
    }

    /** The same pair flipped vertically or not (withVFlip). */
    public HeaderPair flipY(boolean vFlip) {
        return withVFlip(vFlip);
    }
}
