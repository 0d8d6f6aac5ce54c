package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The text editor (tool "文本编辑器"): reads the text at an address and writes text back. */
@RunWith(RobolectricTestRunner.class)
public class TextMasterTest {
    /** "AB" in the game's charset (A = 0xBB, B = 0xBC), ended by 0xFF, at a free spot. */
    private static final int TEXT = 0x700000;
    /** A pointer to TEXT, which a text moved elsewhere must follow. */
    private static final int POINTER = 0x600000;
    /** "BA", the next text after TEXT. */
    private static final int NEXT = TEXT + 8;

    private static ActivityTextMaster open() throws Exception {
        TestRom.freshProcess();
        File file = TestRom.write(rom -> {
            rom[TEXT] = (byte) 0xBB;
            rom[TEXT + 1] = (byte) 0xBC;
            TestRom.putInt(rom, POINTER, 0x08000000 | TEXT);
            rom[NEXT] = (byte) 0xBC;
            rom[NEXT + 1] = (byte) 0xBB;
        });
        return TestRom.openTool(TestRom.openInMain(file), "文本编辑器", ActivityTextMaster.class);
    }

    @Test
    public void readsTheTextAtAnAddressAndWritesAnEditInPlace() throws Exception {
        ActivityTextMaster screen = open();
        screen.valueEdit.setValue(TEXT);
        screen.findViewById(R.id.btn_read).performClick();
        TestRom.until(() -> screen.mainInput.getText().length() > 0);
        assertEquals("AB", screen.mainInput.getText().toString());

        screen.mainInput.setText("BA");
        screen.findViewById(R.id.btn_find).performClick();
        TestRom.until(() -> screen.captionDialog.isShowing());
        screen.captionDialog.findViewById(R.id.btn_neutral).performClick();
        TestRom.until(() -> {
            try {
                return TestRom.saved()[TEXT] == (byte) 0xBC;
            } catch (Exception e) {
                return false;
            }
        });
        byte[] saved = TestRom.saved();
        assertEquals((byte) 0xBC, saved[TEXT]);
        assertEquals((byte) 0xBB, saved[TEXT + 1]);
        assertEquals((byte) 0xFF, saved[TEXT + 2]);
    }

    private static int savedInt(int offset) throws Exception {
        byte[] saved = TestRom.saved();
        return (saved[offset] & 0xFF) | (saved[offset + 1] & 0xFF) << 8
            | (saved[offset + 2] & 0xFF) << 16 | (saved[offset + 3] & 0xFF) << 24;
    }

    /**
     * A text longer than the one at the address is written to free space found by the pointer
     * search: the pointers to the old address are moved to it and the old text is cleared.
     */
    @Test
    public void aLongerTextMovesToFreeSpaceAndItsPointersFollow() throws Exception {
        ActivityTextMaster screen = open();
        screen.valueEdit.setValue(TEXT);
        screen.mainInput.setText("ABAB");
        screen.findViewById(R.id.btn_find).performClick();
        TestRom.until(() -> screen.captionDialog.isShowing());
        screen.captionDialog.findViewById(R.id.btn_confirm).performClick();
        TestRom.until(() -> screen.pickerDialog.isShowing());
        assertEquals(1, screen.pointerList.size());
        // The user ticks the pointer found (pointers start unticked).
        android.view.View row = TestRom.find(screen.pickerDialog.getWindow().getDecorView(),
            "00600000 | 00007008");
        while (!row.hasOnClickListeners() && !(row instanceof android.widget.CompoundButton)) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        TestRom.idle();
        assertEquals("[true]", screen.pickerDialog.getCheckedStates().toString());
        screen.pickerDialog.findViewById(R.id.ok).performClick();
        TestRom.until(() -> {
            try {
                return savedInt(POINTER) != (0x08000000 | TEXT);
            } catch (Exception e) {
                return false;
            }
        });
        int moved = savedInt(POINTER) & 0x01FFFFFF;
        assertTrue(moved != TEXT);
        byte[] saved = TestRom.saved();
        assertEquals((byte) 0xBB, saved[moved]);
        assertEquals((byte) 0xBC, saved[moved + 3]);
        assertEquals((byte) 0xFF, saved[moved + 4]);
        assertEquals((byte) 0xFF, saved[TEXT]);
    }

    @Test
    public void searchFindsATextAndShowsItsAddress() throws Exception {
        ActivityTextMaster screen = open();
        screen.searchInput.setText("AB");
        screen.findViewById(R.id.btn_hex).performClick();
        TestRom.until(() -> screen.mainInput.getText().length() > 0);
        assertEquals(TEXT, screen.valueEdit.getIntValue());
        assertEquals("AB", screen.mainInput.getText().toString());
    }

    @Test
    public void hexBytesAreShownAsText() throws Exception {
        ActivityTextMaster screen = open();
        screen.hexInput.setText("BC BB FF");
        screen.findViewById(R.id.btn_replace).performClick();
        TestRom.until(() -> screen.mainInput.getText().length() > 0);
        assertEquals("BA", screen.mainInput.getText().toString());
    }

    @Test
    public void theNextButtonStepsToTheFollowingText() throws Exception {
        ActivityTextMaster screen = open();
        screen.valueEdit.setValue(TEXT);
        screen.findViewById(R.id.btn_read).performClick();
        TestRom.until(() -> screen.mainInput.getText().length() > 0);
        screen.findViewById(R.id.btn_text_master).performClick();
        TestRom.until(() -> screen.valueEdit.getIntValue() != TEXT);
        assertEquals(NEXT, screen.valueEdit.getIntValue());
        assertEquals("BA", screen.mainInput.getText().toString());
    }

    /** A character the game cannot show is listed as a problem; no write is offered. */
    @Test
    public void textWithACharacterOutsideTheCharsetIsNotOfferedForWriting() throws Exception {
        ActivityTextMaster screen = open();
        screen.valueEdit.setValue(TEXT);
        screen.mainInput.setText("A汉");
        screen.findViewById(R.id.btn_find).performClick();
        TestRom.until(() -> !screen.convertedList.isEmpty());
        assertEquals("[汉]", screen.convertedList.toString());
        assertTrue(!screen.captionDialog.isShowing());
    }

    /** On a 360 dp screen the write dialog's buttons and the conversion buttons read on one line. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theButtonLabelsTakeOneLine() throws Exception {
        ActivityTextMaster screen = open();
        screen.valueEdit.setValue(TEXT);
        screen.mainInput.setText("BA");
        screen.findViewById(R.id.btn_find).performClick();
        TestRom.until(() -> screen.captionDialog.isShowing());
        TestRom.idle();
        assertEquals(1, ((TextView) screen.captionDialog.findViewById(R.id.btn_neutral)).getLineCount());
        assertEquals(1, ((TextView) screen.captionDialog.findViewById(R.id.btn_confirm)).getLineCount());
        assertEquals(1, ((TextView) screen.findViewById(R.id.btn_text_reg)).getLineCount());
        assertEquals(1, ((TextView) screen.findViewById(R.id.btn_replace)).getLineCount());
    }
}
