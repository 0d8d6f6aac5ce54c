package app.cache.entries.types;

import java.util.UUID;

import app.editor.core.cache.entries.types.BaseListAdapter;
import app.gba.editor.core.rom.RomAccessor;

/**
 * An 8-byte warp record of a map's events table: x, y, elevation, warp id, map, bank. It is the
 * entry the warp panel (WarpItemHolder) edits: x and y are low and high, the map is mapNum and the
 * bank mapGroup, so what the panel sets is what the save writes.
 */
public class WarpEvent extends BaseListAdapter {

    public WarpEvent() {
        super(UUID.randomUUID().hashCode());
    }

    public WarpEvent(RomAccessor rom, int address) {
        super(address);
        low = rom.readShort(address);
        high = rom.readShort(address + 2);
        elevation = rom.readUnsignedByte(address + 4);
        warpId = rom.readUnsignedByte(address + 5);
        mapNum = rom.readUnsignedByte(address + 6);
        mapGroup = rom.readUnsignedByte(address + 7);
    }

    public int getX() { return low; }
    public int getY() { return high; }
    public int getMap() { return mapNum; }
    public int getBank() { return mapGroup; }
}
