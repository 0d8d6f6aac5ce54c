package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.bralerex.tools.activity.ActivityGMaxLv;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level-cap screen (等级上限): the 100..255 input rule, and a cap applied to FireRed with the
 * stand-in patch templates of the assets (patch/*.bin, README), and to Emerald with lv250.ips.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelCapTest {
    /** FireRed 1.0's DrawLevelUpWindowPg2 (RomMapping). */
    private static final int LEVEL_UP_WINDOW = 0x11E93C;

    /** The instruction the hook's jump replaces is mov r0, #1 (01 20). */
    private ActivityGMaxLv open() throws Exception {
        File rom = TestRom.write(r -> {
            r[LEVEL_UP_WINDOW + 122] = 0x01;
            r[LEVEL_UP_WINDOW + 123] = 0x20;
        });
        return TestRom.openTool(TestRom.openInMain(rom), "等级上限", ActivityGMaxLv.class);
    }

    private static void enter(ActivityGMaxLv screen, String cap) {
        ((EditText) screen.findViewById(R.id.edit_lv)).setText(cap);
        screen.findViewById(R.id.button_lv).performClick();
    }

    @Test
    public void capsOutside100To255AreRefused() throws Exception {
        ActivityGMaxLv screen = open();
        File file = app.gba.core.assets.io.Layer.getTestRomFile();
        long before = file.lastModified();
        for (String cap : new String[] {"99", "256", ""}) {
            TestRom.clearToast();
            enter(screen, cap);
            TestRom.idle();
            assertEquals(cap, "最高等级必须在100-255之间", TestRom.lastToast());
            assertFalse(cap, screen.saved);
        }
        assertEquals(before, file.lastModified());
    }

    /**
     * The new cap goes where the level checks read it, and DrawLevelUpWindowPg2 jumps through a
     * GBA pointer to its hook in free space, which keeps the instruction the jump replaced.
     */
    @Test
    public void aCapOf120IsWrittenWithTheLevelUpWindowHook() throws Exception {
        ActivityGMaxLv screen = open();
        TestRom.clearToast();
        enter(screen, "120");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved cap");
        byte[] rom = TestRom.saved();
        for (int at : screen.rom.getSession().getCapAddresses()) {
            assertEquals(120, rom[at] & 0xFF);
        }
        int window = LEVEL_UP_WINDOW + 120;
        assertArrayEquals(new byte[] {0, 0x4A, 0x10, 0x47}, Arrays.copyOfRange(rom, window, window + 4));
        int hook = TestRom.pointerAt(rom, window + 4) - 1;
        assertTrue("hook at 0x" + Integer.toHexString(hook), hook > 0);
        assertArrayEquals(new byte[] {0x70, 0x47}, Arrays.copyOfRange(rom, hook, hook + 2));
        assertArrayEquals(new byte[] {0x01, 0x20}, Arrays.copyOfRange(rom, hook + 32, hook + 34));
    }

    /**
     * On Emerald the screen applies lv250.ips with the cap and the free space set in it: its first
     * record (at 0xFFFE74) holds the cap at 0 and 6 and the cap minus one at 75, its second is
     * the routine, written at the free space the screen names, whose last byte is the cap.
     */
    @Test
    public void onEmeraldTheCappedPatchIsApplied() throws Exception {
        File file = TestRom.write(r -> TestRom.putInt(r, GemCoverTitleTest.BPEE_PROBE, 135250321));
        ActivityGMaxLv screen = TestRom.openTool(TestRom.openInMain(file), "等级上限", ActivityGMaxLv.class);
        TestRom.clearToast();
        enter(screen, "120");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved cap");
        byte[] rom = TestRom.saved();
        assertEquals(120, rom[0xFFFE74] & 0xFF);
        assertEquals(120, rom[0xFFFE74 + 6] & 0xFF);
        assertEquals(119, rom[0xFFFE74 + 75] & 0xFF);
        String shown = ((android.widget.TextView) screen.findViewById(R.id.text_ppCap)).getText().toString();
        int routine = Integer.parseInt(shown.substring(shown.indexOf("空位地址：") + 5), 16);
        assertArrayEquals(new byte[] {0x70, 0x47}, Arrays.copyOfRange(rom, routine, routine + 2));
        assertEquals(120, rom[routine + 492] & 0xFF);
    }
}
