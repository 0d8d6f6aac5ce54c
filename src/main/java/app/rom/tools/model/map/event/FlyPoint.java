package app.rom.tools.model.map.event;

import app.gba.editor.core.rom.RomAccessor;

/**
 * A fly destination of a map, kept at its own offset in the fly table: bank, map, x, y.
 */
public class FlyPoint {
    public final int offset;
    public int bank, map;
    public int x, y;

    public FlyPoint(int offset, int bank, int map, int x, int y) {
        this.offset = offset;
        this.bank = bank;
        this.map = map;
        this.x = x;
        this.y = y;
    }

    public FlyPoint(RomAccessor rom, int offset) {
        this(offset, rom.readUnsignedByte(offset), rom.readUnsignedByte(offset + 1),
                rom.readShort(offset + 2), rom.readShort(offset + 4));
    }

    public int getOffset() { return offset; }
    public int getBank() { return bank; }
    public int getMap() { return map; }
    public int getX() { return x; }
    public int getY() { return y; }
    /** The map's group and number, as the fly-point editor names them. */
    public int getGroup() { return bank; }
    public int getNumber() { return map; }
    public int getGroupId() { return bank; }
}
