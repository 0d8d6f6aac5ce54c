package app.cache.bitmap;

/**
 * One cell of a region map section grid: the cell at x/y holds value (a section id).
 */
public class TileRecord {
    public final int x;
    public final int y;
    public final int value;

    public TileRecord(int x, int y, int value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }
}
