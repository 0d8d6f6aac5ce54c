package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;

import app.cache.SearchOptions;
import app.settings.AppPreferences;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text editor (tool "文本编辑器"): writing a shorter text, searching and stepping back. */
@RunWith(RobolectricTestRunner.class)
public class TextMasterEditTest {
    /** "ABC" (A = 0xBB), ended by 0xFF. */
    private static final int FIRST = 0x700000;
    /** "AB" again, a later text. */
    private static final int SECOND = 0x700010;
    /** FC 15 (switch to the Japanese font) then あい (0x01 0x02 in the Japanese table). */
    private static final int JAPANESE = 0x700020;

    private static ActivityTextMaster open() throws Exception {
        TestRom.freshProcess();
        File file = TestRom.write(rom -> {
            System.arraycopy(new byte[] {(byte) 0xBB, (byte) 0xBC, (byte) 0xBD}, 0, rom, FIRST, 3);
            System.arraycopy(new byte[] {(byte) 0xBB, (byte) 0xBC}, 0, rom, SECOND, 2);
            System.arraycopy(new byte[] {(byte) 0xFC, 0x15, 0x01, 0x02}, 0, rom, JAPANESE, 4);
        });
        return TestRom.openTool(TestRom.openInMain(file), "文本编辑器", ActivityTextMaster.class);
    }

    /**
     * A text shorter than the one at the address is written in place, control codes as their
     * bytes ([玩家] = FD 01), and the rest of the old text is cleared with 0xFF.
     */
    @Test
    public void aShorterTextIsWrittenInPlaceAndTheRestCleared() throws Exception {
        ActivityTextMaster screen = open();
        screen.valueEdit.setValue(FIRST);
        screen.mainInput.setText("[玩家]");
        screen.findViewById(R.id.btn_find).performClick();
        TestRom.until(() -> screen.captionDialog.isShowing());
        screen.captionDialog.findViewById(R.id.btn_neutral).performClick();
        TestRom.until(() -> {
            try {
                return TestRom.saved()[FIRST] == (byte) 0xFD;
            } catch (Exception e) {
                return false;
            }
        });
        byte[] saved = TestRom.saved();
        assertEquals((byte) 0xFD, saved[FIRST]);
        assertEquals((byte) 0x01, saved[FIRST + 1]);
        assertEquals((byte) 0xFF, saved[FIRST + 2]);
        assertEquals((byte) 0xFF, saved[FIRST + 3]);
    }

    private static void search(ActivityTextMaster screen, int from, String text) throws Exception {
        screen.valueEdit.setValue(from);
        screen.mainInput.setText("");
        screen.searchInput.setText(text);
        screen.findViewById(R.id.btn_hex).performClick();
        TestRom.until(() -> screen.mainInput.getText().length() > 0);
    }

    /**
     * A search starts at the address in the field, so it finds the next match after it, not an
     * earlier one. With the advanced option a search ignores letter case. A match for Japanese
     * text right after the FC 15 switch shows the text from the switch.
     */
    @Test
    public void searchFindsTheNextMatchFromTheAddress() throws Exception {
        ActivityTextMaster screen = open();
        search(screen, FIRST + 1, "AB");
        assertEquals(SECOND, screen.valueEdit.getIntValue());

        SearchOptions options = new SearchOptions();
        options.advanced = true;
        AppPreferences.setPokeTextSearchSettings(options);
        search(screen, FIRST + 1, "ab");
        assertEquals(SECOND, screen.valueEdit.getIntValue());

        search(screen, 0, "あい");
        assertEquals(JAPANESE, screen.valueEdit.getIntValue());
    }

    /** The previous button steps back from a text to the start of the text before it. */
    @Test
    public void thePreviousButtonStepsBackToTheTextBefore() throws Exception {
        ActivityTextMaster screen = open();
        screen.valueEdit.setValue(SECOND);
        screen.findViewById(R.id.btn_read).performClick();
        TestRom.until(() -> screen.mainInput.getText().length() > 0);
        screen.findViewById(R.id.btn_find_next).performClick();
        TestRom.until(() -> screen.valueEdit.getIntValue() != SECOND);
        assertEquals(FIRST, screen.valueEdit.getIntValue());
        assertEquals("ABC", screen.mainInput.getText().toString());
    }
}
