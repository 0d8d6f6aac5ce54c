package app.cache.bitmap;

import app.gba.editor.core.rom.RomAccessor;

/**
 * A world map section fix: when the player's map name (index) and map number (value) match, the
 * world map position becomes (x, y). A value of -1 matches the map name alone.
 */
public class Rect2 {
    public int index;
    public int value;
    public int x;
    public int y;

    public Rect2(int index, int value, int x, int y) {
        this.index = index;
        this.value = value;
        this.x = x;
        this.y = y;
    }

    /**
     * Writes the fix as its 4 bytes in the ROM table at offset: map name, map number (-1 as 0xFF),
     * x, y.
     */
    public void setBytes(RomAccessor rom, int offset) {
        rom.writeByte(offset, index);
        rom.writeByte(offset + 1, value);
        rom.writeByte(offset + 2, x);
        rom.writeByte(offset + 3, y);
    }
}
