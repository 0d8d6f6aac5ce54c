package app.tiles.editor.model;

/**
 * One pixel position of a tile map and the value (a colour pair's index) stored for it.
 */
public class MapCell {
    public final int x;
    public final int y;
    public int value;

    public MapCell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
