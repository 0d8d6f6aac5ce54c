package app.tools.editor.patch.model;

import app.core.editor.data.map.AppActivityManager;
import app.gba.editor.core.rom.RomAccessor;

/**
 * One gRegionMapEntries entry (8 bytes) as the fly-point save moves and writes it back: x, y,
 * width, height, then the pointer to the section's name.
 */
public class RegionMapEntry extends AppActivityManager {

    public RegionMapEntry(RomAccessor rom, int offset) {
        super(rom, offset);
    }

    public RegionMapEntry(AppActivityManager from) {
        super(from);
    }

    /**
     * A copy of entry placed at x/y on the region map; size and name stay.
     */
    public static RegionMapEntry withPosition(AppActivityManager entry, int x, int y) {
        RegionMapEntry moved = new RegionMapEntry(entry);
        moved.x = x;
        moved.y = y;
        return moved;
    }

    public void writeTo(RomAccessor rom, int offset) {
        rom.writeByte(offset, x);
        rom.writeByte(offset + 1, y);
        rom.writeByte(offset + 2, width);
        rom.writeByte(offset + 3, height);
        rom.writePointer(offset + 4, namePointer);
    }
}
