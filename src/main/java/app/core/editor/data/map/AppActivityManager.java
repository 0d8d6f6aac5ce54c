package app.core.editor.data.map;

import app.gba.editor.core.rom.RomAccessor;

/**
 * One gRegionMapEntries entry (8 bytes): the section's x/y tile and width/height on the region map,
 * then the pointer to its name.
 */
public class AppActivityManager {
    public final int offset;
    public int x;
    public int y;
    public int width;
    public int height;
    public int namePointer;

    public AppActivityManager(RomAccessor rom, int offset) {
        this.offset = offset;
        x = rom.readUnsignedByte(offset);
        y = rom.readUnsignedByte(offset + 1);
        width = rom.readUnsignedByte(offset + 2);
        height = rom.readUnsignedByte(offset + 3);
        namePointer = rom.readIntPointer(offset + 4);
    }

    /** A copy of from, for an entry that is changed before it is written back. */
    public AppActivityManager(AppActivityManager from) {
        this.offset = from.offset;
        x = from.x;
        y = from.y;
        width = from.width;
        height = from.height;
        namePointer = from.namePointer;
    }
}
