package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.codec.lz77.Lz77Codec;
import com.bralerex.tools.activity.ActivityPokePic;
import com.bralerex.tools.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import app.gba.core.assets.io.Layer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 精灵图片: a species' front and back pictures in its palette, and importing a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPokePicTest {
    static final int FRONT = 0x300000, BACK = 0x300100, PAL = 0x300200, SHINY = 0x300300;
    static final GbaColor RED = new GbaColor(248, 0, 0), GREEN = new GbaColor(0, 248, 0),
        BLUE = new GbaColor(0, 0, 248);

    /**
     * FireRed finds its tables through pointers at 0x128 (front pictures), 0x12C (back), 0x130
     * (palettes), 0x134 (shiny palettes); the tool list also wants species data (0x1BC) and move
     * names (0x148). Species 1 has an all-colour-1 front, an all-colour-2 back (LZ77), a palette
     * with red and green and a shiny one with blue as colour 1. Species 2 has no entry.
     */
    static File rom() throws Exception {
        return TestRom.write(rom -> {
            TestRom.putPointer(rom, 0x1BC, 0x200000);
            TestRom.putPointer(rom, 0x148, 0x200100);
            int[][] tables = {{0x128, FRONT, 0x310000}, {0x12C, BACK, 0x311000},
                {0x130, PAL, 0x312000}, {0x134, SHINY, 0x312100}};
            for (int[] t : tables) {
                TestRom.putPointer(rom, t[0], t[1]);
                TestRom.putPointer(rom, t[1] + 8, t[2]);
            }
            put(rom, 0x310000, picture(0x11));
            put(rom, 0x311000, picture(0x22));
            put(rom, 0x312000, palette(RED, GREEN));
            put(rom, 0x312100, palette(BLUE, GREEN));
        });
    }

    static byte[] picture(int twoPixels) {
        byte[] data = new byte[2048];
        Arrays.fill(data, (byte) twoPixels);
        return data;
    }

    static byte[] palette(GbaColor one, GbaColor two) {
        GbaColor[] colors = new GbaColor[16];
        Arrays.fill(colors, new GbaColor(0, 0, 0));
        colors[1] = one;
        colors[2] = two;
        return TileCodec.packColorArray(colors);
    }

    static void put(byte[] rom, int offset, byte[] data) {
        byte[] packed = Lz77Codec.compress(data, true);
        System.arraycopy(packed, 0, rom, offset, packed.length);
    }

    static int pixel(ActivityPokePic screen, int slot) {
        ImageView view = screen.slotViews[slot];
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void showsTheSpeciesPicturesInItsNormalOrShinyPalette() throws Exception {
        MainActivity main = TestRom.openInMain(rom());
        ActivityPokePic screen = TestRom.openTool(main, "精灵图片", ActivityPokePic.class);
        assertEquals("001", ((TextView) screen.findViewById(R.id.pic_index)).getText().toString());
        assertEquals(RED.toAndroidARGB(), pixel(screen, ActivityPokePic.SLOT_FRONT));
        assertEquals(GREEN.toAndroidARGB(), pixel(screen, ActivityPokePic.SLOT_BACK));

        screen.findViewById(R.id.pic_shiny).performClick();
        assertEquals(BLUE.toAndroidARGB(), pixel(screen, ActivityPokePic.SLOT_FRONT));
    }

    /** Past the last species whose front picture has a pointer, "next" stays put. */
    @Test
    public void nextStopsAtTheEndOfTheTable() throws Exception {
        MainActivity main = TestRom.openInMain(rom());
        ActivityPokePic screen = TestRom.openTool(main, "精灵图片", ActivityPokePic.class);
        screen.findViewById(R.id.pic_next).performClick();
        assertEquals("没有更多精灵", TestRom.lastToast());
        assertEquals(1, screen.speciesIndex);
    }

    /**
     * An imported 64x64 image is matched to the palette, packed into free space and the table
     * entry points at it; an image of another size is refused.
     */
    @Test
    public void importReplacesThePictureAndRefusesAnotherSize() throws Exception {
        MainActivity main = TestRom.openInMain(rom());
        ActivityPokePic screen = TestRom.openTool(main, "精灵图片", ActivityPokePic.class);
        int old = screen.rom.readIntPointer(FRONT + 8);

        screen.findViewById(R.id.pic_import_front).performClick();
        TestRom.pickFile(png(32, GREEN));
        assertEquals("图片尺寸必须为64x64", TestRom.lastToast());
        assertEquals(old, screen.rom.readIntPointer(FRONT + 8));

        screen.findViewById(R.id.pic_import_front).performClick();
        TestRom.pickFile(png(64, GREEN));
        TestRom.until(() -> screen.rom.readIntPointer(FRONT + 8) != old);
        int offset = screen.rom.readIntPointer(FRONT + 8);
        assertArrayEquals(picture(0x22), Lz77Codec.decompress(screen.rom, offset));
        assertEquals(GREEN.toAndroidARGB(), pixel(screen, ActivityPokePic.SLOT_FRONT));

        TestRom.clickMenu(screen, "保存");
        TestRom.until(() -> "保存成功".equals(TestRom.lastToast()));
        byte[] saved = Files.readAllBytes(Layer.getTestRomFile().toPath());
        assertEquals(0x08000000 + offset, ByteBuffer.wrap(saved, FRONT + 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    /** The front and back pictures are exported side by side, in the species' palette. */
    @Test
    public void exportWritesBothPicturesSideBySide() throws Exception {
        MainActivity main = TestRom.openInMain(rom());
        ActivityPokePic screen = TestRom.openTool(main, "精灵图片", ActivityPokePic.class);
        TestRom.clickMenu(screen, "导出图片");
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.png");
        TestRom.pickFile(target);
        Bitmap sheet;
        try (java.io.InputStream in = new java.io.FileInputStream(target)) {
            sheet = android.graphics.BitmapFactory.decodeStream(in);
        }
        assertEquals(128, sheet.getWidth());
        assertEquals(RED.toAndroidARGB(), sheet.getPixel(10, 10));
        assertEquals(GREEN.toAndroidARGB(), sheet.getPixel(74, 10));
    }

    static File png(int size, GbaColor color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color.toAndroidARGB());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + size + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
