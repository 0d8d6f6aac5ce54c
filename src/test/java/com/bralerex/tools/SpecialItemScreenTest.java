package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerex.tools.activity.ActivityAddSpecialItem;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Special items (特殊道具): the slot the item goes to, an item added with its routine (a stand-in
 * patch template of the assets, README), icon and note, and the saves this build refuses: the
 * cloak's hooks are assembled code the build lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialItemScreenTest {
    /**
     * Items 1 to 3 (index at +14); item 2's name is "??" (0xAC 0xAC), the mark of a free slot.
     * The tool list opens this tool once the item icon table pointer is there (seedTables).
     */
    private static ActivityAddSpecialItem open() throws Exception {
        File rom = TestRom.write(r -> {
            TestRom.seedTables(r);
            for (int i = 1; i <= 3; i++) {
                int at = TestRom.ITEMS + i * 44;
                r[at] = (byte) 0xBB;
                r[at + 1] = (byte) 0xFF;
                r[at + 14] = (byte) i;
                r[at + 15] = 0;
            }
            r[TestRom.ITEMS + 88] = (byte) 0xAC;
            r[TestRom.ITEMS + 89] = (byte) 0xAC;
            r[TestRom.ITEMS + 90] = (byte) 0xFF;
        });
        ActivityAddSpecialItem screen = TestRom.openTool(TestRom.openInMain(rom), "特殊道具",
            ActivityAddSpecialItem.class);
        // The slot is chosen on a worker and selected on the main thread. (The spinner's text is
        // not waited on: a name still loading for the first row may be shown over it.)
        TestRom.await(() -> screen.currentSlot != null
            && screen.slotSpinner.getSelectedItemPosition() == 1, "the free slot");
        return screen;
    }

    private static void save(ActivityAddSpecialItem screen) {
        TestRom.clearToast();
        screen.findViewById(R.id.btn_add_bag_save).performClick();
    }

    @Test
    public void theFirstFreeSlotIsTakenForTheItem() throws Exception {
        ActivityAddSpecialItem screen = open();
        assertEquals(2, screen.currentSlot.start);
        assertEquals(TestRom.ITEMS + 88, screen.currentSlot.end);
        assertEquals(TestRom.ITEM_ICONS + 16, screen.currentSlot.offset);
    }

    /** The range is hex and may name no item past the list (3 items here). */
    @Test
    public void aLotteryWithoutAPrizeRangeIsRefused() throws Exception {
        ActivityAddSpecialItem screen = open();
        byte[] before = TestRom.saved();
        screen.typeSpinner.setSelection(3);
        TestRom.idle();
        for (String range : new String[] {"", "4-A"}) {
            screen.rangeEditText.setText(range);
            save(screen);
            TestRom.idle();
            assertEquals(range, "奖品范围填写有误", TestRom.lastToast());
        }
        assertArrayEquals(before, TestRom.saved());
    }

    /** The cloak's hooks come from assembled code the build does not have: nothing is written. */
    @Test
    public void anItemWhoseCodeCannotBeBuiltIsNotSaved() throws Exception {
        ActivityAddSpecialItem screen = open();
        byte[] before = TestRom.saved();
        save(screen);
        TestRom.await(() -> "保存失败".equals(TestRom.lastToast()), "the refused save");
        assertEquals("", screen.categoryLabel.getText().toString());
        assertArrayEquals(before, TestRom.saved());
    }

    /**
     * The healing pod (治疗仓) goes to the free slot: its routine (patch/zlc.bin), icon, palette
     * and note in free space, each reached through a GBA pointer, as the game reads them.
     */
    @Test
    public void aHealingPodIsWrittenWithPointersToItsRoutineIconAndNote() throws Exception {
        ActivityAddSpecialItem screen = open();
        screen.typeSpinner.setSelection(1);
        TestRom.idle();
        screen.nameEdit.setText("POD");
        screen.noteEdit.setText("HEAL");
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved item");
        byte[] rom = TestRom.saved();
        int record = TestRom.ITEMS + 88;
        assertArrayEquals(TestRom.text("POD"), Arrays.copyOfRange(rom, record, record + 4));
        int routine = TestRom.pointerAt(rom, record + 28) - 1;
        assertTrue("routine at 0x" + Integer.toHexString(routine), routine > 0);
        assertArrayEquals(new byte[] {0x70, 0x47}, Arrays.copyOfRange(rom, routine, routine + 2));
        int note = TestRom.pointerAt(rom, record + 20);
        assertArrayEquals(TestRom.text("HEAL"), Arrays.copyOfRange(rom, note, note + 5));
        int icon = TestRom.pointerAt(rom, TestRom.ITEM_ICONS + 16);
        int palette = TestRom.pointerAt(rom, TestRom.ITEM_ICONS + 20);
        assertTrue(icon > routine && palette > icon && note > palette);
        assertEquals(0x10, rom[icon]);
        assertEquals(0x10, rom[palette]);
    }
}
