package app.cache.bitmap;

/**
 * A world map section fix: when the player's map name (index) and map number (value) match, the
 * world map position becomes (x, y). A value of -1 matches the map name alone.
 */
public class Rect2 {
    public int index;
    public int value;
    public int x;
    public int y;

    public Rect2(int index, int value, int x, int y) {
        this.index = index;
        this.value = value;
        this.x = x;
        this.y = y;
    }
}
