package app.rom.tools.model.map.event;

import app.gba.editor.core.rom.RomAccessor;

/**
 * A 12-byte sign record: x, y, elevation, kind and a 16-bit padding, then 4 bytes whose meaning
 * depends on the kind: a script pointer (0..4), a hidden item (5..7) or a secret base id (8).
 */
public class SignEvent {
    public int x, y;
    public int elevation, kind, padding;
    public int script;
    public int item, hiddenFlag, quantity;
    public boolean underfoot;
    public int secretBaseId;

    public SignEvent() {
    }

    public SignEvent(RomAccessor rom, int address, boolean fireRed) {
        x = rom.readShort(address);
        y = rom.readShort(address + 2);
        elevation = rom.readUnsignedByte(address + 4);
        kind = rom.readUnsignedByte(address + 5);
        padding = rom.readShortValue(address + 6);
        int data = address + 8;
        if (kind <= 4) {
            script = rom.readIntPointer(data);
        } else if (kind <= 7) {
            if (fireRed) {
                // item, flag, quantity and underfoot bit packed into one word
                int packed = rom.readInt(data);
                item = packed & 0xFFFF;
                hiddenFlag = packed >> 16 & 0xFF;
                quantity = packed >> 24 & 0x7F;
                underfoot = packed >>> 31 != 0;
            } else {
                item = rom.readShortValue(data);
                hiddenFlag = rom.readShortValue(data + 2);
            }
        } else if (kind == 8) {
            secretBaseId = rom.readUnsignedByte(data);
        }
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getElevation() { return elevation; }
    public int getKind() { return kind; }
    public int getPadding() { return padding; }
    public int getScript() { return script; }
    public int getItem() { return item; }
    public int getHiddenFlag() { return hiddenFlag; }
    public int getQuantity() { return quantity; }
    public boolean isUnderfoot() { return underfoot; }
    public int getSecretBaseId() { return secretBaseId; }
}
