package app.core.lib.tile.model.common;

import app.cache.codec.image.pairs.Tileset;

/**
 * The primary and secondary tileset headers of a map's tileset.
 */
public class TilesetPair {
    public final Tileset tileset;

    public TilesetPair(Tileset tileset) {
        this.tileset = tileset;
    }

    public TilesetHeader getPrimary() {
        return new TilesetHeader(tileset.getPrimaryFormat());
    }

    public TilesetHeader getSecondary() {
        return new TilesetHeader(tileset.getSecondaryFormat());
    }
}
