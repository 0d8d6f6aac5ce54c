package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralerex.tools.activity.ActivityAddSpecialItem;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Special items (特殊道具): the slot the item goes to, and the saves this build refuses. Adding an
 * item needs its machine code (the patch templates of the assets, README, and the screen's
 * assembled hooks), which the build lacks, so no save gets as far as writing one.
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
}
