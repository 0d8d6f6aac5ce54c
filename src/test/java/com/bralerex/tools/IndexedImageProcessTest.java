package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.codec.lz77.Lz77Codec;
import com.bralerex.tools.activity.ActivityNLZ;
import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.widget.NumberEditText;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 图片编辑器 (IndexedImageProcessActivity) as the image screen (图片替换) opens it on its picture:
 * the palette adjusted there and the picture saved come back to the image screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexedImageProcessTest {
    static final GbaColor RED = NlzScreenTest.RED, GREEN = NlzScreenTest.GREEN;

    /** Taps the image screen's picture and starts the editor it asks for. */
    static IndexedImageProcessActivity openEditor(ActivityNLZ nlz) {
        nlz.findViewById(R.id.nlz_edit).performClick();
        TestRom.idle();
        return TestRom.start(IndexedImageProcessActivity.class, shadowOf(nlz).getNextStartedActivity());
    }

    static ActivityNLZ openImage() throws Exception {
        ActivityNLZ nlz = NlzScreenTest.open();
        NlzScreenTest.goTo(nlz, NlzScreenTest.IMAGE);
        return nlz;
    }

    static void turnHue(IndexedImageProcessActivity editor, String degrees) {
        editor.findViewById(R.id.button_adjust).performClick();               // 调色
        ((EditText) editor.findViewById(R.id.edit_hue)).setText(degrees);
        TestRom.idle();
    }

    /** Hue turned by 180 and applied (应用), then 完成: red comes back as cyan. */
    @Test
    public void anAdjustedPaletteGoesBackToTheImageScreen() throws Exception {
        ActivityNLZ nlz = openImage();
        IndexedImageProcessActivity editor = openEditor(nlz);
        turnHue(editor, "180");
        editor.findViewById(R.id.button_adjust_cancel).performClick();        // 应用
        TestRom.idle();
        editor.findViewById(R.id.button_save).performClick();                 // 完成
        TestRom.idle();

        assertTrue(editor.isFinishing());
        int cyan = new GbaColor(0, 248, 248).toAndroidARGB();
        TestRom.await("the edited picture", () -> NlzScreenTest.shown(nlz).getPixel(40, 40) == cyan);
        assertEquals(new GbaColor(248, 0, 248).toAndroidARGB(), NlzScreenTest.shown(nlz).getPixel(3, 3));
    }

    /**
     * 完成 while the adjust panel is open only closes the panel and drops its preview; the next
     * 完成 gives the picture back unchanged.
     */
    @Test
    public void saveWithThePanelOpenClosesThePanelFirst() throws Exception {
        ActivityNLZ nlz = openImage();
        IndexedImageProcessActivity editor = openEditor(nlz);
        turnHue(editor, "180");
        editor.findViewById(R.id.button_save).performClick();
        TestRom.idle();
        assertFalse(editor.isFinishing());
        assertFalse(editor.coordinateLabel.isShown());

        editor.findViewById(R.id.button_save).performClick();
        TestRom.idle();
        assertTrue(editor.isFinishing());
        assertEquals(RED.toAndroidARGB(), NlzScreenTest.shown(nlz).getPixel(40, 40));
    }

    /** A picture taller than wide (64 x 128: red top half, green bottom half) comes back whole. */
    @Test
    public void aTallPictureComesBackWhole() throws Exception {
        byte[] data = new byte[4096];
        Arrays.fill(data, 0, 2048, (byte) 0x11);
        Arrays.fill(data, 2048, 4096, (byte) 0x22);
        File rom = TestRom.write(r -> {
            byte[] packed = Lz77Codec.compress(data, true);
            System.arraycopy(packed, 0, r, NlzScreenTest.IMAGE, packed.length);
            GbaColor[] colors = new GbaColor[16];
            Arrays.fill(colors, new GbaColor(0, 0, 0));
            colors[1] = RED;
            colors[2] = GREEN;
            byte[] palette = TileCodec.packColorArray(colors);
            System.arraycopy(palette, 0, r, NlzScreenTest.PALETTE, palette.length);
        });
        MainActivity main = TestRom.openInMain(rom);
        ActivityNLZ nlz = TestRom.openTool(main, "图片替换", ActivityNLZ.class);
        ((NumberEditText) nlz.findViewById(R.id.nlz_palette_address)).setValue(NlzScreenTest.PALETTE);
        NlzScreenTest.goTo(nlz, NlzScreenTest.IMAGE);
        IndexedImageProcessActivity editor = openEditor(nlz);

        editor.findViewById(R.id.button_save).performClick();
        TestRom.idle();

        assertEquals(64, nlz.loadedTile.getWidth());
        assertEquals(128, nlz.loadedTile.getHeight());
        Bitmap shown = NlzScreenTest.shown(nlz);
        assertEquals(RED.toAndroidARGB(), shown.getPixel(10, 10));
        assertEquals(GREEN.toAndroidARGB(), shown.getPixel(10, 120));
    }

    /** 导出 writes the picture as a PNG where the file browser says. */
    @Test
    public void exportWritesThePicture() throws Exception {
        IndexedImageProcessActivity editor = openEditor(openImage());
        editor.findViewById(R.id.button_import).performClick();               // 导出
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png");
        png.delete();
        TestRom.choose(editor, png);

        assertEquals("已导出" + png.getPath(), TestRom.lastToast());
        Bitmap written = BitmapFactory.decodeFile(png.getPath());
        assertEquals(64, written.getWidth());
        assertEquals(GREEN.toAndroidARGB(), written.getPixel(3, 3));
        assertEquals(RED.toAndroidARGB(), written.getPixel(40, 40));
    }

    /**
     * 添加 with a 64x64 PNG of a green just off the palette's: the picture is fitted to the
     * palette (its green) and laid over the whole image, ready to be placed.
     */
    @Test
    public void anAddedPictureIsFittedToThePalette() throws Exception {
        IndexedImageProcessActivity editor = openEditor(openImage());
        Bitmap green = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF00F000);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "added.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.button_type).performClick();                 // 添加
        TestRom.choose(editor, png);
        TestRom.await("the added picture", () -> editor.appendPanel.isShown());

        assertEquals("导入图片已自动适配到当前调色板", TestRom.lastToast());
        assertEquals(GREEN.toAndroidARGB(), editor.imageView.appendBitmap.getPixel(10, 10));
        assertEquals(new android.graphics.Rect(0, 0, 64, 64), editor.imageView.getAppendRect());
    }
}
