package app.codec.lz77;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.core.util.codec.lz77.TileSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The codecs the image screens rest on: LZ77, GBA 15-bit colours and 4bpp tiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCodecTest {

    /** Repeats (back-references), a run (overlapping reference) and literals come back as given. */
    @Test
    public void lz77RoundTripKeepsTheDataAndReportsTheBytesUsed() {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i < 100 ? i % 7 : i < 200 ? 0x55 : i * 31);
        }
        byte[] packed = Lz77Codec.compress(data, true);
        assertEquals(0x10, packed[0]);
        assertEquals(0, packed.length % 4);
        assertTrue("repeats must be packed", packed.length < data.length);

        byte[] inRom = new byte[packed.length + 8];
        System.arraycopy(packed, 0, inRom, 4, packed.length);
        CoverSection section = Lz77Codec.decodeSection(inRom, 4);
        assertArrayEquals(data, section.getBytes());
        assertTrue(section.getIndex() <= packed.length && section.getIndex() > packed.length - 4);
    }

    /** A colour keeps its top five bits a channel, red lowest, in two little-endian bytes. */
    @Test
    public void paletteConvertsToGbaColoursAndBack() {
        GbaColor[] colors = {new GbaColor(248, 0, 0), new GbaColor(0, 248, 0), new GbaColor(8, 16, 255)};
        byte[] data = TileCodec.packColorArray(colors);
        assertArrayEquals(new byte[]{0x1F, 0x00, (byte) 0xE0, 0x03, 0x41, 0x7C}, data);
        GbaColor[] back = TileCodec.unpackColors(data);
        assertEquals(248, back[0].getRed());
        assertEquals(248, back[1].getGreen());
        assertEquals(8, back[2].getRed());
        assertEquals(16, back[2].getGreen());
        assertEquals(248, back[2].getBlue());
    }

    /** 8x8 tiles, two pixels a byte, left pixel in the low nibble; decoding draws the palette. */
    @Test
    public void fourBppTilesDecodeToThePaletteAndEncodeBack() {
        GbaColor[] palette = new GbaColor[16];
        for (int i = 0; i < 16; i++) {
            palette[i] = new GbaColor(i * 16, 0, 248 - i * 8);
        }
        byte[] tiles = new byte[2 * 32];
        tiles[0] = 0x21;           // tile 0, row 0: pixels 1, 2
        tiles[32 + 4] = 0x0F;      // tile 1, row 1: pixel 15 at x = 8
        TileSet set = new TileSet(16, 8, tiles, palette);
        Bitmap bitmap = set.getBitmap(false);
        assertEquals(palette[1].toAndroidARGB(), bitmap.getPixel(0, 0));
        assertEquals(palette[2].toAndroidARGB(), bitmap.getPixel(1, 0));
        assertEquals(palette[15].toAndroidARGB(), bitmap.getPixel(8, 1));
        assertEquals(palette[0].toAndroidARGB(), bitmap.getPixel(9, 1));

        assertArrayEquals(tiles, new TileSet(bitmap, palette, 16).getActivityData());
    }

    /** 8bpp: one byte a pixel, 8x8 tiles left to right; a picture wider than tall encodes too. */
    @Test
    public void eightBppTilesEncodeInTileOrder() {
        GbaColor[] palette = new GbaColor[256];
        for (int i = 0; i < 256; i++) {
            palette[i] = new GbaColor(i % 32 * 8, i / 32 * 8, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(palette[1].toAndroidARGB());
        bitmap.setPixel(0, 0, palette[200].toAndroidARGB());
        bitmap.setPixel(9, 1, palette[7].toAndroidARGB());
        byte[] data = new TileSet(bitmap, palette, 256).getActivityData();
        assertEquals(128, data.length);
        assertEquals((byte) 200, data[0]);
        assertEquals(7, data[64 + 8 + 1]);
        assertEquals(1, data[1]);
    }
}
