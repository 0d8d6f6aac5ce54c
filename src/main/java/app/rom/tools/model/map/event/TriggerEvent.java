package app.rom.tools.model.map.event;

import java.util.UUID;

import app.cache.entries.types.TextChangedDefaults;
import app.gba.editor.core.rom.RomAccessor;

/**
 * A 16-byte trigger record: x, y, elevation, padding, variable, value, reserved, script pointer.
 * It is the entry the trigger panel (EventEditHolder) edits: x and y are low and high, the
 * padding is activity, the variable trigger, the value index and the reserved halfword flags, so
 * what the panel sets is what the save writes.
 */
public class TriggerEvent extends TextChangedDefaults {

    public TriggerEvent() {
        super(UUID.randomUUID().hashCode());
    }

    public TriggerEvent(RomAccessor rom, int address) {
        super(address);
        low = rom.readShort(address);
        high = rom.readShort(address + 2);
        elevation = rom.readUnsignedByte(address + 4);
        activity = rom.readUnsignedByte(address + 5);
        trigger = rom.readShortValue(address + 6);
        index = rom.readShortValue(address + 8);
        flags = rom.readShortValue(address + 10);
        scriptOffset = rom.readIntPointer(address + 12);
    }

    public int getX() { return low; }
    public int getY() { return high; }
    public int getPadding() { return activity; }
    public int getVariable() { return trigger; }
    public int getValue() { return index; }
    public int getReserved() { return flags; }
    public int getScript() { return scriptOffset; }
}
