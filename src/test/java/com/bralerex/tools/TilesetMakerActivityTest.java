package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.core.common.ui.tileset.ImportCallback;
import com.bralerex.tools.widget.TilemapImageView;
import app.tools.core.feature.tileset.ItemSelectedListener;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.TilesetMakerActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 图块编辑器 (extension tab), page 图块素材: an image cut into unique tiles and a tile map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TilesetMakerActivityTest {

    static ItemSelectedListener openTilePage() {
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        TilesetMakerActivity screen = TestRom.openTool(main, "图块编辑器", TilesetMakerActivity.class);
        screen.findViewById(R.id.tab_file).performClick();
        TestRom.idle();
        assertEquals(1, screen.viewPager.getCurrentItem());
        return (ItemSelectedListener) screen.fragments.get(1);
    }

    static File png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Three tiles in a row: A (green, red top-left pixel), A mirrored left to right, and all blue.
     * In 16 colours the mirror is no new tile; the map (two bytes a tile) gives tile 0, tile 0
     * with the X-flip bit (0x400), tile 1.
     */
    @Test
    public void importKeepsUniqueTilesAndExportsTheirMap() throws Exception {
        ItemSelectedListener page = openTilePage();
        Bitmap image = Bitmap.createBitmap(24, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF00F800);
        image.setPixel(0, 0, 0xFFF80000);
        image.setPixel(15, 0, 0xFFF80000);
        for (int y = 0; y < 8; y++) {
            for (int x = 16; x < 24; x++) {
                image.setPixel(x, y, 0xFF0000F8);
            }
        }
        page.importButton.performClick();
        TestRom.pickFile(png(image, "tiles.png"));
        TestRom.until(() -> page.tiles.size() > 0);
        assertEquals(2, page.tiles.size());

        page.rawExportButton.performClick();
        File map = new File(RuntimeEnvironment.getApplication().getCacheDir(), "map.raw");
        TestRom.pickFile(map);
        assertArrayEquals(new byte[]{0, 0, 0, 0x04, 1, 0}, Files.readAllBytes(map.toPath()));
    }

    /** Sides that are not multiples of 8 are refused and nothing is imported. */
    @Test
    public void refusesAnImageThatIsNotWholeTiles() throws Exception {
        ItemSelectedListener page = openTilePage();
        page.importButton.performClick();
        TestRom.pickFile(png(Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888), "odd.png"));
        TestRom.until(() -> "图片宽高必须是8的倍数".equals(TestRom.lastToast()));
        assertEquals(0, page.tiles.size());
    }

    /** Removing the only image empties the page; switching to 256 colours then finds no tiles. */
    @Test
    public void switchingColoursAfterRemovingTheLastImageKeepsThePageEmpty() throws Exception {
        ItemSelectedListener page = openTilePage();
        page.importButton.performClick();
        TestRom.pickFile(png(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "one.png"));
        TestRom.until(() -> page.tiles.size() > 0);
        page.statusText.performClick();                 // removes the shown image
        TestRom.until(() -> "0/0".equals(page.pageLabel.getText().toString()));
        page.bppSpinner.setSelection(1);
        TestRom.idle();
        assertEquals(0, page.tiles.size());
    }

    /**
     * Page 映射表: a sample two tiles wide (sheet tiles 0 and 1) tapped on the last column of the
     * first row paints only that cell; the second tile falls outside the map, and the first cell
     * of the next row stays tile 0 in the exported map.
     */
    @Test
    public void aStampAtTheRightEdgeLeavesTheNextRowAlone() throws Exception {
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        TilesetMakerActivity screen = TestRom.openTool(main, "图块编辑器", TilesetMakerActivity.class);
        ImportCallback page = (ImportCallback) screen.fragments.get(0);
        Bitmap sheet = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        sheet.eraseColor(0xFFF80000);
        page.importTilesetButton.performClick();
        TestRom.pickFile(png(sheet, "sheet.png"));
        TestRom.idle();
        page.sampleWidthControl.setValue(2);
        page.modeGroup.check(R.id.tilemap_mode_edit);
        TestRom.idle();

        TilemapImageView map = page.mapView;
        RectF shown = map.getMatrixRectF();
        float tile = 8 * map.getScale();
        float x = shown.left + 29.5f * tile;
        float y = shown.top + 0.5f * tile;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestRom.idle();

        page.exportRawButton.performClick();
        File raw = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edge.raw");
        TestRom.pickFile(raw);
        byte[] data = Files.readAllBytes(raw.toPath());
        assertEquals(1200, data.length);
        assertEquals(0, data[29 * 2]);       // the tapped cell: sheet tile 0
        assertEquals(0, data[30 * 2]);       // row 1, column 0: untouched
    }
}
