package app.cache.entries.types;

import app.gba.editor.core.rom.RomAccessor;

/**
 * An 8-byte warp record of a map's events table: x, y, elevation, warp id, map, bank.
 */
public class WarpEvent {
    public int x, y;
    public int elevation, warpId;
    public int map, bank;

    public WarpEvent() {
    }

    public WarpEvent(RomAccessor rom, int address) {
        x = rom.readShort(address);
        y = rom.readShort(address + 2);
        elevation = rom.readUnsignedByte(address + 4);
        warpId = rom.readUnsignedByte(address + 5);
        map = rom.readUnsignedByte(address + 6);
        bank = rom.readUnsignedByte(address + 7);
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getElevation() { return elevation; }
    public int getWarpId() { return warpId; }
    public int getMap() { return map; }
    public int getBank() { return bank; }
}
