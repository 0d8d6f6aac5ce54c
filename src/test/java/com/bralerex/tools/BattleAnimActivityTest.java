package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import com.bralerex.tools.activity.BattleAnimActivity;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 技能动画: a move's battle-animation script, decoded into lines, its jumps followed; a move
 * renamed there (long press on the move list).
 */
@RunWith(RobolectricTestRunner.class)
public class BattleAnimActivityTest {

    /**
     * FireRed reads the animation table's address at 0x725D0 (table at 0x320000, move 1's script
     * at 0x321000) and the move names' at 0x148 (eight 13-byte names "ABC" at 0x200100; the app
     * measures the slot from the first six). Move 1:
     * setalpha 8, 10; jumprettrue to 0x321100; end (0x08). At 0x321100: 0x0F, which ends a block.
     */
    static File rom() throws Exception {
        return TestRom.write(rom -> {
            TestRom.putPointer(rom, 0x725D0, 0x320000);
            TestRom.putPointer(rom, 0x320000 + 4, 0x321000);
            byte[] script = {0x0C, 0x08, 0x0A, 0x21, 0x07, 0x01, 0x00, 0, 0, 0, 0, 0x08};
            System.arraycopy(script, 0, rom, 0x321000, script.length);
            TestRom.putPointer(rom, 0x321007, 0x321100);
            rom[0x321100] = 0x0F;
            TestRom.putPointer(rom, 0x148, 0x200100);
            for (int i = 0; i < 8; i++) {
                int at = 0x200100 + i * 13;
                rom[at] = (byte) 0xBB;
                rom[at + 1] = (byte) 0xBC;
                rom[at + 2] = (byte) 0xBD;
                rom[at + 3] = (byte) 0xFF;
            }
        });
    }

    @Test
    public void showsTheFirstMovesScriptWithItsJumpTarget() throws Exception {
        BattleAnimActivity screen = TestRom.openTool(TestRom.openInMain(rom()), "技能动画",
            BattleAnimActivity.class);
        TestRom.until(() -> screen.scriptOffset != 0);
        String text = screen.coordinateLabel.getText().toString();
        assertTrue(text, text.startsWith("#org 0x321000\nsetalpha 0x8 0xA\njumprettrue 0x8321100\n"));
        assertTrue(text, text.contains("#org 0x321100\n"));
    }

    /**
     * The rename dialog shows the move's name without its number, and the new name is written to
     * the move's 13-byte slot (move 1 at 0x200100 + 13).
     */
    @Test
    public void aRenamedMoveIsWrittenToItsNameSlot() throws Exception {
        BattleAnimActivity screen = TestRom.openTool(TestRom.openInMain(rom()), "技能动画",
            BattleAnimActivity.class);
        TestRom.until(() -> screen.scriptOffset != 0);
        screen.skillSpinner.performLongClick();
        TestRom.idle();
        assertEquals("ABC", screen.editDialog.editText.getText().toString());
        screen.editDialog.editText.setText("XY");
        screen.editDialog.findViewById(R.id.input_confirm).performClick();
        TestRom.idle();
        int at = 0x200100 + 13;
        assertArrayEquals(TestRom.text("XY"), Arrays.copyOfRange(TestRom.saved(), at, at + 3));
        assertEquals("001 XY", screen.skillSpinner.getSelectedItemString());
    }

    /** An edit colours the script anew: the earlier colours are replaced, not piled up. */
    @Test
    public void anEditReplacesTheScriptsColours() throws Exception {
        BattleAnimActivity screen = TestRom.openTool(TestRom.openInMain(rom()), "技能动画",
            BattleAnimActivity.class);
        TestRom.until(() -> screen.scriptOffset != 0);
        Editable text = screen.coordinateLabel.getText();
        TestRom.await("the script coloured", () -> {
            TestRom.idle();
            return text.getSpans(0, text.length(), ForegroundColorSpan.class).length > 0;
        });
        int colours = text.getSpans(0, text.length(), ForegroundColorSpan.class).length;
        text.insert(0, " ");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            TestRom.idle();
        }
        assertEquals(colours, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
    }
}
