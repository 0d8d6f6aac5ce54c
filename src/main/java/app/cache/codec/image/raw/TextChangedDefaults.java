package app.cache.codec.image.raw;

/**
 * One piece of a sprite layout: its position relative to the sprite centre, its size in pixels,
 * the tile it starts at and its priority.
 */
public class TextChangedDefaults {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int tileOffset;
    public final int priority;

    public TextChangedDefaults(int x, int y, int width, int height, int tileOffset, int priority) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tileOffset = tileOffset;
        this.priority = priority;
    }
}
