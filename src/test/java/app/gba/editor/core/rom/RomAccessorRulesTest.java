package app.gba.editor.core.rom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.rom.error.InsufficientSpaceException;
import app.tools.core.settings.AppContext;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ROM accessor's rules: GBA pointers (0x08000000 + offset) and the free-space search. */
@RunWith(RobolectricTestRunner.class)
public class RomAccessorRulesTest {

    private byte[] bytes;
    private RomAccessor rom;

    @Before
    public void openRom() {
        AppContext.getInstance().init();
        bytes = new byte[0x4000];
        Arrays.fill(bytes, (byte) 0x11);
        rom = RomAccessor.create();
        rom.holder.setBytes(bytes);
    }

    /**
     * A pointer is the offset plus 0x08000000, stored little-endian; reading takes the flag off.
     * A word without 0x08/0x09 in its top byte, or pointing past the ROM, reads as 0 (no pointer),
     * and a null offset stays 0. Repointing rewrites every word-aligned pointer to the old offset.
     */
    @Test
    public void pointersAreTheOffsetPlusTheRomBase() {
        rom.writePointer(0x100, 0x2345);
        assertArrayEquals(new byte[]{0x45, 0x23, 0x00, 0x08}, rom.readBytes(0x100, 4));
        assertEquals(0x2345, rom.readIntPointer(0x100));

        rom.writeIntLE(0x104, 0x07002345);
        assertEquals(0, rom.readIntPointer(0x104));
        rom.writeIntLE(0x108, 0x08004000);
        assertEquals("past the end of the ROM", 0, rom.readIntPointer(0x108));
        rom.writePointer(0x10C, 0);
        assertEquals(0, rom.readInt(0x10C));

        assertTrue(RomAccessor.isRomPointer(0x08000000));
        assertTrue(RomAccessor.isRomPointer(0x09FFFFFF));
        assertFalse(RomAccessor.isRomPointer(0x0A000000));
        assertFalse(RomAccessor.isRomPointer(0x07FFFFFF));
        assertEquals(0x1ABCDEF, RomAccessor.toAddress(0x09ABCDEF));
        assertEquals(0x09000000, RomAccessor.setFlag(0x1000000));

        rom.writePointer(0x200, 0x2345);
        rom.writeIntLE(0x211, 0x08002345);   // not word-aligned: not a pointer
        assertEquals(2, rom.repoint(0x2345, 0x3000));
        assertEquals(0x3000, rom.readIntPointer(0x100));
        assertEquals(0x3000, rom.readIntPointer(0x200));
        assertEquals(0x08002345, rom.readInt(0x211));
    }

    /**
     * Free space is a run of the fill byte (at least 768 bytes) at a word-aligned offset that
     * follows a fill byte; an unaligned start is rounded up. A run cut short by the end of the
     * range is not enough space and throws. findRun takes 0xFF space before 0x00 and looks before
     * the start only when nothing fits after it; findFirstWord prefers 0x00.
     */
    @Test
    public void freeSpaceIsAWordAlignedRunInsideTheRange() throws Exception {
        Arrays.fill(bytes, 0x400, 0x800, (byte) 0x00);
        Arrays.fill(bytes, 0x2000, 0x2400, (byte) 0xFF);

        assertEquals(0x404, rom.searchFreeSpace(100, 0x401, 0x4000, 0x00));
        assertEquals(0x2004, rom.searchFreeSpace(768, 0, -1, 0xFF));
        try {
            rom.searchFreeSpace(100, 0x404, 0x600, 0x00);
            fail("0x404-0x600 holds fewer than 768 free bytes");
        } catch (InsufficientSpaceException expected) {
            // the "not enough space" path
        }
        assertEquals(-1, rom.safeFindFree(0x500, 0, 0xFF, -1));

        assertEquals(0x2004, rom.findRun(100, 0x3000));
        assertEquals(0x404, rom.findFirstWord(100, 0x3000));
        assertEquals(0x2004, rom.findRun(100, 0x100));
    }
}
