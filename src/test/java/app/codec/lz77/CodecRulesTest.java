package app.codec.lz77;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import app.cache.codec.gba.color.GbaColor;
import app.core.util.codec.lz77.TileSet;
import app.gba.editor.core.rom.RomAccessor;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.chunks.PngChunkPLTE;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rules the image jobs rest on: the GBA LZ77 format (BIOS LZ77UnComp: a header of 0x10 and the
 * 24-bit size, then groups of one flag byte, most significant bit first, 1 = reference, and eight
 * tokens; a reference is two bytes, length - 3 in the high nibble, distance - 1 in the other 12
 * bits), the colours a quantized picture is held to, and an indexed PNG's palette on import.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodecRulesTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * Data another encoder wrote decodes: distance 1 with the longest length (a run), a distance
     * that needs the 12-bit field's high nibble, three flag groups, and a stop at the declared size
     * in mid-group (flag bits and bytes after it are not read), both from a byte array (the image
     * screens) and from the ROM itself.
     */
    @Test
    public void decodesAStreamWrittenByHandFromTheFormat() {
        byte[] stream = bytes(
            0x10, 0x16, 0x01, 0x00,                       // size 278
            0x0F, 0x11, 0x22, 0x33, 0x44,                 // 4 literals, then 4 x (18, distance 1)
            0xF0, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0xF0, 0x00,
            0xFF, 0xF0, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0xF0, 0x00, // 8 x (18, distance 1)
            0xF0, 0x00, 0xF0, 0x00, 0xF0, 0x00, 0xF0, 0x00,
            0xF7, 0xF0, 0x00, 0xF0, 0x00, 0xF0, 0x00,     // 3 x (18, 1), (3, distance 274), literal
            0x01, 0x11, 0x55,
            0xEE, 0xEE);                                  // after the end: not read
        byte[] expected = new byte[278];
        Arrays.fill(expected, (byte) 0x44);
        expected[0] = expected[274] = 0x11;
        expected[1] = expected[275] = 0x22;
        expected[2] = expected[276] = 0x33;
        expected[277] = 0x55;

        CoverSection section = Lz77Codec.decodeSection(stream, 0);
        assertArrayEquals(expected, section.getBytes());
        assertEquals("bytes used: header and tokens up to the last one", 44, section.getIndex());

        byte[] rom = new byte[0x400];
        Arrays.fill(rom, (byte) 0xFF);
        System.arraycopy(stream, 0, rom, 0x200, stream.length);
        app.tools.core.settings.AppContext.getInstance().init();
        RomAccessor accessor = RomAccessor.create();
        accessor.holder.setBytes(rom);
        assertArrayEquals(expected, Lz77Codec.decompress(accessor, 0x200));
    }

    /**
     * The encoder writes the format exactly: literals with a 0 flag bit, a reference as (length -
     * 3) << 4 | (distance - 1) >> 8 and then (distance - 1) & 0xFF, the length capped at 18, and a
     * ninth token opening a new flag group; with padding, zeros up to a multiple of 4.
     */
    @Test
    public void compressWritesTheBytesTheFormatPrescribes() {
        byte[] abc = bytes(1, 2, 3, 1, 2, 3, 1, 2, 3);
        assertArrayEquals(bytes(0x10, 9, 0, 0, 0x10, 1, 2, 3, 0x30, 0x02), Lz77Codec.compress(abc));
        assertArrayEquals(bytes(0x10, 9, 0, 0, 0x10, 1, 2, 3, 0x30, 0x02, 0, 0),
            Lz77Codec.compress(abc, true));

        byte[] long21 = new byte[21];
        for (int i = 0; i < long21.length; i++) {
            long21[i] = (byte) (i % 3 + 1);
        }
        assertArrayEquals(bytes(0x10, 21, 0, 0, 0x10, 1, 2, 3, 0xF0, 0x02), Lz77Codec.compress(long21));

        byte[] nine = bytes(0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertArrayEquals(bytes(0x10, 9, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 0, 8),
            Lz77Codec.compress(nine));
    }

    /**
     * Colours passed as fixed are pinned in the quantized palette: the palette handed back starts
     * with them and, with them, holds no more colours than were asked for (here a picture of
     * exactly that many colours and black pinned), and the picture uses only its colours.
     */
    @Test
    public void fixedColoursTakeTheirPlaceInsideTheColourCount() {
        int[] colours = {0xFFF80000, 0xFF00F800, 0xFF0000F8, 0xFFF8F8F8};
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 64; i++) {
            picture.setPixel(i % 8, i / 8, colours[i / 16]);
        }
        List<Integer> palette = new ArrayList<>();
        Bitmap result = PaletteQuantizer.quantizeLegacy(4, picture, new int[]{Color.BLACK}, palette, true);

        assertEquals(Color.BLACK, (int) palette.get(0));
        assertTrue("at most 4 colours: " + palette, palette.size() <= 4);
        Set<Integer> used = new HashSet<>();
        for (int i = 0; i < 64; i++) {
            used.add(result.getPixel(i % 8, i / 8));
        }
        assertTrue(palette.containsAll(used));
    }

    /**
     * An indexed PNG keeps its palette; the entry its tRNS chunk marks see-through (alpha 0) is
     * moved to slot 0 and the pixels follow it, so the 4bpp tiles hold the new indices, left
     * pixel in the low nibble.
     */
    @Test
    public void anIndexedPngPutsItsTransparentEntryInSlotZero() throws Exception {
        ImageInfo info = new ImageInfo(8, 8, 4, false, false, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PngWriter writer = new PngWriter(out, info);
        PngChunkPLTE plte = writer.getMetadata().createPLTEChunk();
        plte.setNentries(4);
        plte.setEntry(0, 248, 0, 0);
        plte.setEntry(1, 0, 248, 0);
        plte.setEntry(2, 0, 0, 248);
        plte.setEntry(3, 248, 248, 248);
        writer.getMetadata().createTRNSChunk().setPalletteAlpha(new int[]{255, 0});
        for (int y = 0; y < 8; y++) {
            ImageLineInt line = new ImageLineInt(info);
            Arrays.fill(line.getScanline(), 1);
            if (y == 0) {
                line.getScanline()[0] = 0;
                line.getScanline()[2] = 2;
                line.getScanline()[3] = 3;
            }
            writer.writeRow(line);
        }
        writer.end();

        TileSet tiles = ImageDecoder.decodeWithPaletteSize(new ByteArrayInputStream(out.toByteArray()), 16);
        GbaColor[] palette = tiles.getColors();
        assertEquals(new GbaColor(0, 248, 0), palette[0]);
        assertEquals(new GbaColor(248, 0, 0), palette[1]);
        assertEquals(new GbaColor(0, 0, 248), palette[2]);
        byte[] data = tiles.getActivityData();
        assertEquals(32, data.length);
        assertArrayEquals(new byte[]{0x01, 0x32, 0x00, 0x00}, Arrays.copyOf(data, 4));
        assertEquals(0, data[4]);
    }
}
