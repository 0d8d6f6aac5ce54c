package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.codec.lz77.Lz77Codec;
import app.gfx.tileset.TileBank;
import app.ui.dialog.ColorTableDialog;
import com.bralerex.tools.activity.ActivityNLZ;
import com.bralerex.tools.activity.ActivityOverWorldEditor;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.widget.NumberEditText;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Writing a picture back to the ROM (图片替换's 保存 and its write dialog), 图片替换's 256-colour
 * (8bpp) reading, and an overworld sprite's palette found through its tag in the sprite palette
 * table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWriteBackTest {
    static final int IMAGE = NlzScreenTest.IMAGE, PALETTE = NlzScreenTest.PALETTE;
    /** Where the ROM keeps a pointer to the image and one to the palette. */
    static final int IMAGE_PTR = 0x500000, PALETTE_PTR = 0x500004;
    static final int WHITE = 0xFFF8F8F8;

    /**
     * NlzScreenTest's image, a pointer to it and one to the palette, and at PALETTE an LZ77
     * compressed set of two palettes: palette 0 of NlzScreenTest (1 red, 2 green), palette 1
     * all blue.
     */
    static ActivityNLZ openNlz() throws Exception {
        File rom = NlzScreenTest.rom();
        byte[] bytes = java.nio.file.Files.readAllBytes(rom.toPath());
        File withPointers = TestRom.write(r -> {
            System.arraycopy(bytes, 0, r, 0, r.length);
            TestRom.putPointer(r, IMAGE_PTR, IMAGE);
            TestRom.putPointer(r, PALETTE_PTR, PALETTE);
            byte[] packed = Lz77Codec.compress(paletteSet(), true);
            System.arraycopy(packed, 0, r, PALETTE, packed.length);
        });
        MainActivity main = TestRom.openInMain(withPointers);
        ActivityNLZ screen = TestRom.openTool(main, "图片替换", ActivityNLZ.class);
        ((NumberEditText) screen.findViewById(R.id.nlz_palette_address)).setValue(PALETTE);
        TestRom.idle();
        NlzScreenTest.goTo(screen, IMAGE);
        return screen;
    }

    static byte[] paletteSet() {
        GbaColor[] colours = new GbaColor[32];
        Arrays.fill(colours, new GbaColor(0, 0, 0));
        colours[1] = NlzScreenTest.RED;
        colours[2] = NlzScreenTest.GREEN;
        Arrays.fill(colours, 16, 32, new GbaColor(0, 0, 248));
        return TileCodec.packColorArray(colours);
    }

    /**
     * Imports a 64x64 PNG of 20 GBA colours: white everywhere (the corner, so the background)
     * but tiles 1 to 19 of the first rows, each a colour of its own; then opens the write dialog.
     */
    static ColorTableDialog importAndOpenSave(ActivityNLZ screen) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(WHITE);
        for (int t = 1; t < 20; t++) {
            int colour = new GbaColor((t % 4) * 64, (t / 4) * 48, 8 + t * 8).toAndroidARGB();
            for (int i = 0; i < 64; i++) {
                picture.setPixel(t % 8 * 8 + i % 8, t / 8 * 8 + i / 8, colour);
            }
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "colours20.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestRom.clearToast();
        screen.findViewById(R.id.nlz_import).performClick();
        TestRom.choose(screen, png);
        TestRom.await("the import", () -> screen.loadedTile != null);
        assertEquals("导入成功，颜色大于16色，已自动转换", TestRom.lastToast());

        screen.findViewById(R.id.nlz_save).performClick();
        TestRom.await("the write dialog", () -> screen.colorDialog.isShowing());
        return screen.colorDialog;
    }

    static void save(ColorTableDialog dialog) throws Exception {
        TestRom.clearToast();
        dialog.findViewById(R.id.btn_cancel_data_pack_update).performClick();   // 保存
        TestRom.await("the save", () -> String.valueOf(TestRom.lastToast()).startsWith("保存成功"));
    }

    /**
     * A picture of more than 16 colours is reduced to one 16-colour palette, background in
     * colour 0. With palette 1 of a compressed set chosen, the dialog offers the addresses read
     * and compares 64 * 64 / 2 = 2048 image bytes and the whole set, 2 x 16 two-byte colours,
     * with the old data; kept at those addresses, the image is written LZ77 compressed where it
     * was, the set compressed where it was with the new colours in slot 1 and slot 0 as it was,
     * and no pointer changes.
     */
    @Test
    public void aReducedPictureIsWrittenInPlaceIntoItsPaletteSlot() throws Exception {
        ActivityNLZ screen = openNlz();
        screen.indexText.performClick();
        screen.numberDialog.setValue(1);
        screen.numberDialog.findViewById(R.id.dialog_button_yes).performClick();
        TestRom.idle();
        assertEquals(0xFF0000F8, NlzScreenTest.shown(screen).getPixel(40, 40));

        ColorTableDialog dialog = importAndOpenSave(screen);
        assertEquals(IMAGE, dialog.imageCountEdit.getIntValue());
        assertEquals(PALETTE, dialog.colorCountEdit.getIntValue());
        assertEquals(2048, dialog.layer.imageLength);
        assertEquals(64, dialog.layer.paletteLength);
        assertEquals(Lz77Codec.compress(NlzScreenTest.pixels()).length, dialog.layer.oldImageLength, 3);
        assertEquals(Lz77Codec.compress(paletteSet()).length, dialog.layer.oldPaletteLength, 3);
        assertTrue(dialog.newImageCheck.isChecked());
        assertTrue(dialog.secondaryEnabledCheck.isChecked());

        save(dialog);
        assertEquals("保存成功", TestRom.lastToast());
        byte[] rom = TestRom.saved();
        assertEquals(IMAGE, TestRom.pointerAt(rom, IMAGE_PTR));
        assertEquals(PALETTE, TestRom.pointerAt(rom, PALETTE_PTR));
        byte[] set = Lz77Codec.decompress(screen.rom, PALETTE);
        assertEquals(64, set.length);
        assertArrayEquals(Arrays.copyOf(paletteSet(), 32), Arrays.copyOf(set, 32));
        GbaColor[] palette = TileCodec.unpackColors(Arrays.copyOfRange(set, 32, 64));
        assertEquals(GbaColor.valueOfAndroid(WHITE), palette[0]);
        byte[] image = Lz77Codec.decompress(screen.rom, IMAGE);
        assertEquals(2048, image.length);
        assertEquals("pixel (0,0), the background, is colour 0", 0, image[0] & 0x0F);
        assertTrue("pixel (8,0) is not the background", (image[32] & 0x0F) != 0);
    }

    /**
     * New image data that does not fit is placed where the free-space search says; with 替换指针
     * the pointers to the old image then point there, the palette's (not moved) stay, and the
     * fill byte chosen (00) blanks the old compressed image.
     */
    @Test
    public void aMovedImageTakesItsPointersAlongAndBlanksTheOldData() throws Exception {
        ActivityNLZ screen = openNlz();
        ColorTableDialog dialog = importAndOpenSave(screen);
        int oldLength = dialog.layer.oldImageLength;
        dialog.findViewById(R.id.btn_jump_to_explorer).performClick();          // 查找图片空位
        TestRom.await("the free space", () -> dialog.imageCountEdit.getIntValue() != IMAGE);
        int moved = dialog.imageCountEdit.getIntValue();
        assertTrue("past the old image and palette: " + Integer.toHexString(moved),
            moved >= PALETTE + 32);
        dialog.sharedCheck.setChecked(true);                                      // 替换指针
        dialog.colorSpinner.setSelection(1);                                      // fill 00
        save(dialog);

        assertEquals("保存成功", TestRom.lastToast());
        byte[] rom = TestRom.saved();
        assertEquals(moved, TestRom.pointerAt(rom, IMAGE_PTR));
        assertEquals(PALETTE, TestRom.pointerAt(rom, PALETTE_PTR));
        assertEquals(2048, Lz77Codec.decompress(screen.rom, moved).length);
        for (int i = IMAGE; i < IMAGE + oldLength; i++) {
            assertEquals("old image byte at " + Integer.toHexString(i), 0, rom[i]);
        }
    }

    /**
     * A sprite's palette is the table entry whose tag is the sprite's palette tag, wherever that
     * entry stands in the table; the palette button shows the tag's low byte, and choosing
     * another number redraws the frame in the palette of tag 0x1100 + that number.
     */
    @Test
    public void aSpritesPaletteIsFoundByItsTagNotItsPlaceInTheTable() throws Exception {
        GbaColor blue = new GbaColor(0, 0, 248);
        File file = ActivityOverWorldEditorTest.rom();
        byte[] base = java.nio.file.Files.readAllBytes(file.toPath());
        File rom = TestRom.write(r -> {
            System.arraycopy(base, 0, r, 0, r.length);
            // Table: (0x336000, tag 0x1101), (0x335000, tag 0x1100), end; the sprite's tag is 0x1101.
            TestRom.putPointer(r, 0x334000, 0x336000);
            r[0x334004] = 0x01;
            r[0x334005] = 0x11;
            TestRom.putPointer(r, 0x334008, 0x335000);
            r[0x33400C] = 0x00;
            r[0x33400D] = 0x11;
            r[0x334014] = (byte) 0xFF;
            r[0x334015] = 0x11;
            r[0x331000 + 2] = 0x01;
            GbaColor[] colours = new GbaColor[16];
            Arrays.fill(colours, new GbaColor(0, 0, 0));
            colours[1] = blue;
            byte[] data = TileCodec.packColorArray(colours);
            System.arraycopy(data, 0, r, 0x336000, data.length);
        });
        TileBank.clearCache();
        MainActivity main = TestRom.openInMain(rom);
        ActivityOverWorldEditor screen = TestRom.openTool(main, "人物行走图", ActivityOverWorldEditor.class);
        TestRom.until(() -> screen.currentSprite != null);
        assertEquals(1, screen.paletteButton.getValue());
        assertEquals(0x336000, screen.paletteOffset);
        assertEquals(blue.toAndroidARGB(), ActivityOverWorldEditorTest.pixel(screen));

        screen.paletteButton.setValue(0);
        TestRom.idle();
        assertEquals(0x335000, screen.paletteOffset);
        assertEquals(ActivityOverWorldEditorTest.RED.toAndroidARGB(), ActivityOverWorldEditorTest.pixel(screen));
    }
    /**
     * 256 colours: one byte a pixel and a 512-byte palette. The same 4096 decoded bytes are
     * 8192 pixels (64 x 128) read as 4bpp and 4096 pixels (64 x 64) read as 8bpp, where byte
     * 0x11 is colour 17 of the 256.
     */
    @Test
    public void twoHundredFiftySixColoursReadOneBytePerPixel() throws Exception {
        GbaColor blue = new GbaColor(0, 0, 248), green = new GbaColor(0, 248, 0);
        File file = TestRom.write(r -> {
            byte[] pixels = new byte[4096];
            Arrays.fill(pixels, (byte) 0x02);
            Arrays.fill(pixels, 0, 64, (byte) 0x11);
            byte[] packed = Lz77Codec.compress(pixels, true);
            System.arraycopy(packed, 0, r, IMAGE, packed.length);
            GbaColor[] colours = new GbaColor[256];
            Arrays.fill(colours, new GbaColor(0, 0, 0));
            colours[2] = green;
            colours[17] = blue;
            byte[] palette = TileCodec.packColorArray(colours);
            System.arraycopy(palette, 0, r, PALETTE, palette.length);
        });
        MainActivity main = TestRom.openInMain(file);
        ActivityNLZ screen = TestRom.openTool(main, "图片替换", ActivityNLZ.class);
        ((NumberEditText) screen.findViewById(R.id.nlz_palette_address)).setValue(PALETTE);
        TestRom.idle();
        NlzScreenTest.goTo(screen, IMAGE);
        assertEquals(64, NlzScreenTest.shown(screen).getWidth());
        assertEquals(128, NlzScreenTest.shown(screen).getHeight());

        screen.colorModeCheck.setChecked(true);
        TestRom.idle();
        assertEquals(256, screen.currentColorMode);
        Bitmap shown = NlzScreenTest.shown(screen);
        assertEquals(64, shown.getWidth());
        assertEquals(64, shown.getHeight());
        assertEquals(blue.toAndroidARGB(), shown.getPixel(3, 3));
        assertEquals(green.toAndroidARGB(), shown.getPixel(8, 3));
        assertEquals(green.toAndroidARGB(), shown.getPixel(60, 60));
        assertEquals(PALETTE + 512, screen.endAddress);
    }
}
