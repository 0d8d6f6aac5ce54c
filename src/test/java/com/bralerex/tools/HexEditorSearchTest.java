package com.bralerex.tools;

import static org.junit.Assert.assertEquals;

import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.hex.HexEditorActivity;
import com.bralerex.tools.beta.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hex editor's byte search: the search dialog, then Find Next and Find Previous. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HexEditorSearchTest {
    private static void awaitIdle(HexEditorActivity screen) throws InterruptedException {
        TestRom.await(() -> !screen.hexView().isBusy() && screen.hexView().getDataSize() > 0, "the hex view");
    }

    private static void press(HexEditorActivity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        TestRom.idle();
        awaitIdle(screen);
    }

    /**
     * "确定" searches forward from the cursor ("反序确定" is the reversed direction); Find Next
     * continues after the match and Find Previous goes back to the match before it, an adjacent
     * one included. Matches of 12 34 lie at 0x1000, 0x1002 and 0x3000.
     */
    @Test
    public void searchStepsThroughEveryMatchBothWays() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(rom -> {
            for (int at : new int[] {0x1000, 0x1002, 0x3000}) {
                rom[at] = 0x12;
                rom[at + 1] = 0x34;
            }
        }));
        HexEditorActivity screen = TestRom.start(HexEditorActivity.class, TestRom.clickOnPage(main, 1, "十六进制编辑器"));
        awaitIdle(screen);

        screen.showSearchDialog();
        screen.searchDialog.inputEdit.setText("1234");
        TestRom.idle();
        TestRom.click(screen.searchDialog.getWindow().getDecorView(), "确定");
        awaitIdle(screen);
        assertEquals(0x1000, screen.hexView().getSelectedIndex());

        press(screen, R.id.hex_editor_find_next);
        assertEquals(0x1002, screen.hexView().getSelectedIndex());
        press(screen, R.id.hex_editor_find_next);
        assertEquals(0x3000, screen.hexView().getSelectedIndex());
        press(screen, R.id.hex_editor_find_prev);
        assertEquals(0x1002, screen.hexView().getSelectedIndex());
        press(screen, R.id.hex_editor_find_prev);
        assertEquals(0x1000, screen.hexView().getSelectedIndex());
    }
}
