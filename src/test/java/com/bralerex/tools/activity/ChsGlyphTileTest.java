package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import app.codec.lz77.PixelFormat;

/**
 * The Chinese glyph screen that translation (tool "文本汉化") opens once it has found the ROM's
 * Chinese font: it lists the font's glyphs, big or small.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the glyphs are drawn from BMP bytes, which only native graphics decodes
public class ChsGlyphTileTest {
    private static final int BIG = 0x900000;
    private static final int SMALL = 0xA00000;

    /** Opens the screen the way translation does once it found both fonts. */
    private static ChsGlyphTileActivity open(int big, boolean compact) throws Exception {
        TestRom.freshProcess();
        ActivityHH hh = TestRom.openTool(TestRom.openInMain(TestRom.write(null)), "文本汉化",
            ActivityHH.class);
        ChsGlyphTileActivity.launch(hh, hh.rom, big, SMALL, PixelFormat.NGP_2BPP, 16, 12,
            compact, true);
        return TestRom.start(ChsGlyphTileActivity.class, shadowOf(hh).getNextStartedActivity());
    }

    /**
     * Codes 0x100 to 0x1EF6 less areas 0x06 and 0x1B: 27 full areas and 0xF7 codes of the last.
     * Choosing the small font lists the small font's glyphs.
     */
    @Test
    public void listsTheBigFontsGlyphsAndTheSmallOnesOnRequest() throws Exception {
        ChsGlyphTileActivity screen = open(BIG, false);
        assertEquals(27 * 256 + 0xF7, screen.adapter.getItemCount());
        assertEquals(BIG, screen.adapter.baseOffset);

        ((Spinner) screen.findViewById(R.id.comp_spinner)).setSelection(1);
        TestRom.idle();
        assertEquals(SMALL, screen.adapter.baseOffset);
    }

    /** A compact font leaves out points 0xF7 to 0xFF of every area. */
    @Test
    public void aCompactFontListsNoCodesFromF7Up() throws Exception {
        ChsGlyphTileActivity screen = open(BIG, true);
        assertEquals(28 * 0xF7, screen.adapter.getItemCount());
        assertEquals(0x1F6, (int) screen.adapter.getItem(0xF6));
        assertEquals(0x200, (int) screen.adapter.getItem(0xF7));
    }

    /** Without a font address there is nothing to show: the screen closes. */
    @Test
    public void closesWithoutAFontAddress() throws Exception {
        ChsGlyphTileActivity screen = open(0, false);
        assertTrue(screen.isFinishing());
    }
}
