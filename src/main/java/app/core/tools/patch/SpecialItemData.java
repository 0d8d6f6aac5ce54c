package app.core.tools.patch;

import app.codec.lz77.Lz77Codec;

/**
 * Default icons of the four special items (隐身衣, 治疗仓, 随身电脑, 抽奖机), used until the user imports
 * a 24*24 icon. The original artwork is not in the project, so each icon is a plain placeholder: a
 * bordered square in its own colour on a transparent background. Icons are 24*24 pixels, 4 bits per
 * pixel in 8*8 tiles, and like the palettes LZ77-compressed, the form the item icon table points to.
 */
public class SpecialItemData {

    // Fill colours as 15-bit BGR: grey-blue, red, teal, gold. Border is dark grey.
    public static final int[] FILL_COLORS = {0x5A52, 0x1CDF, 0x5E80, 0x1B3F};
    public static final int BORDER_COLOR = 0x2108;

    public static byte[] getIconOne() {
        return buildIcon();
    }

    public static byte[] getIconTwo() {
        return buildIcon();
    }

    public static byte[] getIconThree() {
        return buildIcon();
    }

    public static byte[] getIconFour() {
        return buildIcon();
    }

    public static byte[] getPaletteOne() {
        return buildPalette(FILL_COLORS[0]);
    }

    public static byte[] getPaletteTwo() {
        return buildPalette(FILL_COLORS[1]);
    }

    public static byte[] getPaletteThree() {
        return buildPalette(FILL_COLORS[2]);
    }

    public static byte[] getPaletteFour() {
        return buildPalette(FILL_COLORS[3]);
    }

    /**
     * Colour index 0 is transparent, 1 the border and 2 the fill. The square spans pixels 3 to 20
     * on both axes.
     */
    public static byte[] buildIcon() {
        byte[] tiles = new byte[3 * 3 * 32];
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 24; x++) {
                int index = 0;
                if (x >= 3 && x <= 20 && y >= 3 && y <= 20) {
                    index = (x == 3 || x == 20 || y == 3 || y == 20) ? 1 : 2;
                }
                // tiles run left to right, then top to bottom; two pixels per byte, left one low
                int tile = (y / 8) * 3 + (x / 8);
                int pos = tile * 32 + (y % 8) * 4 + (x % 8) / 2;
                if ((x & 1) == 0) {
                    tiles[pos] |= (byte) index;
                } else {
                    tiles[pos] |= (byte) (index << 4);
                }
            }
        }
        return Lz77Codec.compress(tiles);
    }

    public static byte[] buildPalette(int fill) {
        byte[] palette = new byte[32];
        palette[2] = (byte) BORDER_COLOR;
        palette[3] = (byte) (BORDER_COLOR >> 8);
        palette[4] = (byte) fill;
        palette[5] = (byte) (fill >> 8);
        return Lz77Codec.compress(palette);
    }
}
