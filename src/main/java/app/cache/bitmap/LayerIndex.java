package app.cache.bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.codec.image.BiMap;
import app.cache.core.map.bitmap.MapInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Indexes the blocks of the terrain rows by their map number and flash level.
 */
public class LayerIndex {
    /**
     * Cells in cellMap point into this list, so after assigning a new list directly the index goes
     * stale; setRows() replaces the list and rebuilds the index together.
     */
    public List<BaseListAdapter> rows = new ArrayList<>();

    /**
     * Maps each (map number, flash level) pair to its grid cell; findPosition() uses the reverse
     * lookup, cell to pair.
     */
    public BiMap<Point2, Cell> cellMap = new BiMap<>();

    public boolean hasCell(int mapNumber, int flashLevel) {
        return getCell(mapNumber, flashLevel) != null;
    }

    public void forEachBlock(Consumer<MapInfo> consumer) {
        for (BaseListAdapter row : rows) {
            for (MapInfo block : row.getItems()) {
                consumer.accept(block);
            }
        }
    }

    /**
     * Replace the block indexed under the passed block's map number / flash level
     * with the passed block. Does nothing if no such block is indexed.
     *
     * @param block Block containing new data to insert
     */
    public void replaceBlock(MapInfo block) {
        // The pair is read from the new block, so the replacement keeps its key and cell and the
        // index needs no update.
        Cell cell = cellMap.get(
                new Point2(block.x, block.y));
        if (cell == null) return;
        rows.get(cell.row).getItems().set(cell.column, block);
    }

    public List<BaseListAdapter> getRows() {
        return rows;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public void setRows(List<BaseListAdapter> rows) {
        this.rows = rows;

        // Entries from the previous rows are dropped first, so no old pair can point to a cell in
        // the new list.
        cellMap.clear();

        for (int i = 0; i < rows.size(); i++) {
            List<MapInfo> mapBlockRow = rows.get(i).getItems();
            for (int j = 0; j < mapBlockRow.size(); j++) {
                MapInfo mapBlock = mapBlockRow.get(j);
                // Keyed by the map's bank and number, as findBlock, getCell and the pickers ask.
                Point2 point2 = new Point2(mapBlock.x, mapBlock.y);
                // Cell is the position in the lists, e.g. the second block of the first row is
                // Cell(0, 1).
                Cell cell = new Cell(i, j);
                cellMap.put(point2, cell);
            }
        }
    }

    /**
     * Obtain a map block in the current map view given its map number and
     * flash level. If it is not present within the indexed terrain,
     * then null is returned.
     *
     * @param mapNumber  Map Number
     * @param flashLevel Flash Level
     * @return Map block at the position specified, or null if not present
     */
    @Nullable
    public MapInfo getBlock(int mapNumber, int flashLevel) {
        Cell cell = cellMap.get(new Point2(mapNumber, flashLevel));
        if (cell == null) return null;
        // Assumes rows has not changed shape since setRows(); otherwise the stored cell can name
        // another block or be out of range.
        return rows.get(cell.row).getItems().get(cell.column);
    }

    /**
     * Retrieve a row and column number in the current map view
     * (specified as a map number and flash level pair) or null
     * if not present.
     *
     * @param mapNumber  Map Number
     * @param flashLevel Flash Level
     * @return {@link Cell} containing row and column index.
     */
    @Nullable
    public Cell getCell(int mapNumber, int flashLevel) {
        return cellMap.get(new Point2(mapNumber, flashLevel));
    }

    /**
     * Retrieve the map number and flash level pair indexed
     * at the given position (row, col) in the grid.
     * If no block is indexed there, returns null.
     *
     * @param row    Row position
     * @param column Column position
     * @return Pair of map number and flash level, or null.
     */
    @Nullable
    public Point2 findPosition(int row, int column) {
        return cellMap.getKey(new Cell(row, column));
    }

    /**
     * The map of the given group and number, with its name and size, or null if not present.
     */
    @Nullable
    public MapBlock findBlock(int group, int number) {
        MapInfo info = getBlock(group, number);
        return info == null ? null : new MapBlock(info);
    }

    /**
     * The same as {@link #findBlock(int, int)}, as the fly-point editor names it.
     */
    @Nullable
    public app.core.editor.data.map.LayerEntry getEntry(int group, int number) {
        MapInfo info = getBlock(group, number);
        return info == null ? null : new app.core.editor.data.map.LayerEntry(info);
    }

    /** findMapInfo under the name MapEditDialog uses. */
    @Nullable
    public MapInfo find(int group, int number) {
        return findMapInfo(group, number);
    }

    /**
     * The map of group (its row) and number (its place in that row), as the map-section editor
     * names a map; null if not present.
     */
    @Nullable
    public MapInfo findMapInfo(int group, int number) {
        if (group < 0 || group >= rows.size() || number < 0 || number >= rows.get(group).getItems().size()) {
            return null;
        }
        return rows.get(group).getItems().get(number);
    }

    /**
     * Represents a row and column cell in a map grid or layout.
     */
    public static class Cell {
        public final int row, column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Equality by value is required because lookups build a new Cell and expect it to match
         * the stored one.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Cell.class != o.getClass()) return false;
            Cell cell = (Cell) o;
            return row == cell.row && column == cell.column;
        }

        @Override
        public int hashCode() {
            return Objects.hash(row, column);
        }

        @NonNull
        @Override
        public String toString() {
            return row + "," + column;
        }
    }

    /**
     * Pair of map number and flash level used as a key of the index.
     */
    public static class Point2 {

        /**
         * x holds the map number and y the flash level, as built in setRows().
         */
        public final int x, y;

        public Point2(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Point2.class != o.getClass()) return false;
            Point2 point2 = (Point2) o;
            return x == point2.x && y == point2.y;
        }

        @Override
        public int hashCode() {
            return Objects.hash(x, y);
        }

        @NonNull
        @Override
        public String toString() {
            return x + "," + y;
        }
    }
}
