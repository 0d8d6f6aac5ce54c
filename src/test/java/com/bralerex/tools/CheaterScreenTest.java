package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.bralerex.tools.activity.CheaterMakeActivity;
import com.bralerex.tools.widget.NumberEditText;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 内置修改器 (the main screen's 修改器 button): the screen that builds the in-game cheat menu into the ROM. Its code and the table of
 * where to relocate it come from an asset (inner_cheater.bin, a stand-in, README); what it is set
 * up from: the item names, and the item the player's PC starts with, which the "replace an item"
 * mode shows and writes back.
 */
@RunWith(RobolectricTestRunner.class)
public class CheaterScreenTest {
    /** Where the FireRed 1.0 NewGameInitPCItems reads its list (pointer at 0xEB658 + 80). */
    static final int PC_ITEMS = 0x850000;
    /**
     * The start menu's items (pointer at 0x6EF9C); the 退出 item's routine is at EXIT (its
     * pointer carries the Thumb bit).
     */
    static final int MENU = 0x860000, EXIT = 0x861000;

    /**
     * Items 1 to 3 named A, B, C (the list ends where an entry's index at +14 stops matching);
     * the PC starts with 5 of item 2.
     */
    static File rom() throws Exception {
        return TestRom.write(rom -> {
            TestRom.seedTables(rom);
            String[] names = {"A", "B", "C"};
            for (int i = 1; i <= 3; i++) {
                byte[] name = TestRom.text(names[i - 1]);
                System.arraycopy(name, 0, rom, TestRom.ITEMS + i * 44, name.length);
                rom[TestRom.ITEMS + i * 44 + 14] = (byte) i;
                rom[TestRom.ITEMS + i * 44 + 15] = 0;
            }
            TestRom.putPointer(rom, 0xEB658 + 80, PC_ITEMS);
            rom[PC_ITEMS] = 2;
            rom[PC_ITEMS + 1] = 0;
            rom[PC_ITEMS + 2] = 5;
            rom[PC_ITEMS + 3] = 0;
            TestRom.putPointer(rom, 0x6EF9C, MENU);
            TestRom.putPointer(rom, MENU + 52, EXIT + 1);
        });
    }

    static CheaterMakeActivity open() throws Exception {
        CheaterMakeActivity screen =
            TestRom.openTool(TestRom.openInMain(rom()), "修改器", CheaterMakeActivity.class);
        NumberEditText count = screen.levelEdit;
        TestRom.await(() -> count.getIntValue() == 5, "the PC item count");
        return screen;
    }

    @Test
    public void showsThePcStartingItemAndCount() throws Exception {
        CheaterMakeActivity screen = open();
        assertEquals(3, screen.itemList.size());
        assertEquals(1, screen.skillSpinner.getSelectedItemPosition());
        assertEquals("002 B", screen.skillSpinner.getSelectedItemString());
        assertEquals("002 B", screen.itemSpinner.getSelectedItemString());
        assertEquals(5, screen.levelEdit.getIntValue());
    }

    /** The item options show only in the "replace an item" mode. */
    @Test
    public void itemOptionsShowOnlyForTheItemMode() throws Exception {
        CheaterMakeActivity screen = open();
        View options = screen.findViewById(R.id.mode_option_panel);
        assertEquals(View.GONE, options.getVisibility());
        screen.modeSpinner.setSelection(1);
        TestRom.idle();
        assertEquals(View.VISIBLE, options.getVisibility());
        screen.modeSpinner.setSelection(0);
        TestRom.idle();
        assertEquals(View.GONE, options.getVisibility());
    }

    /**
     * Built into the ROM in the 退出 mode: the cheat code in free space, its pointers moved to
     * where it lies, the start menu's 退出 item naming its text and jumping to its entry (from
     * the routine's first byte), and the hook in PlayerNotOnBikeMoving (FireRed 0x5B9D4) calling
     * its Chuan routine. A second build in the same visit writes the same.
     */
    @Test
    public void theExitModeBuildsTheCheatCodeIntoTheRom() throws Exception {
        CheaterMakeActivity screen = open();
        for (int build = 1; build <= 2; build++) {
            TestRom.clearToast();
            screen.findViewById(R.id.gba_button).performClick();
            TestRom.await(() -> "gba文件保存成功".equals(TestRom.lastToast()), "build " + build);
            checkBuilt(TestRom.saved());
        }
    }

    private static void checkBuilt(byte[] rom) {
        int code = TestRom.pointerAt(rom, MENU + 48) - 0x24;
        assertTrue("code at 0x" + Integer.toHexString(code), code > 0);
        assertArrayEquals(new byte[] {0x70, 0x47}, Arrays.copyOfRange(rom, code, code + 2));
        assertEquals(code + 0x24, TestRom.pointerAt(rom, code + 0x18));
        assertArrayEquals(new byte[] {0x00, 0x4B, 0x18, 0x47}, Arrays.copyOfRange(rom, EXIT, EXIT + 4));
        assertEquals(code + 1, TestRom.pointerAt(rom, EXIT + 4));
        int hook = 0x5B9D4 + 11;
        assertArrayEquals(new byte[] {0x1C, 0x00, 0x49, 0x08, 0x47}, Arrays.copyOfRange(rom, hook, hook + 5));
        assertEquals(code + 0x1C + 1, TestRom.pointerAt(rom, hook + 5));
    }
}
