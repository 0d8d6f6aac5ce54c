package app.rom.tools.model.map.event;

import java.util.UUID;

import app.cache.entries.types.MapEvent;
import app.gba.editor.core.rom.RomAccessor;

/**
 * A 12-byte sign record: x, y, elevation, kind and a 16-bit padding, then 4 bytes whose meaning
 * depends on the kind: a script pointer (0..4), a hidden item (5..7) or a secret base id (8). It is
 * the event the sign panel (MapEventViewHolder) edits: x and y are low and high, the item
 * itemNum, its flag hiddenItemId, quantity and underfoot bit itemQuantity and itemIsUnderfoot, so
 * what the panel sets is what the save writes.
 */
public class SignEvent extends MapEvent {
    public int padding;

    public SignEvent() {
        super(UUID.randomUUID().hashCode());
    }

    public SignEvent(RomAccessor rom, int address, boolean fireRed) {
        super(address);
        low = rom.readShort(address);
        high = rom.readShort(address + 2);
        elevation = rom.readUnsignedByte(address + 4);
        kind = rom.readUnsignedByte(address + 5);
        padding = rom.readShortValue(address + 6);
        int data = address + 8;
        if (kind <= 4) {
            scriptOffset = rom.readIntPointer(data);
        } else if (kind <= 7) {
            if (fireRed) {
                // item, flag, quantity and underfoot bit packed into one word
                int packed = rom.readInt(data);
                itemNum = packed & 0xFFFF;
                hiddenItemId = packed >> 16 & 0xFF;
                itemQuantity = packed >> 24 & 0x7F;
                itemIsUnderfoot = packed >>> 31;
            } else {
                itemNum = rom.readShortValue(data);
                hiddenItemId = rom.readShortValue(data + 2);
            }
        } else if (kind == 8) {
            secretBaseId = rom.readUnsignedByte(data);
        }
    }

    public int getX() { return low; }
    public int getY() { return high; }
    public int getPadding() { return padding; }
    public int getScript() { return scriptOffset; }
    public int getItem() { return itemNum; }
    public int getHiddenFlag() { return hiddenItemId; }
    public int getQuantity() { return itemQuantity; }
    public boolean isUnderfoot() { return isItemUnderfoot(); }
}
