package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import app.codec.lz77.Lz77Codec;
import app.core.tools.settings.AppPaths;
import app.cover.export.BackgroundLoader;
import app.settings.AppPreferences;
import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 修改封面 on FireRed: the title screen's layers read from the ROM, the logo (标志) moved and
 * replaced by an imported picture, and the save writing them back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp")
public class CoverTitleTest {
    /** The logo's tiles and palette, as the pointers at 0x3BFBAC and 0x3BFBC4 find them. */
    static final int LOGO = 0xA03000, LOGO_PALETTE = 0xA00300;
    static final int RED = 0xFFF80000, GREEN = 0xFF00F800;

    static void packed(byte[] rom, int slot, int at, int size) {
        byte[] data = Lz77Codec.compress(new byte[size], true);
        System.arraycopy(data, 0, rom, at, data.length);
        TestRom.putPointer(rom, slot, at);
    }

    static void plain(byte[] rom, int slot, int at, int size) {
        Arrays.fill(rom, at, at + size, (byte) 0);
        TestRom.putPointer(rom, slot, at);
    }

    /**
     * What the main screen needs to draw the title screen (it keeps the tool locked otherwise),
     * black and empty: the title palettes (0x78A94: 256 colours, 0x78AA0: 16), the title logo's
     * tiles (0x78A98) and map (0x78A9C), and the logo's palette (0x3BFBC4) and 32 x 64 tiles
     * (0x3BFBAC). The logo sits at X 8, Y 4 (bytes 0x799F4 and 0x799F6 of CreateBlankSprite, kept
     * plus 16 and plus 32), the gloss at Y 2 (0x79A48 in CreateSlashSprite, plus 32).
     */
    static File rom() throws Exception {
        return TestRom.write(rom -> {
            plain(rom, 0x78A94, 0xA00000, 512);
            plain(rom, 0x78AA0, 0xA00200, 32);
            plain(rom, 0x3BFBC4, LOGO_PALETTE, 32);
            packed(rom, 0x78A98, 0xA01000, 128);
            packed(rom, 0x78A9C, 0xA02000, 1280);
            packed(rom, 0x3BFBAC, LOGO, 1024);
            rom[0x799F4] = 16 + 8;
            rom[0x799F6] = 32 + 4;
            rom[0x79A48] = 32 + 2;
        });
    }

    /** Opens the cover screen, waits for its layers and selects the logo. */
    static BackgroundLoader openLogo() throws Exception {
        ActivityCoverTitle screen =
            TestRom.openTool(TestRom.openInMain(rom()), "修改封面", ActivityCoverTitle.class);
        BackgroundLoader cover = (BackgroundLoader) screen.presenter;
        TestRom.await(() -> cover.romOffsetInfo.infoView.getText().toString().contains("标志调色板地址"),
            "the cover's layers");
        cover.typeSpinner.setSelection(5);
        TestRom.idle();
        return cover;
    }

    static void save(BackgroundLoader cover) throws InterruptedException {
        TestRom.clearToast();
        cover.activity.findViewById(R.id.cover_save).performClick();
        TestRom.await(() -> TestRom.toastSays("保存成功"), "the cover's save");
    }

    /** A width x height PNG, red with a green right half. */
    static File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                bitmap.setPixel(x, y, GREEN);
            }
        }
        File file = new File(AppPaths.externalStorageDir, "logo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void importPicture(BackgroundLoader cover, File file) {
        cover.activity.findViewById(R.id.cover_import).performClick();
        TestRom.idle();
        TestRom.clearToast();
        TestRom.choose(cover.activity, file);
    }

    @After
    public void searchFreeSpaceFromTheStart() {
        AppPreferences.setStartSearchOffset(0);
    }

    /**
     * The imported logo's palette goes where the old one was, and its tiles (32 x 64 at 4 bits,
     * 4 tiles a row) are packed into free space, the pointer moved to them and the old tiles
     * cleared. Free space is looked for from 0xB00000 (the app's setting for where to start):
     * the test image is 0xFF everywhere, so the search would otherwise stop in its header.
     */
    @Test
    public void anImportedLogoIsWrittenWithItsPalette() throws Exception {
        BackgroundLoader cover = openLogo();
        AppPreferences.setStartSearchOffset(0xB00000);
        importPicture(cover, picture(32, 64));
        TestRom.await(() -> TestRom.toastSays("导入成功"), "the import");
        save(cover);

        byte[] rom = TestRom.saved();
        int red = -1, green = -1;
        for (int i = 0; i < 16; i++) {
            int colour = (rom[LOGO_PALETTE + i * 2] & 0xFF) | (rom[LOGO_PALETTE + i * 2 + 1] & 0xFF) << 8;
            red = colour == 0x001F && red < 0 ? i : red;
            green = colour == 0x03E0 && green < 0 ? i : green;
        }
        int tiles = TestRom.pointerAt(rom, 0x3BFBAC);
        assertEquals(0xB00000, tiles & ~0xFFFF);
        byte[] pixels = Lz77Codec.decodeSection(rom, tiles).getBytes();
        assertEquals(1024, pixels.length);
        assertEquals(red * 0x11, pixels[0] & 0xFF);
        assertEquals(red * 0x11, pixels[32 + 31] & 0xFF);
        assertEquals(green * 0x11, pixels[64] & 0xFF);
        assertEquals(green * 0x11, pixels[1023] & 0xFF);
        assertEquals(-1, rom[LOGO]);
    }

    /** The X and Y buttons move the logo; the save writes it with the biases, the gloss as it was. */
    @Test
    public void theMovedLogoIsSavedWithItsBiases() throws Exception {
        BackgroundLoader cover = openLogo();
        assertEquals(8, cover.offsetXBtn.getValue());
        assertEquals(4, cover.offsetYBtn.getValue());
        cover.offsetXBtn.increase();
        cover.offsetXBtn.increase();
        cover.offsetYBtn.decrease();
        save(cover);

        byte[] rom = TestRom.saved();
        assertEquals(16 + 10, rom[0x799F4]);
        assertEquals(32 + 3, rom[0x799F6]);
        assertEquals(32 + 2, rom[0x79A48]);
    }

    /** Unticking the check box hides the selected title (标题) and the gloss it carries. */
    @Test
    public void theCheckBoxHidesTheTitleAndItsGloss() throws Exception {
        BackgroundLoader cover = openLogo();
        cover.typeSpinner.setSelection(4);
        TestRom.idle();
        cover.checkBox.setChecked(false);
        assertFalse(cover.layers[3].isVisible());
        assertFalse(cover.layers[5].isVisible());
    }

    @Test
    public void aLogoOfAnotherSizeIsRefused() throws Exception {
        BackgroundLoader cover = openLogo();
        importPicture(cover, picture(240, 160));
        assertEquals("只能导入32*64大小的图片", TestRom.lastToast());
        assertNull(cover.bitmapCache.get(4));
    }

    /** Without a title screen the main screen can draw, the cover tool stays locked. */
    @Test
    public void theToolIsLockedWithoutATitleScreen() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        TestRom.clearToast();
        TestRom.click(main.getWindow().getDecorView(), "修改封面");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("此版本暂不支持该功能", TestRom.lastToast());
    }
}
