package app.rom.tools.model.map.connection;

import app.gba.editor.core.rom.RomAccessor;

/**
 * A 12-byte map connection record: direction, flags, reserved halfword, offset int, bank, map,
 * padding halfword.
 */
public class MapConnection {
    public int direction;
    public int flags;
    public int reserved;
    public int offset;
    public int bank;
    public int map;
    public int padding;

    public MapConnection() {
    }

    public MapConnection(RomAccessor rom, int address) {
        direction = rom.readUnsignedByte(address);
        flags = rom.readUnsignedByte(address + 1);
        reserved = rom.readShortValue(address + 2);
        offset = rom.readInt(address + 4);
        bank = rom.readUnsignedByte(address + 8);
        map = rom.readUnsignedByte(address + 9);
        padding = rom.readShortValue(address + 10);
    }

    public int getDirection() {
        return direction;
    }

    public int getFlags() {
        return flags;
    }

    public int getReserved() {
        return reserved;
    }

    public int getOffset() {
        return offset;
    }

    public int getBank() {
        return bank;
    }

    public int getMap() {
        return map;
    }

    public int getPadding() {
        return padding;
    }
}
