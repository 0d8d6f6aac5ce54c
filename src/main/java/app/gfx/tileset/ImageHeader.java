package app.gfx.tileset;

import app.gba.editor.core.rom.RomAccessor;

/**
 * Header of an overworld sprite's graphics (0x24 bytes, the same record TileBank reads): tags at
 * 0x00 and 0x02, width and height at 0x08 and 0x0A, the image table pointer at 0x1C. Headers are
 * indexed by their offset (id), by palette tag (group) and by image table (type).
 */
public class ImageHeader {

    public final int offset;
    /**
     * The header's own offset, unique per header.
     */
    public final int id;
    /**
     * Palette tag; headers sharing a palette form one group.
     */
    public final int group;
    /**
     * Offset of the image table (8 bytes per frame); headers sharing a table share a type.
     */
    public final int type;
    public final int tileTag;
    public final int width;
    public final int height;
    /**
     * Frames in the image table and the length of the sequence; -1 until they are counted.
     */
    public int size = -1;
    public int length = -1;

    public ImageHeader(RomAccessor rom, int offset) {
        this.offset = offset;
        this.id = offset;
        this.tileTag = rom.readShortValue(offset);
        this.group = rom.readShortValue(offset + 0x02);
        this.width = rom.readShortValue(offset + 0x08);
        this.height = rom.readShortValue(offset + 0x0A);
        this.type = rom.readIntPointer(offset + 0x1C);
    }

    /**
     * A header read from outside the ROM or with no image table, or a sprite without a size
     * (or larger than the GBA's 64x64), is not a header.
     */
    public boolean isValid() {
        return offset > 0 && type > 0
                && width > 0 && width <= 64 && height > 0 && height <= 64;
    }

    /**
     * Number of frames; negative while unknown.
     */
    public int getCount() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
