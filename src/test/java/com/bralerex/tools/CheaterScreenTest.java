package com.bralerex.tools;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.bralerex.tools.activity.CheaterMakeActivity;
import com.bralerex.tools.widget.NumberEditText;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 内置修改器 (the main screen's 修改器 button): the screen that builds the in-game cheat menu into the ROM. Its code and the table of
 * where to relocate it come from an asset (inner_cheater.bin) that is not in the sources, so the
 * build itself can't run here; what it is set up from runs: the item names, and the item the
 * player's PC starts with, which the "replace an item" mode shows and writes back.
 */
@RunWith(RobolectricTestRunner.class)
public class CheaterScreenTest {
    /** Where the FireRed 1.0 NewGameInitPCItems reads its list (pointer at 0xEB658 + 80). */
    static final int PC_ITEMS = 0x850000;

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
}
