package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerex.tools.activity.InitialThingActivity;
import app.editor.core.ui.initialitems.BlockPopup;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Initial settings (初始设置): the PC's starting items (电脑初始道具) saved and moved. */
@RunWith(RobolectricTestRunner.class)
public class InitialSettingsTest {
    /** FireRed 1.0 reads the PC item list through the pointer 80 bytes past NewGameInitPCItems. */
    private static final int PC_POINTER = 0xEB658 + 80;
    private static final int PC_ITEMS = 0x990000;
    /** Past the species and move tables, which seedMap points both at 0x900000. */
    private static final int ITEMS = 0x901000;

    /**
     * The tool list opens this tool once the map and the species and move tables are there
     * (seedMap); the item table (pointer at 0x1C8) holds items 1 and 2, whose names the PC page
     * shows, and the PC list one entry: item 1, one of it, then 0, 0.
     */
    private static InitialThingActivity open() throws Exception {
        java.io.File rom = TestRom.write(r -> {
            TestRom.seedMap(r);
            TestRom.putPointer(r, 0x1C8, ITEMS);
            for (int i = 1; i <= 2; i++) {
                r[ITEMS + i * 44 + 14] = (byte) i;
                r[ITEMS + i * 44 + 15] = 0;
            }
            TestRom.putPointer(r, PC_POINTER, PC_ITEMS);
            TestRom.putInt(r, PC_ITEMS, 0x00010001);
            TestRom.putInt(r, PC_ITEMS + 4, 0);
        });
        InitialThingActivity screen = TestRom.openTool(TestRom.openInMain(rom), "初始设置",
            InitialThingActivity.class);
        TestRom.await(() -> pcPage(screen) != null && pcPage(screen).adapter.getItems().size() == 1,
            "the PC item list");
        return screen;
    }

    private static BlockPopup pcPage(InitialThingActivity screen) {
        for (Object page : screen.fragments) {
            if (page instanceof BlockPopup && ((BlockPopup) page).adapter != null) {
                return (BlockPopup) page;
            }
        }
        return null;
    }

    @Test
    public void aLongerPcListMovesAndItsPointerFollows() throws Exception {
        InitialThingActivity screen = open();
        screen.viewPager.setCurrentItem(screen.fragments.indexOf(pcPage(screen)));
        TestRom.idle();
        pcPage(screen).getView().findViewById(R.id.delete_item).performClick();
        assertEquals(2, pcPage(screen).adapter.getItems().size());
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the initial settings save");
        byte[] rom = TestRom.saved();
        int at = TestRom.pointerAt(rom, PC_POINTER);
        assertTrue("moved to 0x" + Integer.toHexString(at), at > 0 && at != PC_ITEMS);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0},
            Arrays.copyOfRange(rom, at, at + 12));
        byte[] freed = new byte[8];
        Arrays.fill(freed, (byte) 0xFF);
        assertArrayEquals(freed, Arrays.copyOfRange(rom, PC_ITEMS, PC_ITEMS + 8));
    }
}
