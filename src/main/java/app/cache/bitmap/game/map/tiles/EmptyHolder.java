/*
 * Reads a ROM header whose two leading unsigned bytes are taken at construction, while up to four
 * entry tables are read only when first asked for. getDefaults calls load and then picks a table
 * by index. load reads four 32-bit words after the header and builds a TextChangedDefaults for
 * each positive one, so any absent table stays null.
 */
package app.cache.bitmap.game.map.tiles;

import androidx.annotation.Nullable;

import app.gba.editor.core.rom.RomAccessor;

public class EmptyHolder {
    public final RomAccessor romAccessor;
    public final int offset;
    public boolean loaded = false;
    public TextChangedDefaults itemDefaults;
    public TextChangedDefaults activity;
    public TextChangedDefaults colorSpinner;
    public TextChangedDefaults tileDefaults;
    public final int primary;
    public final int secondary;

    public EmptyHolder(RomAccessor romAccessor, int offset) {
        this.romAccessor = romAccessor;
        this.offset = offset;
        this.primary = romAccessor.readUnsignedByte(offset);
        this.secondary = romAccessor.readUnsignedByte(offset + 1);
        romAccessor.readByte(offset + 2);
    }

    public int getOffset() {
        return offset;
    }

    @Nullable
    public TextChangedDefaults getDefaults(int param) {
        load();
        switch (param) {
            case 0:
                return itemDefaults;
            case 1:
                return activity;
            case 2:
                return colorSpinner;
            case 3:
                return tileDefaults;
            default:
                return null;
        }
    }

    public boolean isEmpty() {
        // A value of 255 in either header byte marks the holder as empty.
        return primary == 255 || this.secondary == 255;
    }

    // Reads the four tables lazily; a non-positive offset leaves the table unset
    public final void load() {
        if (loaded) return;
        // Set before any read, so a read that throws is not retried and later calls see whichever
        // tables were already built.
        loaded = true;
        int itemCount = romAccessor.readInt(offset + 4);
        if (itemCount > 0) {
            // The word read here is passed as the table's ROM offset and the constant as its entry
            // count: 12 here, then 5, 5 and 10 for the other tables.
            itemDefaults = new TextChangedDefaults(romAccessor, itemCount, 12);
        }
        int activityCount = romAccessor.readInt(offset + 8);
        if (activityCount > 0) {
            activity = new TextChangedDefaults(romAccessor, activityCount, 5);
        }
        int colorCount = romAccessor.readInt(offset + 12);
        if (colorCount > 0) {
            colorSpinner = new TextChangedDefaults(romAccessor, colorCount, 5);
        }
        int tileCount = romAccessor.readInt(offset + 16);
        if (tileCount > 0) {
            tileDefaults = new TextChangedDefaults(romAccessor, tileCount, 10);
        }
    }
}
