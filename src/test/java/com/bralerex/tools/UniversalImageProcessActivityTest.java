package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.UniversalImageProcessActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 图片编辑器 (extension tab): a picture reduced to GBA colours, adjusted, and saved as PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniversalImageProcessActivityTest {

    static UniversalImageProcessActivity open() {
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        return TestRom.openTool(main, "图片编辑器", UniversalImageProcessActivity.class);
    }

    /** Pixel (0,0) is 0xFF123456, pixel (1,0) transparent. */
    static File source() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF123456);
        bitmap.setPixel(1, 0, 0);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Each channel keeps its top five bits, transparency takes the (black) backdrop; the result
     * is saved where the browser says.
     */
    @Test
    public void reducesAPictureToGbaColoursAndSavesIt() throws Exception {
        UniversalImageProcessActivity screen = open();
        screen.findViewById(R.id.button_open_image).performClick();
        TestRom.pickFile(source());
        TestRom.until(() -> screen.resultBitmap != null);
        assertEquals(0xFF103050, screen.resultBitmap.getPixel(0, 0));
        assertEquals(0xFF000000, screen.resultBitmap.getPixel(1, 0));

        screen.findViewById(R.id.button_save_image).performClick();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.png");
        TestRom.pickFile(target);
        assertTrue(TestRom.lastToast(), target.exists());
        try (java.io.InputStream in = new java.io.FileInputStream(target)) {
            assertEquals(0xFF103050, BitmapFactory.decodeStream(in).getPixel(0, 0));
        }
    }

    /** Brightness typed as -100 makes every pixel black once the 200 ms pause is over. */
    @Test
    public void brightnessFieldRedrawsTheResult() throws Exception {
        UniversalImageProcessActivity screen = open();
        screen.findViewById(R.id.button_open_image).performClick();
        TestRom.pickFile(source());
        TestRom.until(() -> screen.resultBitmap != null);
        Bitmap first = screen.resultBitmap;
        screen.brightnessEdit.setText("-100");
        TestRom.until(() -> screen.resultBitmap != first);
        assertEquals(-100, screen.brightnessSeekBar.getProgress() - 100);
        assertEquals(0xFF000000, screen.resultBitmap.getPixel(0, 0));
    }

    /** Saving before any picture is open is refused. */
    @Test
    public void saveWithoutAPictureIsRefused() {
        UniversalImageProcessActivity screen = open();
        screen.findViewById(R.id.button_save_image).performClick();
        assertEquals("请先选择图片", TestRom.lastToast());
    }
}
