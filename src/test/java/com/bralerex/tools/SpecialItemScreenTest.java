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
 * Special items (特殊道具): the slot the item goes to, each kind of item added with its routine
 * (a stand-in patch template of the assets, README), icon and note, and the lottery range the
 * screen refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialItemScreenTest {
    /**
     * Items 1 to 3 (index at +14); item 2's name is "??" (0xAC 0xAC), the mark of a free slot.
     * The tool list opens this tool once the item icon table pointer is there (seedTables).
     */
    private static ActivityAddSpecialItem open() throws Exception {
        return open(r -> { });
    }

    /** As open(), with more of the image set by edit (after the items, before it is opened). */
    private static ActivityAddSpecialItem open(java.util.function.Consumer<byte[]> edit) throws Exception {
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
            edit.accept(r);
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

    /** The same lottery saved again (its range typed anew) leaves the ROM as it was. */
    @Test
    public void aLotterySavedAgainWritesNothing() throws Exception {
        ActivityAddSpecialItem screen = open();
        screen.typeSpinner.setSelection(3);
        TestRom.idle();
        screen.rangeEditText.setText("1-3");
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved lottery");
        byte[] before = TestRom.saved();
        screen.rangeEditText.setText("1-3");
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the second save");
        assertEquals("请勿重复保存", screen.categoryLabel.getText().toString());
        assertArrayEquals(before, TestRom.saved());
    }

    /** The bytes from at to at + n of rom. */
    private static byte[] at(byte[] rom, int at, int n) {
        return Arrays.copyOfRange(rom, at, at + n);
    }

    private static final byte[] BX_LR = {0x70, 0x47};

    /**
     * The cloak (隐身衣, patch/fr_ysy.bin) on FireRed: CheckForTrainersWantingBattle (0x81B30) and
     * CheckTrainer (0x81B84) jump from +2 (nop; ldr rX, [pc]; bx rX) through the word at +8 into
     * its routines at 256 and 0, and the item's field use is the one at 44.
     */
    @Test
    public void theCloakHooksTheTrainerChecks() throws Exception {
        ActivityAddSpecialItem screen = open();
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved cloak");
        byte[] rom = TestRom.saved();
        int patch = TestRom.pointerAt(rom, TestRom.ITEMS + 88 + 28) - 45;
        assertTrue("patch at 0x" + Integer.toHexString(patch), patch > 0);
        assertArrayEquals(BX_LR, at(rom, patch + 44, 2));
        assertArrayEquals(new byte[] {(byte) 0xC0, 0x46, 0x00, 0x48, 0x00, 0x47}, at(rom, 0x81B32, 6));
        assertEquals(patch + 257, TestRom.pointerAt(rom, 0x81B38));
        assertArrayEquals(BX_LR, at(rom, patch + 256, 2));
        assertArrayEquals(new byte[] {(byte) 0xC0, 0x46, 0x00, 0x49, 0x08, 0x47}, at(rom, 0x81B86, 6));
        assertEquals(patch + 1, TestRom.pointerAt(rom, 0x81B8C));
        assertArrayEquals(BX_LR, at(rom, patch, 2));
    }

    /**
     * On Emerald (its item icon table slot 0x1B0034; item 3 is free too): the cloak
     * (patch/em_ysy.bin) hooks CheckForTrainersWantingBattle (0xB3BE8) as on FireRed and
     * GetTrainerApproachDistance (0xB3DF0) at +12 (ldr r0, [pc]; bx r0; the word; nop), and the
     * laptop (笔记本电脑, patch/em_bjb.bin) goes to the next free slot with its routine.
     */
    @Test
    public void onEmeraldTheCloakAndTheLaptopAreWritten() throws Exception {
        ActivityAddSpecialItem screen = open(r -> {
            TestRom.putInt(r, GemCoverTitleTest.BPEE_PROBE, 135250321);
            TestRom.putPointer(r, 0x1B0034, TestRom.ITEM_ICONS);
            r[TestRom.ITEMS + 132] = (byte) 0xAC;
        });
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved cloak");
        byte[] rom = TestRom.saved();
        int patch = TestRom.pointerAt(rom, TestRom.ITEMS + 88 + 28) - 45;
        assertTrue("patch at 0x" + Integer.toHexString(patch), patch > 0);
        assertArrayEquals(BX_LR, at(rom, patch + 44, 2));
        assertArrayEquals(new byte[] {(byte) 0xC0, 0x46, 0x00, 0x48, 0x00, 0x47}, at(rom, 0xB3BEA, 6));
        assertEquals(patch + 257, TestRom.pointerAt(rom, 0xB3BF0));
        assertArrayEquals(BX_LR, at(rom, patch + 256, 2));
        assertArrayEquals(new byte[] {0x00, 0x48, 0x00, 0x47}, at(rom, 0xB3DFC, 4));
        assertEquals(patch + 1, TestRom.pointerAt(rom, 0xB3E00));
        assertArrayEquals(new byte[] {(byte) 0xC0, 0x46}, at(rom, 0xB3E04, 2));
        assertArrayEquals(BX_LR, at(rom, patch, 2));

        screen.typeSpinner.setSelection(2);
        TestRom.await(() -> screen.slotSpinner.getSelectedItemPosition() == 2, "the next free slot");
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved laptop");
        rom = TestRom.saved();
        int routine = TestRom.pointerAt(rom, TestRom.ITEMS + 132 + 28) - 1;
        assertTrue("routine at 0x" + Integer.toHexString(routine), routine > 0);
        assertArrayEquals(BX_LR, at(rom, routine, 2));
    }

    /**
     * The lottery (抽奖机): its main routine (patch/fr_cjj_main.bin), then its script, filled for
     * the prize range. Items 1, 3 and 5 of five leave two gaps, so the item script
     * (patch/fr_cjj.bin) gets a second condition block after its own, whose jump (at 0x122) leads
     * to 0xB0 of the script; the Pokémon script (patch/em_cjj.bin) for all of species 1 to 3 ends
     * its condition (0x12F) at once.
     */
    @Test
    public void aLotteryIsWrittenWithItsScript() throws Exception {
        ActivityAddSpecialItem screen = open(r -> {
            TestRom.seedSpecies(r);
            for (int i = 1; i <= 5; i++) {
                int at = TestRom.ITEMS + i * 44;
                if (i != 2) {
                    r[at] = (byte) 0xBB;
                    r[at + 1] = (byte) 0xFF;
                }
                r[at + 14] = (byte) i;
                r[at + 15] = 0;
            }
        });
        screen.typeSpinner.setSelection(3);
        TestRom.idle();
        screen.rangeEditText.setText("1,3,5");
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved item lottery");
        byte[] rom = TestRom.saved();
        int main = TestRom.pointerAt(rom, TestRom.ITEMS + 88 + 28) - 1;
        assertTrue("main routine at 0x" + Integer.toHexString(main), main > 0);
        assertArrayEquals(BX_LR, at(rom, main, 2));
        int script = main + 4;
        assertEquals(0x16, rom[script + 0x117]);
        assertEquals(script + 0xB0, TestRom.pointerAt(rom, script + 0x122));
        assertEquals(3, rom[script + 0x126]);

        screen.groupSpinner.setSelection(1);
        TestRom.idle();
        screen.rangeEditText.setText("1-3");
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved Pokémon lottery");
        rom = TestRom.saved();
        main = TestRom.pointerAt(rom, TestRom.ITEMS + 88 + 28) - 1;
        assertArrayEquals(BX_LR, at(rom, main, 2));
        script = main + 4;
        assertEquals(4, rom[script + 0x122]);
        assertEquals(1, rom[script + 0x127]);
        assertEquals(3, rom[script + 0x12F]);
    }

    /**
     * The healing pod (治疗仓) goes to the free slot: its routine (patch/zlc.bin), icon, palette
     * and note in free space, each reached through a GBA pointer, as the game reads them; the
     * note follows the whole palette.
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
        byte[] paletteData = app.core.tools.patch.SpecialItemData.getPaletteTwo();
        assertArrayEquals(paletteData, at(rom, palette, paletteData.length));
    }

    /**
     * A name of 14 letters fills the 14-byte name field: it is cut to 13 and its terminator, and
     * the item's index (2, at +14) after the field stays as it was written.
     */
    @Test
    public void aFullLengthNameKeepsTheItemIndex() throws Exception {
        ActivityAddSpecialItem screen = open();
        screen.nameEdit.setText("ABCDEFGHIJKLMN");
        save(screen);
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the saved cloak");
        byte[] rom = TestRom.saved();
        int record = TestRom.ITEMS + 88;
        assertArrayEquals(TestRom.text("ABCDEFGHIJKLM"), at(rom, record, 14));
        assertArrayEquals(new byte[] {2, 0}, at(rom, record + 14, 2));
    }
}
