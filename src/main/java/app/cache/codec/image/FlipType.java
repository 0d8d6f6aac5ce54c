package app.cache.codec.image;

/**
 * How a tile of a tile map is mirrored; in a map entry these are bits 10 (X) and 11 (Y).
 */
public enum FlipType {
    NONE(false, false),
    FLIP_X(true, false),
    FLIP_Y(false, true),
    FLIP_XY(true, true);

    public final boolean flipX;
    public final boolean flipY;

    FlipType(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    /**
     * The three mirrored types, in the order a tile's variants are tried; NONE is left out.
     */
    public static FlipType[] flipTypes() {
        return new FlipType[]{FLIP_X, FLIP_Y, FLIP_XY};
    }

    public static FlipType of(boolean flipX, boolean flipY) {
        if (flipX) {
            return flipY ? FLIP_XY : FLIP_X;
        }
        return flipY ? FLIP_Y : NONE;
    }
}
