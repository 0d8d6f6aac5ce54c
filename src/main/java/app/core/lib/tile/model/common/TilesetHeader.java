package app.core.lib.tile.model.common;

import app.cache.codec.image.pairs.tile.TileFormat;

/**
 * One tileset header as the map block editor reads it: the compression flag, the secondary flag,
 * where its metatiles start and where its metatile attributes start.
 */
public class TilesetHeader {
    public final TileFormat format;

    public TilesetHeader(TileFormat format) {
        this.format = format;
    }

    /** Byte +0: the tile picture is LZ77-compressed. */
    public boolean isCompressed() {
        return format.isFlagEnabled();
    }

    /** Byte +1: the tileset is a secondary one. */
    public boolean isSecondary() {
        return format.getSubtype() != 0;
    }

    /** Offset of the metatile entries (pointer at +12). */
    public int getStartOffset() {
        return format.getOctonaryState();
    }

    /** Offset of the metatile attributes, where the metatile entries end (pointer at +16 or +20). */
    public int getTotalTiles() {
        return format.getSecondaryValue();
    }
}
