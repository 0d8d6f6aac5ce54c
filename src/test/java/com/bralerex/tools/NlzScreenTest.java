package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.codec.lz77.Lz77Codec;
import com.bralerex.tools.activity.ActivityNLZ;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.widget.NumberEditText;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 图片替换: an image and its palette read from the ROM addresses typed in. LZ77 data at the image
 * address is decoded and sized by its length (2048 bytes of 4bpp data are 64 x 64 pixels); any
 * other address is read as raw data at the current size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NlzScreenTest {
    static final int IMAGE = 0x400000, PALETTE = 0x410000;
    static final GbaColor RED = new GbaColor(248, 0, 0), GREEN = new GbaColor(0, 248, 0);

    /** 64 tiles of colour 1, except tile 0, which is colour 2: 2048 bytes, two pixels a byte. */
    static byte[] pixels() {
        byte[] data = new byte[2048];
        Arrays.fill(data, (byte) 0x11);
        Arrays.fill(data, 0, 32, (byte) 0x22);
        return data;
    }

    /** The image compressed at IMAGE, and a plain 16-colour palette (1 red, 2 green) at PALETTE. */
    static File rom() throws Exception {
        return TestRom.write(rom -> {
            byte[] packed = Lz77Codec.compress(pixels(), true);
            System.arraycopy(packed, 0, rom, IMAGE, packed.length);
            GbaColor[] colors = new GbaColor[16];
            Arrays.fill(colors, new GbaColor(0, 0, 0));
            colors[1] = RED;
            colors[2] = GREEN;
            byte[] palette = TileCodec.packColorArray(colors);
            System.arraycopy(palette, 0, rom, PALETTE, palette.length);
        });
    }

    static ActivityNLZ open() throws Exception {
        MainActivity main = TestRom.openInMain(rom());
        ActivityNLZ screen = TestRom.openTool(main, "图片替换", ActivityNLZ.class);
        ((NumberEditText) screen.findViewById(R.id.nlz_palette_address)).setValue(PALETTE);
        TestRom.idle();
        return screen;
    }

    static void goTo(ActivityNLZ screen, int address) {
        ((NumberEditText) screen.findViewById(R.id.nlz_image_address)).setValue(address);
        TestRom.idle();
    }

    static Bitmap shown(ActivityNLZ screen) {
        ImageView preview = screen.findViewById(R.id.nlz_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    @Test
    public void decodesTheCompressedImageInThePalette() throws Exception {
        ActivityNLZ screen = open();
        goTo(screen, IMAGE);

        assertTrue(screen.currentCompressed);
        assertTrue(screen.compressCheck.isChecked());
        assertEquals(IMAGE, screen.segmentStart);
        assertEquals(IMAGE + Lz77Codec.compress(pixels(), true).length, screen.decodedEnd, 4);
        Bitmap bitmap = shown(screen);
        assertEquals(64, bitmap.getWidth());
        assertEquals(64, bitmap.getHeight());
        assertEquals(GREEN.toAndroidARGB(), bitmap.getPixel(3, 3));
        assertEquals(RED.toAndroidARGB(), bitmap.getPixel(8, 3));
        assertEquals(RED.toAndroidARGB(), bitmap.getPixel(40, 40));
        assertEquals(View.GONE, screen.findViewById(R.id.nlz_invalid).getVisibility());
    }

    /**
     * Bytes with no LZ77 header are read raw at the current size, and "compressed" cannot be
     * switched on there; an address whose data would run past the ROM end is refused.
     */
    @Test
    public void rawDataIsNotTakenForCompressedAndThePastTheEndAddressIsRefused() throws Exception {
        ActivityNLZ screen = open();
        goTo(screen, IMAGE);
        goTo(screen, PALETTE);
        assertFalse(screen.currentCompressed);
        assertFalse(screen.compressCheck.isEnabled());
        assertEquals(PALETTE, screen.currentAddress);
        assertEquals(PALETTE + 64 * 64 / 2, screen.decodedEnd);
        screen.findViewById(R.id.nlz_compress_row).performClick();
        assertEquals("当前图片不是压缩的图片", TestRom.lastToast());

        goTo(screen, TestRom.SIZE - 16);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nlz_invalid).getVisibility());
        assertEquals(PALETTE, screen.currentAddress);
    }

    /** Export writes the image shown as a PNG; the raw export writes the decoded bytes. */
    @Test
    public void exportWritesThePictureAndTheDecodedBytes() throws Exception {
        ActivityNLZ screen = open();
        goTo(screen, IMAGE);

        screen.findViewById(R.id.nlz_export).performClick();
        String said = TestRom.lastToast();
        assertTrue(said, said.startsWith("已保存到"));
        Bitmap png = BitmapFactory.decodeFile(said.substring("已保存到".length()));
        assertEquals(64, png.getWidth());
        assertEquals(GREEN.toAndroidARGB(), png.getPixel(3, 3));
        assertEquals(RED.toAndroidARGB(), png.getPixel(40, 40));

        TestRom.clickMenu(screen, "导出RAW");
        said = TestRom.lastToast();
        assertTrue(said, said.startsWith("已保存到"));
        byte[] raw = java.nio.file.Files.readAllBytes(new File(said.substring("已保存到".length())).toPath());
        assertArrayEquals(pixels(), raw);
    }

    /**
     * A raw file read in is shown in the current palette and kept as the image to save; an empty
     * file is refused.
     */
    @Test
    public void readingRawDataShowsItInThePalette() throws Exception {
        ActivityNLZ screen = open();
        goTo(screen, IMAGE);
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();

        File empty = new File(dir, "empty.raw");
        java.nio.file.Files.write(empty.toPath(), new byte[0]);
        TestRom.clickMenu(screen, "读取RAW");
        TestRom.pickFile(empty);
        assertEquals("文件读取失败", TestRom.lastToast());
        assertEquals(null, screen.loadedTile);

        byte[] green = new byte[2048];
        Arrays.fill(green, (byte) 0x22);
        File raw = new File(dir, "green.raw");
        java.nio.file.Files.write(raw.toPath(), green);
        // The menu does not reopen within 500 ms (wall clock) of closing.
        Thread.sleep(600);
        TestRom.clickMenu(screen, "读取RAW");
        TestRom.pickFile(raw);
        assertEquals("导入成功", TestRom.lastToast());
        assertTrue(screen.loadedTile != null);
        assertEquals(GREEN.toAndroidARGB(), shown(screen).getPixel(3, 3));
        assertEquals(GREEN.toAndroidARGB(), shown(screen).getPixel(20, 20));
    }

    /**
     * 收藏夹 shows the favourites dialog; on a 360dp screen its 收藏当前 button takes two lines, and
     * is tall enough for both.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp-xhdpi")
    public void theFavouritesButtonsShowTheirWholeLabels() throws Exception {
        ActivityNLZ screen = open();
        TestRom.clickMenu(screen, "收藏夹");
        assertTrue(screen.folderDialog.isShowing());
        android.widget.TextView button = screen.folderDialog.findViewById(R.id.btn_folder_picker_menu);
        assertEquals("收藏当前", button.getText().toString());
        int room = button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom();
        assertTrue(button.getLayout().getHeight() + " > " + room, button.getLayout().getHeight() <= room);
    }

    /**
     * 下一个 finds the next compressed image when its search starts before the screen goes on
     * from starting it, as on a busy machine: every thread of the task pool is held here, so the
     * search runs at once on the thread that starts it.
     */
    @Test
    public void nextFindsTheNextImageWhenItsSearchStartsFirst() throws Exception {
        int next = IMAGE + 0x1000;
        byte[] packed = Lz77Codec.compress(pixels(), true);
        MainActivity main = TestRom.openInMain(TestRom.write(rom -> {
            System.arraycopy(packed, 0, rom, IMAGE, packed.length);
            System.arraycopy(packed, 0, rom, next, packed.length);
        }));
        ActivityNLZ screen = TestRom.openTool(main, "图片替换", ActivityNLZ.class);
        goTo(screen, IMAGE);
        java.util.concurrent.ThreadPoolExecutor pool =
            (java.util.concurrent.ThreadPoolExecutor) app.loader.delay.TaskRunner.EXECUTOR;
        java.util.concurrent.RejectedExecutionHandler rejected = pool.getRejectedExecutionHandler();
        int max = pool.getMaximumPoolSize();
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        for (int i = pool.getPoolSize(); i >= 0; i--) {
            pool.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
            });
        }
        try {
            for (int i = 0; i < 250 && pool.getActiveCount() < pool.getPoolSize(); i++) {
                Thread.sleep(20);
            }
            pool.setMaximumPoolSize(pool.getPoolSize());
            pool.setRejectedExecutionHandler(new java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy());
            screen.nextImageButton.performClick();
        } finally {
            pool.setMaximumPoolSize(max);
            pool.setRejectedExecutionHandler(rejected);
            hold.countDown();
        }
        TestRom.until(() -> screen.currentAddress == next);
    }

    /** The address formulas' page is loaded once RomApi is added, so their scripts can reach it. */
    @Test
    public void theFormulaPageIsLoadedAfterRomApiIsAdded() throws Exception {
        ActivityNLZ screen = open();
        android.webkit.WebView page = screen.romBridge.getWebView();
        assertNotNull(shadowOf(page).getJavascriptInterface("RomApi"));
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * 保存 reduces a picture of more than 16 colours to 16 when the screen is at 16 colours, and
     * the preview shows the reduced picture: here one imported at 256 colours and kept because
     * going back to 16 colours is refused at an image near the ROM end.
     */
    @Test
    public void savingAReducedPictureShowsIt() throws Exception {
        int end = TestRom.SIZE - 0x200;
        byte[] packed = Lz77Codec.compress(pixels(), true);
        MainActivity main = TestRom.openInMain(TestRom.write(rom -> System.arraycopy(packed, 0, rom, end, packed.length)));
        ActivityNLZ screen = TestRom.openTool(main, "图片替换", ActivityNLZ.class);
        screen.colorModeCheck.setChecked(true);
        TestRom.idle();
        goTo(screen, end);
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFF8F8F8);
        for (int i = 1; i <= 20; i++) {
            picture.setPixel(i, 0, new GbaColor(i * 8, 0, 0).toAndroidARGB());
        }
        File png = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "colours21.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.nlz_import).performClick();
        TestRom.choose(screen, png);
        TestRom.await("the import", () -> screen.loadedTile != null);
        screen.colorModeCheck.setChecked(false);
        TestRom.idle();
        assertEquals(16, screen.currentColorMode);
        assertTrue(screen.loadedTile.getColors().length > 16);

        screen.findViewById(R.id.nlz_save).performClick();
        TestRom.await("the write dialog", () -> screen.colorDialog.isShowing());
        screen.findViewById(R.id.nlz_preview).draw(new android.graphics.Canvas(
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        assertEquals(16, screen.loadedTile.getColors().length);
        assertTrue(shown(screen) == screen.loadedTile.activity());
    }

    /** At 256 colours raw data takes a byte a pixel: 64 x 64 pixels are 4096 bytes. */
    @Test
    public void rawDataAt256ColoursIsReadAtAByteAPixel() throws Exception {
        ActivityNLZ screen = open();
        goTo(screen, IMAGE);
        goTo(screen, PALETTE);
        screen.colorModeCheck.setChecked(true);
        TestRom.idle();
        assertEquals(PALETTE + 64 * 64, screen.decodedEnd);
    }
}
