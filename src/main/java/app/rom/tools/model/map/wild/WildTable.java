package app.rom.tools.model.map.wild;

import java.util.ArrayList;
import java.util.List;

import app.gba.editor.core.rom.RomAccessor;

/**
 * The 8-byte table of one encounter kind (rate, zero byte, zero halfword, slot pointer) and its
 * slots.
 */
public class WildTable {
    /**
     * Slots per kind id: land, water, rock smash, fishing.
     */
    public static final int[] SLOT_COUNTS = {12, 5, 5, 10};

    public final int offset;
    public final int id;
    public int rate;
    public int slotsOffset;
    public List<WildSlot> slots = new ArrayList<>();

    public WildTable(RomAccessor rom, int offset, int id) {
        this.offset = offset;
        this.id = id;
        rate = rom.readUnsignedByte(offset);
        slotsOffset = rom.readIntPointer(offset + 4);
        if (slotsOffset > 0) {
            for (int i = 0; i < SLOT_COUNTS[id]; i++) {
                int index = slotsOffset + i * 4;
                slots.add(new WildSlot(rom.readUnsignedByte(index), rom.readUnsignedByte(index + 1),
                        rom.readShortValue(index + 2)));
            }
        }
    }

    public int getOffset() {
        return offset;
    }

    public int getSlotsOffset() {
        return slotsOffset;
    }

    public int getRate() {
        return rate;
    }
}
