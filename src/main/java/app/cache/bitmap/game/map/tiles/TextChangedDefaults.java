/*
 * Holds a table of 4-byte records. The ROM constructor reads a header at the given offset, then
 * follows the 32-bit pointer at offset + 4 to read count records. createDefaults builds an
 * in-memory table of all-ones records without touching the ROM.
 */
package app.cache.bitmap.game.map.tiles;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.gba.editor.core.rom.RomAccessor;

public class TextChangedDefaults {
    public int offset;
    public int entryOffset;
    public int flag;
    @NonNull
    public final List<EmptyStub> entries = new ArrayList<>();

    public TextChangedDefaults(RomAccessor romAccessor, int offset, int count) {
        this.offset = offset;
        flag = romAccessor.readUnsignedByte(offset);
        romAccessor.readUnsignedByte(offset + 1);
        romAccessor.readByte(offset + 2);
        int pos = romAccessor.readInt(offset + 4);
        this.entryOffset = pos;
        // Entries are stored back to back, 4 bytes each
        for (int i = 0; i < count; i++) {
            entries.add(new EmptyStub(romAccessor, pos));
            // With pointer P and count 5, records are read at P, P + 4, P + 8, P + 12 and P + 16.
            pos += 4;
        }
    }

    public TextChangedDefaults() {
        // Both offsets stay zero here, so a table built this way reports offset 0.
        this.flag = 1;
    }

    public static TextChangedDefaults createDefaults(int count) {
        TextChangedDefaults defaults = new TextChangedDefaults();
        // A count of zero or less leaves the list empty.
        for (int i = 0; i < count; i++) {
            EmptyStub emptyStub = EmptyStub.createDefault();
            defaults.entries.add(emptyStub);
        }
        return defaults;
    }

    public int getOffset() {
        return offset;
    }

    public int getEntryOffset() {
        return entryOffset;
    }
}
