package app.rom.core.patch;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

/**
 * A jump written over the start of a Thumb function, so that every call to it runs the code at
 * target instead: ldr r3, =target; bx r3. r3 is free at a function's entry, and the target returns
 * straight to the original caller through lr.
 */
public class PatchEntry {

    public int address;
    public int target;

    public static PatchEntry getEntry() {
        return new PatchEntry();
    }

    /**
     * address is the file offset of the function to replace; target the file offset of the new
     * code with the Thumb bit (+1).
     */
    public void setOffset(int address, int target) {
        this.address = address;
        this.target = target;
    }

    /**
     * The literal must be word aligned: at address + 4 when the function starts on a word,
     * otherwise at address + 6 after a padding half-word.
     */
    public byte[] toBytes() {
        byte[] data;
        if (address % 4 == 0) {
            data = new byte[]{0x00, 0x4B, 0x18, 0x47, 0, 0, 0, 0};
        } else {
            data = new byte[]{0x01, 0x4B, 0x18, 0x47, 0x00, 0x00, 0, 0, 0, 0};
        }
        ByteUtils.writeIntChecked(data, data.length - 4, target);
        return data;
    }

    public void applyTo(RomAccessor rom) {
        rom.writeAt(address, toBytes());
    }

    /**
     * Field-use routine of an item: keeps r0 (the task id) and calls the function whose pointer
     * the caller writes at 0x40, then returns.
     *   0x00 push {r4, lr}
     *   0x02 ldr r1, [pc, #0x3C]   ; the word at 0x40
     *   0x04 bl 0x10
     *   0x08 pop {r4}
     *   0x0A pop {r0}
     *   0x0C bx r0
     *   0x10 bx r1
     */
    public static byte[] getItemHook() {
        byte[] data = new byte[0x44];
        byte[] code = {
                0x10, (byte) 0xB5,
                0x0F, 0x49,
                0x00, (byte) 0xF0, 0x04, (byte) 0xF8,
                0x10, (byte) 0xBC,
                0x01, (byte) 0xBC,
                0x00, 0x47,
                0x00, 0x00,
                0x08, 0x47
        };
        System.arraycopy(code, 0, data, 0, code.length);
        return data;
    }
}
