package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.cover.export.CoverTitleEditor;
import com.bralerex.tools.activity.ActivityCoverTitle;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 修改封面 on Emerald: the gemstone title-screen editor (CoverTitleEditor) reads the title
 * screen's layers from the ROM, the sub-title (副标题) is moved, and the save writes its place to
 * the ROM file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp")
public class GemCoverTitleTest {
    /** The code word ActionListAdapter.detectVersion takes for Emerald. */
    static final int BPEE_PROBE = 722860;
    /** The sub-title's X (kept plus 32 in two bytes of the title screen code) and Y (plus 16). */
    static final int SUB_X = 699378, SUB_X_RIGHT = 699410, SUB_Y = 697392;

    /**
     * An Emerald image (by detectVersion's code word) whose title screen the main screen can draw
     * (it keeps the tool locked otherwise), with zero tiles and maps: the background mode halfword
     * (0xAAAD8 in CB2_InitTitleScreen, 0: 16 colours), the background's tiles (0xAA95C) and map
     * (0xAA964), the Pokémon logo's 64 x 64 tiles (0xAA94C), the version banner's 64 x 64 tiles
     * (0x540048, the sub-title) and the key hint / copyright strip, 384 x 8 at 4 bits (0x5400F0).
     * The palettes stay 0xFF. The sub-title sits at X 8, Y 4.
     */
    static File rom() throws Exception {
        return TestRom.write(rom -> {
            TestRom.putInt(rom, BPEE_PROBE, 135250321);
            rom[0xAAAD8] = 0;
            rom[0xAAAD9] = 0;
            CoverTitleTest.packed(rom, 0xAA95C, 0xA01000, 128);
            CoverTitleTest.packed(rom, 0xAA964, 0xA02000, 1280);
            CoverTitleTest.packed(rom, 0xAA94C, 0xA03000, 4096);
            CoverTitleTest.packed(rom, 0x540048, 0xA04000, 4096);
            CoverTitleTest.packed(rom, 0x5400F0, 0xA05000, 1536);
            rom[SUB_X] = 32 + 8;
            rom[SUB_Y] = 16 + 4;
        });
    }

    /** The X button moves the selected sub-title; the save writes both its X bytes. */
    @Test
    public void theMovedSubtitleIsSaved() throws Exception {
        ActivityCoverTitle screen = open(rom());
        CoverTitleEditor cover = (CoverTitleEditor) screen.presenter;
        cover.layerSpinner.setSelection(3);           // 副标题
        TestRom.idle();
        assertEquals(8, cover.mainOffsetBtn.getValue());
        cover.mainOffsetBtn.increase();
        TestRom.clearToast();
        TestRom.click(screen.getWindow().getDecorView(), "保存");
        TestRom.await(() -> TestRom.toastSays("保存成功"), "the cover's save");

        byte[] rom = TestRom.saved();
        assertEquals(32 + 9, rom[SUB_X]);
        assertEquals(32 + 9 + 64, rom[SUB_X_RIGHT]);
        assertEquals(16 + 4, rom[SUB_Y]);
    }

    /** Unticking the check box hides the selected layer (here the sub-title). */
    @Test
    public void theCheckBoxHidesTheSelectedLayer() throws Exception {
        ActivityCoverTitle screen = open(rom());
        CoverTitleEditor cover = (CoverTitleEditor) screen.presenter;
        cover.layerSpinner.setSelection(3);           // 副标题
        TestRom.idle();
        cover.enableCheck.setChecked(false);
        assertFalse(cover.layerImage.getSelectedLayer().isVisible());
    }

    /**
     * With a positive word at 0xAAF74 the save puts a changed marking gradient in free space and
     * points the routine's literal at 0xAAF64 to it.
     */
    @Test
    public void aMovedMarkingPaletteIsPointedTo() throws Exception {
        File file = rom();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(0xAAF74);
            out.write(new byte[] {1, 0, 0, 0});
        }
        ActivityCoverTitle screen = open(file);
        CoverTitleEditor cover = (CoverTitleEditor) screen.presenter;
        cover.applyColor(null, CoverTitleTest.GREEN);   // the end colour
        TestRom.clearToast();
        TestRom.click(screen.getWindow().getDecorView(), "保存");
        TestRom.await(() -> TestRom.toastSays("保存成功"), "the cover's save");

        byte[] rom = TestRom.saved();
        int at = TestRom.pointerAt(rom, 0xAAF64);
        byte[] marking = TileCodec.packColors(GbaColor.gradient(
            (Integer) cover.previewImage.getTag(), CoverTitleTest.GREEN, 256));
        assertArrayEquals(marking, Arrays.copyOfRange(rom, at, at + marking.length));
    }

    /** In 16-colour mode a background of fewer than 16 colours (here two) is taken as it is. */
    @Test
    public void aBackgroundOfFewColoursIsImported() throws Exception {
        ActivityCoverTitle screen = open(rom());
        CoverTitleEditor cover = (CoverTitleEditor) screen.presenter;
        cover.layerSpinner.setSelection(1);           // 背景
        TestRom.idle();
        screen.findViewById(R.id.import_png).performClick();
        TestRom.clearToast();
        TestRom.choose(screen, CoverTitleTest.picture(240, 160));
        TestRom.await(() -> TestRom.toastSays("导入成功"), "the background's import");
    }

    /** Opens 修改封面 on the ROM from the tool list and waits for its layers. */
    private static ActivityCoverTitle open(File rom) throws Exception {
        ActivityCoverTitle screen =
            TestRom.openTool(TestRom.openInMain(rom), "修改封面", ActivityCoverTitle.class);
        CoverTitleEditor cover = (CoverTitleEditor) screen.presenter;
        TestRom.await(() -> cover.romOffsetInfo.infoView.getText().toString().contains("按键提示"),
            "the cover's layers");
        return screen;
    }
}
