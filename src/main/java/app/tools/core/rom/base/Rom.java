package app.tools.core.rom.base;

import app.gba.editor.core.rom.RomAccessor;

/**
 * Conversions between GBA ROM pointers (0x08000000 and up) and file offsets.
 */
public class Rom {

    /**
     * The file offset of a ROM pointer: 0x08123456 gives 0x123456; offsets pass unchanged.
     */
    public static int toOffset(int pointer) {
        return RomAccessor.clearFlag(pointer);
    }

    /**
     * True for an address inside the 32 MB ROM window, 0x08000000 to 0x09FFFFFF.
     */
    public static boolean isPointer(int value) {
        return value >= 0x08000000 && value < 0x0A000000;
    }
}
