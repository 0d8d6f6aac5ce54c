package app.worldmap.editor;

/**
 * Values of the region map's section grids: one byte per cell.
 */
public class GridCodes {

    /** The cell value of a section id (its low byte). */
    public static int fromId(int id) {
        return id & 0xFF;
    }
}
