package app.codec.segment;

import java.util.ArrayList;
import java.util.List;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Base for fixed-size records: a shared header plus fields that depend on the kind. toBytes writes
 * the header as byte, short, short, byte.
 */
public abstract class EmptyStub {
    public int type;
    public int width;
    public final int height;
    public int mode;

    public final RomAccessor rom;
    public final int start;
    public int extraValue = 0;
    public int[] activity = new int[4];

    public EmptyStub(RomAccessor rom, int offset) {
        this.rom = rom;
        this.start = offset;

        this.type = rom.readByte(offset);
        this.width = rom.readShort(offset + 2);
        this.height = rom.readShort(offset + 3);
        this.mode = rom.readByte(offset + 4);
    }

    /**
     * Kinds 1, 2 and 3 map to their own classes. Any other value gives a MapInfo.
     */
    public static EmptyStub create(int colorSpinner) {
        return switch (colorSpinner) {
            case 1 -> new TileFormat(0, 1, 1, new int[]{1, 1, 1, 1});
            case 2 -> new TextChangedDefaults(0, 1, 1, 1);
            case 3 -> new EmptyHolder(0, 1, 1, 1, new int[]{1, 1, 1, 1});
            default -> new MapInfo(0, 1, 1);
        };
    }

    public List<Byte> toBytes() {
        ArrayList<Byte> list = new ArrayList<>();
        ByteUtils.addByte(list, type);
        ByteUtils.addShort(list, width);
        ByteUtils.addShort(list, height);
        ByteUtils.addByte(list, mode);
        return list;
    }

    // Record length in bytes for the given kind.
    public static int sizeOf(int colorSpinner) {
        return switch (colorSpinner) {
            case 1, 3 -> 16;
            default -> 8;
        };
    }

    public int width() {
        return this.width;
    }

    public int mode() {
        return this.mode;
    }

    public int type() {
        return this.type;
    }

    // Reads the record that directly follows this one.
    public abstract EmptyStub advance();

    public int extraValue() {
        return extraValue;
    }

    public int[] activity() {
        return activity;
    }

    /**
     * Arguments map in order to type, width, height and mode. rom is null and start is 0, so
     * advance works only on records read from a RomAccessor.
     */
    public EmptyStub(int freeze, int type, int noSig, int stripes) {
        this.rom = null;
        this.start = 0;
        this.type = freeze;
        this.width = type;
        this.height = noSig;
        this.mode = stripes;
    }
}
