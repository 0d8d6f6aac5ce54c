package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerex.tools.activity.PokeAttackActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Move data (技能数据): a move's record and its description saved from the screen. */
@RunWith(RobolectricTestRunner.class)
public class MoveScreenTest {
    /** The record of move 1 (records are 12 bytes; the list starts at move 1). */
    private static final int MOVE_1 = TestRom.BATTLE_MOVES + 12;
    private static final byte[] RECORD = {0, 40, 0, 100, 35, 0, 0, 0, 0x33, 0, 0, 0};
    private static final int DESCRIPTION = 0x940000;

    /**
     * Moves 1 to 5 named; move 1: a plain record and, through the first description pointer,
     * the text "HIT".
     */
    private PokeAttackActivity open() throws Exception {
        java.io.File rom = TestRom.write(r -> {
            TestRom.seedTables(r);
            TestRom.seedMoveNames(r, "NONE", "POUND", "KICK", "SLAP", "CHOP", "BITE");
            System.arraycopy(RECORD, 0, r, MOVE_1, RECORD.length);
            TestRom.putPointer(r, TestRom.MOVE_DESCRIPTIONS, DESCRIPTION);
            byte[] text = TestRom.text("HIT");
            System.arraycopy(text, 0, r, DESCRIPTION, text.length);
        });
        PokeAttackActivity screen = TestRom.openTool(TestRom.openInMain(rom), "技能数据",
            PokeAttackActivity.class);
        // The list fills on a background thread; move 0 is shown after that, on the main thread.
        TestRom.await(() -> !screen.itemList.isEmpty() && screen.nameEdit.length() > 0,
            "the move list and move 0");
        return screen;
    }

    private static void save(PokeAttackActivity screen, String what) throws Exception {
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), what);
    }

    @Test
    public void savedMoveKeepsItsRecordWithTheEditedPp() throws Exception {
        PokeAttackActivity screen = open();
        assertEquals("HIT", screen.nameEdit.getText().toString());
        screen.ppEdit.setText("20");
        save(screen, "the move save");
        byte[] expected = RECORD.clone();
        expected[4] = 20;
        assertArrayEquals(expected, Arrays.copyOfRange(TestRom.saved(), MOVE_1, MOVE_1 + 12));
    }

    @Test
    public void targetOneStaysOneAfterAReload() throws Exception {
        PokeAttackActivity screen = open();
        screen.typeSpinner.setSelection(1);
        save(screen, "the target save");
        TestRom.clickMenu(screen, "刷新");
        screen.ppEdit.setText("20");
        save(screen, "the PP save");
        assertEquals(1, TestRom.saved()[MOVE_1 + 6]);
    }

    @Test
    public void aLongerDescriptionMovesToFreeSpace() throws Exception {
        PokeAttackActivity screen = open();
        screen.nameEdit.setText("HITS HARD");
        save(screen, "the description save");
        byte[] rom = TestRom.saved();
        int at = TestRom.pointerAt(rom, TestRom.MOVE_DESCRIPTIONS);
        assertTrue("moved to 0x" + Integer.toHexString(at), at > 0 && at != DESCRIPTION);
        byte[] text = TestRom.text("HITS HARD");
        assertArrayEquals(text, Arrays.copyOfRange(rom, at, at + text.length));
        assertEquals((byte) 0xFF, rom[DESCRIPTION]);
    }
}
