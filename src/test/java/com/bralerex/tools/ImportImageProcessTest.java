package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import app.gfx.tileset.TileBank;
import app.palette.fragment.PaletteFragment;
import com.bralerex.tools.activity.ActivityOverWorldEditor;
import com.bralerex.tools.activity.ImportImageProcessActivity;
import com.bralerex.tools.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 导入图片 (ImportImageProcessActivity), as the overworld sprite screen (人物行走图) opens it for a
 * picture picked to import: its palette page fits the picture to a palette and hands it back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportImageProcessTest {
    /** The sprite screen on ActivityOverWorldEditorTest's ROM (one 16x32 sprite, red frame). */
    static ActivityOverWorldEditor openSprite() throws Exception {
        TileBank.clearCache();
        MainActivity main = TestRom.openInMain(ActivityOverWorldEditorTest.rom());
        ActivityOverWorldEditor screen = TestRom.openTool(main, "人物行走图", ActivityOverWorldEditor.class);
        TestRom.until(() -> screen.currentSprite != null);
        return screen;
    }

    /**
     * Picks a 16x32 PNG through the sprite screen's import and starts the page it opens: white
     * with a green 8x8 corner. White, its most frequent colour, is the background, the colour
     * that goes to a palette's colour 0.
     */
    static ImportImageProcessActivity importPicture(ActivityOverWorldEditor screen) throws Exception {
        Bitmap green = Bitmap.createBitmap(16, 32, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFFFFFFFF);
        for (int i = 0; i < 64; i++) {
            green.setPixel(i % 8, i / 8, ActivityOverWorldEditorTest.GREEN.toAndroidARGB());
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.cover_close).performClick();                 // 导入
        TestRom.choose(screen, png);
        ImportImageProcessActivity page = TestRom.start(ImportImageProcessActivity.class,
            shadowOf(screen).getNextStartedActivity());
        TestRom.await("the picture shown", () -> ((PaletteFragment) page.page).previewImage
            .getDrawable() != null);
        return page;
    }

    /** The colour the palette page's preview shows at x, y. */
    static int shown(ImportImageProcessActivity page, int x, int y) {
        android.graphics.drawable.Drawable d = ((PaletteFragment) page.page).previewImage.getDrawable();
        return ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(x, y);
    }

    /** Ticks the check box of the palette titled title. */
    static void check(ImportImageProcessActivity page, String title) {
        View label = TestRom.find(page.getWindow().getDecorView(), title);
        ((ViewGroup) label.getParent()).getChildAt(0).performClick();
        TestRom.idle();
    }

    /** The picture fitted to the sprite's own palette 0 comes back to the sprite screen. */
    @Test
    public void aPictureFittedToTheSpritesPaletteComesBack() throws Exception {
        ActivityOverWorldEditor screen = openSprite();
        ImportImageProcessActivity page = importPicture(screen);
        assertNotEquals(0xFF000000, shown(page, 10, 10));
        check(page, "原来的调色板0");
        // In the sprite's palette the white background is its colour 0, black.
        TestRom.await("the fitted picture", () -> shown(page, 10, 10) == 0xFF000000);
        assertEquals(ActivityOverWorldEditorTest.GREEN.toAndroidARGB(), shown(page, 4, 4));
        TestRom.clearToast();
        TestRom.click(page.getWindow().getDecorView(), "导入并适配调色板0");

        assertTrue(page.isFinishing());
        assertEquals("导入成功", TestRom.lastToast());
        assertEquals(0, screen.pendingIndex);
        assertEquals(ActivityOverWorldEditorTest.GREEN.toAndroidARGB(),
            ActivityOverWorldEditorTest.pixel(screen));
    }

    /**
     * The picture's own palette is used only once the warning is confirmed; leaving the page
     * before that hands nothing back.
     */
    @Test
    public void theImportedPaletteNeedsConfirmingAndLeavingGivesNothing() throws Exception {
        ActivityOverWorldEditor screen = openSprite();
        ImportImageProcessActivity page = importPicture(screen);
        PaletteFragment palettes = (PaletteFragment) page.page;
        palettes.importButton.performClick();
        TestRom.idle();
        assertTrue(palettes.confirmDialog.isShowing());
        palettes.confirmDialog.dismiss();
        page.onBackPressed();
        TestRom.idle();

        assertTrue(page.isFinishing());
        assertNull(screen.currentImage);
        assertNotEquals(ActivityOverWorldEditorTest.GREEN.toAndroidARGB(),
            ActivityOverWorldEditorTest.pixel(screen));

        page = importPicture(screen);
        palettes = (PaletteFragment) page.page;
        palettes.importButton.performClick();
        TestRom.idle();
        palettes.confirmDialog.findViewById(R.id.confirm_cancel_tv).performClick();
        TestRom.idle();
        assertTrue(page.isFinishing());
        assertEquals(-1, screen.pendingIndex);
        assertEquals(ActivityOverWorldEditorTest.GREEN.toAndroidARGB(),
            ActivityOverWorldEditorTest.pixel(screen));
    }
}
