package app.cache.codec.image.raw;

/**
 * A sprite layout made of pieces. DEFAULT has none: the sprite is drawn whole.
 */
public class TileFormat {
    public static final TileFormat DEFAULT = new TileFormat(new TextChangedDefaults[0]);

    public final TextChangedDefaults[] pieces;

    public TileFormat(TextChangedDefaults[] pieces) {
        this.pieces = pieces;
    }
}
