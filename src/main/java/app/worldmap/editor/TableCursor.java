package app.worldmap.editor;

/**
 * A place in a ROM table: the table's offset and the index of one record in it. getBlockInfo gives
 * the cursor's current block (the cursor itself).
 */
public class TableCursor {
    public int blockOffset;
    public int blockIndex;

    public TableCursor(int blockOffset, int blockIndex) {
        this.blockOffset = blockOffset;
        this.blockIndex = blockIndex;
    }

    public TableCursor getBlockInfo() {
        return this;
    }

    public int getBlockOffset() {
        return blockOffset;
    }

    public int getBlockIndex() {
        return blockIndex;
    }
}
