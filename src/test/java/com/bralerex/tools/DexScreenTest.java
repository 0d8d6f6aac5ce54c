package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralerex.tools.activity.PokedexActivity;
import com.bralerex.tools.widget.keyboard.CustomKeyBoardView.KeyCode;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dex data (图鉴数据): a dex entry loaded and saved, and the category name's length rule. */
@RunWith(RobolectricTestRunner.class)
public class DexScreenTest {
    /** FireRed 1.0 reads gPokedexEntries through the pointer at 0x88E34; entries are 36 bytes. */
    private static final int DEX = 0x950000;
    private static final int ENTRY_1 = DEX + 36;
    private static final int DESCRIPTION = 0x960000;

    /**
     * Entry 1: category "SEED", height 7, weight 69 and its description "A SEED.". The screen
     * also draws the front picture of species 0 or 1, so both point at a blank LZ77 picture and
     * palette (front pictures through 0x128, palettes through 0x130).
     */
    private PokedexActivity open() throws Exception {
        java.io.File rom = TestRom.write(r -> {
            TestRom.seedTables(r);
            TestRom.putPointer(r, 0x88E34, DEX);
            byte[] name = TestRom.text("SEED");
            System.arraycopy(name, 0, r, ENTRY_1, name.length);
            r[ENTRY_1 + 12] = 7;
            r[ENTRY_1 + 13] = 0;
            r[ENTRY_1 + 14] = 69;
            r[ENTRY_1 + 15] = 0;
            TestRom.putPointer(r, ENTRY_1 + 16, DESCRIPTION);
            byte[] text = TestRom.text("A SEED.");
            System.arraycopy(text, 0, r, DESCRIPTION, text.length);
            byte[] pic = app.codec.lz77.Lz77Codec.compress(new byte[64 * 64 / 2]);
            byte[] pal = app.codec.lz77.Lz77Codec.compress(new byte[32]);
            System.arraycopy(pic, 0, r, 0x971000, pic.length);
            System.arraycopy(pal, 0, r, 0x973000, pal.length);
            TestRom.putPointer(r, 0x128, 0x970000);
            TestRom.putPointer(r, 0x130, 0x972000);
            for (int i = 0; i < 2; i++) {
                TestRom.putPointer(r, 0x970000 + i * 8, 0x971000);
                TestRom.putPointer(r, 0x972000 + i * 8, 0x973000);
            }
        });
        PokedexActivity screen = TestRom.openTool(TestRom.openInMain(rom), "图鉴数据",
            PokedexActivity.class);
        TestRom.await(() -> "A SEED.".contentEquals(
            ((android.widget.TextView) screen.findViewById(R.id.name)).getText()), "the dex entry");
        return screen;
    }

    @Test
    public void savedEntryKeepsItsTextsWithTheEditedWeight() throws Exception {
        PokedexActivity screen = open();
        assertEquals("SEED", ((android.widget.TextView) screen.findViewById(R.id.entryName))
            .getText().toString());
        assertEquals("6.9", ((android.widget.TextView) screen.findViewById(R.id.weightInput))
            .getText().toString());
        ((android.widget.TextView) screen.findViewById(R.id.weightInput)).setText("10.5");
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> "保存成功".equals(TestRom.lastToast()), "the dex save");
        byte[] rom = TestRom.saved();
        assertEquals(105, rom[ENTRY_1 + 14] & 0xFF);
        assertEquals(7, rom[ENTRY_1 + 12]);
        assertArrayEquals(TestRom.text("SEED"), Arrays.copyOfRange(rom, ENTRY_1, ENTRY_1 + 5));
        assertEquals(DESCRIPTION, TestRom.pointerAt(rom, ENTRY_1 + 16));
        byte[] text = TestRom.text("A SEED.");
        assertArrayEquals(text, Arrays.copyOfRange(rom, DESCRIPTION, DESCRIPTION + text.length));
    }

    /** The number keyboard's point key adds no second point to a weight that has one. */
    @Test
    public void thePointKeyAddsNoSecondPoint() throws Exception {
        PokedexActivity screen = open();
        android.widget.EditText weight = screen.findViewById(R.id.weightInput);
        weight.performClick();
        TestRom.idle();
        weight.setSelection(1);
        app.mapeditor.tileselect.NumberKeyBoardPopup.getInstance(screen).numberKeyboard
            .inputListener.onKeyInput(
                com.bralerex.tools.widget.keyboard.CustomKeyBoardView.KeyCode.KEY_POINT);
        assertEquals("6.9", weight.getText().toString());
    }

    /** Switching selection mode off after the field is cleared puts the caret at its start. */
    @Test
    public void selectionModeOffAfterAClearKeepsTheCaretInTheText() throws Exception {
        PokedexActivity screen = open();
        android.widget.EditText weight = screen.findViewById(R.id.weightInput);
        weight.performClick();
        TestRom.idle();
        app.mapeditor.tileselect.NumberKeyBoardPopup keyboard =
            app.mapeditor.tileselect.NumberKeyBoardPopup.getInstance(screen);
        keyboard.numberKeyboard.inputListener.onKeyInput(KeyCode.KEY_CONTROLLER);
        for (KeyCode key : new KeyCode[] {KeyCode.KEY_RIGHT, KeyCode.KEY_RIGHT,
                KeyCode.KEY_RIGHT, KeyCode.KEY_CLEAR, KeyCode.KEY_SELECT, KeyCode.KEY_SELECT}) {
            keyboard.controllerKeyboard.inputListener.onKeyInput(key);
        }
        assertEquals("", weight.getText().toString());
        assertEquals(0, weight.getSelectionStart());
    }

    @Test
    public void aScaleOfOnlyADotIsIgnored() throws Exception {
        PokedexActivity screen = open();
        int progress = screen.spriteScaleBar.getProgress();
        screen.findViewById(R.id.spriteScaleLabel).performClick();
        TestRom.idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        screen.numberInputDialog.editText.setText(".");
        TestRom.click(dialog.getWindow().getDecorView(), "确定");
        assertEquals(progress, screen.spriteScaleBar.getProgress());
    }

    @Test
    public void aCategoryNameOfTwelveBytesIsRefused() throws Exception {
        PokedexActivity screen = open();
        ((android.widget.TextView) screen.findViewById(R.id.entryName)).setText("ABCDEFGHIJKL");
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        assertEquals("类型名称不能大于11字节", TestRom.lastToast());
        assertArrayEquals(TestRom.text("SEED"),
            Arrays.copyOfRange(TestRom.saved(), ENTRY_1, ENTRY_1 + 5));
    }
}
