package app.rom.tools.model.map;

import app.cache.bitmap.TerrainGrid;
import app.gba.editor.core.rom.RomAccessor;

/**
 * A map layout as AdvanceMapActivity edits it, over the layout header TerrainGrid reads (width,
 * height, border pointer, blocks pointer, primary and secondary tileset, border size). A block is
 * the 16-bit value of the ROM: tile id in the low 10 bits, movement permission above. The
 * original sizes are read from the ROM again, so they stay what the ROM holds until a save.
 */
public class MapLayout extends TerrainGrid {

    public MapLayout(RomAccessor rom, int offset) {
        super(rom, offset);
    }

    public int getOriginalWidth() {
        return readWidth();
    }

    public int getOriginalHeight() {
        return readHeight();
    }

    public int getOriginalBorderWidth() {
        return readGridWidth();
    }

    public int getOriginalBorderHeight() {
        return readGridHeight();
    }

    public int getBorderWidth() {
        load();
        return gridWidth;
    }

    public int getBorderHeight() {
        return getGridHeight();
    }

    /**
     * Read from the header each time, so after a save that moved the blocks this is where they
     * are now.
     */
    public int getBlocksOffset() {
        return rom.readIntPointer(offset + 0xC);
    }

    public int getBorderOffset() {
        return rom.readIntPointer(offset + 0x8);
    }

    public int getPrimaryTileset() {
        return getColorSpinner();
    }

    public int getSecondaryTileset() {
        return getExtra();
    }

    /**
     * Tilesets have no id of their own; they are told apart by their offset.
     */
    public int getPrimaryId() {
        return getColorSpinner();
    }

    public int getSecondaryId() {
        return getExtra();
    }

    /**
     * The blocks row by row, as the ROM stores them.
     */
    public int[] getBlocks() {
        ensureArrays();
        int[] blocks = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                blocks[y * width + x] = tiles[x][y] | attributes[x][y] << 10;
            }
        }
        return blocks;
    }

    /**
     * The border blocks row by row.
     */
    public int[] getBorder() {
        ensureArrays();
        int[] border = new int[gridWidth * gridHeight];
        for (int y = 0; y < gridHeight; y++) {
            for (int x = 0; x < gridWidth; x++) {
                border[y * gridWidth + x] = imagePtrCheck[x][y];
            }
        }
        return border;
    }

    /**
     * Tile ids indexed [x][y].
     */
    public int[][] getBlockGrid() {
        return getTiles();
    }

    /**
     * Border tile ids indexed [x][y].
     */
    public int[][] getBorderGrid() {
        ensureArrays();
        int[][] grid = new int[gridWidth][gridHeight];
        for (int x = 0; x < gridWidth; x++) {
            for (int y = 0; y < gridHeight; y++) {
                grid[x][y] = imagePtrCheck[x][y] & 0x3FF;
            }
        }
        return grid;
    }
}
