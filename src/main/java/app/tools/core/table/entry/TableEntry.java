package app.tools.core.table.entry;

/**
 * One entry of a ROM table: where it is and the value read there.
 */
public class TableEntry {
    public final int offset;
    public int value;

    public TableEntry(int offset, int value) {
        this.offset = offset;
        this.value = value;
    }
}
