package app.tiles.editor.util.image;

/**
 * The packed cell maps (two 4-bit cells a byte) of a primary and a secondary picture.
 */
public class CellMaps {
    public final byte[] primary;
    public final byte[] secondary;

    public CellMaps(byte[] primary, byte[] secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
