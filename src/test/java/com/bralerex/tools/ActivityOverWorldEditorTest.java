package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.gfx.tileset.TileBank;
import com.bralerex.tools.activity.ActivityOverWorldEditor;
import com.bralerex.tools.activity.MainActivity;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 人物行走图: an overworld sprite's frames drawn in its palette, frame by frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityOverWorldEditorTest {
    static final GbaColor RED = new GbaColor(248, 0, 0), GREEN = new GbaColor(0, 248, 0);

    /**
     * FireRed reads the sprite table's address at 0x5F2F4 (table at 0x330000: one sprite, at
     * 0x331000) and the sprite palettes' at 0x5F4D8 (0x334000: palette 0x335000 with tag 0x1100,
     * then the end tag 0x11FF). The sprite: palette tag 0x1100, 16x32, frame table at 0x332000
     * with two frames, all colour 1 (red) and all colour 2 (green).
     */
    static File rom() throws Exception {
        return TestRom.write(rom -> {
            TestRom.putPointer(rom, 0x5F2F4, 0x330000);
            TestRom.putPointer(rom, 0x330000, 0x331000);
            int sprite = 0x331000;
            Arrays.fill(rom, sprite, sprite + 0x24, (byte) 0);
            rom[sprite] = (byte) 0xFF;
            rom[sprite + 1] = (byte) 0xFF;
            rom[sprite + 3] = 0x11;
            rom[sprite + 8] = 16;
            rom[sprite + 10] = 32;
            TestRom.putPointer(rom, sprite + 0x1C, 0x332000);
            TestRom.putPointer(rom, 0x332000, 0x333000);
            TestRom.putPointer(rom, 0x332008, 0x333100);
            Arrays.fill(rom, 0x333000, 0x333100, (byte) 0x11);
            Arrays.fill(rom, 0x333100, 0x333200, (byte) 0x22);

            TestRom.putPointer(rom, 0x5F4D8, 0x334000);
            TestRom.putPointer(rom, 0x334000, 0x335000);
            rom[0x334004] = 0x00;
            rom[0x334005] = 0x11;
            rom[0x33400C] = (byte) 0xFF;
            rom[0x33400D] = 0x11;
            GbaColor[] palette = new GbaColor[16];
            Arrays.fill(palette, new GbaColor(0, 0, 0));
            palette[1] = RED;
            palette[2] = GREEN;
            byte[] data = TileCodec.packColorArray(palette);
            System.arraycopy(data, 0, rom, 0x335000, data.length);
        });
    }

    static int pixel(ActivityOverWorldEditor screen) {
        return ((BitmapDrawable) screen.previewImage.getDrawable()).getBitmap().getPixel(4, 4);
    }

    @Test
    public void showsTheSpritesFramesInItsPalette() throws Exception {
        TileBank.clearCache();
        MainActivity main = TestRom.openInMain(rom());
        ActivityOverWorldEditor screen = TestRom.openTool(main, "人物行走图", ActivityOverWorldEditor.class);
        TestRom.until(() -> screen.currentSprite != null);
        assertEquals(16, screen.originalImage.getWidth());
        assertEquals(32, screen.originalImage.getHeight());
        assertEquals(0x333000, screen.pending);
        assertEquals(RED.toAndroidARGB(), pixel(screen));

        screen.frameIndexButton.increase();
        assertEquals(0x333100, screen.pending);
        assertEquals(GREEN.toAndroidARGB(), pixel(screen));
        // There is no third frame: the button stops at the last one.
        screen.frameIndexButton.increase();
        assertEquals(1, screen.frameIndexButton.getValue());
    }

    /** A 16x32 sprite resized to 32x32 (a size the spinners offer) gets new subsprite tables. */
    @Test
    public void resizeTo32x32QueuesSubspriteTables() throws Exception {
        TileBank.clearCache();
        MainActivity main = TestRom.openInMain(rom());
        ActivityOverWorldEditor screen = TestRom.openTool(main, "人物行走图", ActivityOverWorldEditor.class);
        TestRom.until(() -> screen.currentSprite != null);
        screen.widthSpinner.setSelection(1);
        assertEquals(32, screen.getSelectedHeight());
        assertNotNull(screen.buildChanges().getChunk("subspriteTablesData"));
    }
}
