/*
 * Holds fixed lookup tables keyed by android.util.Size, whose equals and hashCode compare width
 * and height, so a freshly built Size finds an entry. Static fields initialise in order: the size
 * lists first, then createBlockHeaders fills BLOCK_HEADERS and createFormats fills FORMATS, each
 * once at class load. Every size in VALID_SIZES has an entry in both maps, while BLOCK_HEADERS
 * also covers pairs with no layouts.
 */
package app.cache.codec.image.raw;

import android.util.Size;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class EmptyHolder {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> SIZE_OPTIONS = Arrays.asList(new Integer[]{16, 32, 64});
    /**
     * Double-brace initialisation makes an anonymous HashSet subclass whose instance block adds
     * four sizes. The set stays mutable, and 64x32 has layouts in FORMATS but is not listed here.
     */
    public static final HashSet<Size> VALID_SIZES = new HashSet<Size>() {{
        add(new Size(16, 16));
        add(new Size(16, 32));
        add(new Size(32, 32));
        add(new Size(64, 64));
    }};
    /**
     * Calling createBlockHeaders again returns a new, separate map, not this instance.
     */
    public static final Map<Size, SizeCodes> BLOCK_HEADERS = createBlockHeaders();
    public static final Map<Size, TileFormat[]> FORMATS = createFormats();

    /**
     * Covers all nine width and height pairs drawn from 16, 32 and 64, and each key matches the
     * values passed to SizeCodes.fromSize.
     */
    public static Map<Size, SizeCodes> createBlockHeaders() {
        Map<Size, SizeCodes> dimensions = new HashMap<>();
        dimensions.put(new Size(16, 16), SizeCodes.fromSize(16, 16));
        dimensions.put(new Size(16, 32), SizeCodes.fromSize(16, 32));
        dimensions.put(new Size(16, 64), SizeCodes.fromSize(16, 64));
        dimensions.put(new Size(32, 16), SizeCodes.fromSize(32, 16));
        dimensions.put(new Size(32, 32), SizeCodes.fromSize(32, 32));
        dimensions.put(new Size(32, 64), SizeCodes.fromSize(32, 64));
        dimensions.put(new Size(64, 16), SizeCodes.fromSize(64, 16));
        dimensions.put(new Size(64, 32), SizeCodes.fromSize(64, 32));
        dimensions.put(new Size(64, 64), SizeCodes.fromSize(64, 64));
        return dimensions;
    }

    /**
     * Only 16x16, 16x32, 32x32, 64x32 and 64x64 get an entry, so a lookup for any other size returns
     * null. Every array has six layouts, with DEFAULT at index 0.
     */
    public static Map<Size, TileFormat[]> createFormats() {
        Map<Size, TileFormat[]> formats = new HashMap<>();
        // Each non-default layout lists one or more pieces whose first two values start at minus
        // half the size, -8 and -8 for 16x16. The third and fourth values give the piece's width
        // and height.
        formats.put(new Size(16, 16), new TileFormat[] { TileFormat.DEFAULT,
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -8, 16, 16, 0, 2) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -8, 16, 16, 0, 1) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -8, 16, 8, 0, 2), new TextChangedDefaults(-8, 0, 16, 8, 2, 3) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -8, 16, 16, 0, 2), new TextChangedDefaults(-8, -8, 16, 16, 0, 3) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -8, 16, 16, 0, 1), new TextChangedDefaults(-8, -8, 16, 16, 0, 3) })
        });
        // In index 3 the pieces stack down the 32-pixel height as rows -16 to 0, 0 to 8 and 8 to
        // 16, covering it with no gap or overlap.
        formats.put(new Size(16, 32), new TileFormat[] { TileFormat.DEFAULT,
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -16, 16, 32, 0, 2) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -16, 16, 32, 0, 1) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -16, 16, 16, 0, 2), new TextChangedDefaults(-8, 0, 16, 8, 4, 2), new TextChangedDefaults(-8, 8, 16, 8, 6, 3) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -16, 16, 16, 0, 2), new TextChangedDefaults(-8, 0, 16, 16, 4, 3) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-8, -16, 16, 16, 0, 1), new TextChangedDefaults(-8, 0, 16, 16, 4, 3) })
        });
        // 32x32 layouts
        TileFormat[] formats32 = new TileFormat[6];
        // Every size shares the one TileFormat.DEFAULT instance at index 0.
        formats32[0] = TileFormat.DEFAULT;
        formats32[1] =
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-16, -16, 32, 32, 0, 2) });
        formats32[2] =
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-16, -16, 32, 32, 0, 1) });
        // Same three-piece split as 16x32 at width 32; the fifth values 0, 8 and 12 grow with each
        // piece's vertical start.
        formats32[3] =
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-16, -16, 32, 16, 0, 2), new TextChangedDefaults(-16, 0, 32, 8, 8, 2), new TextChangedDefaults(-16, 8, 32, 8, 12, 3) });
        formats32[4] =
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-16, -16, 32, 16, 0, 2), new TextChangedDefaults(-16, 0, 32, 16, 8, 3) });
        formats32[5] =
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-16, -16, 32, 16, 0, 1), new TextChangedDefaults(-16, 0, 32, 16, 8, 3) });
        formats.put(new Size(32, 32), formats32);
        // Indices 3 to 5 repeat index 1's single full-size piece, so for the 64-wide sizes no
        // layout splits the tile.
        formats.put(new Size(64, 32), new TileFormat[] {
                TileFormat.DEFAULT,
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -16, 64, 32, 0, 2) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -16, 64, 32, 0, 1) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -16, 64, 32, 0, 2) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -16, 64, 32, 0, 2) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -16, 64, 32, 0, 2) })
        });
        formats.put(new Size(64, 64), new TileFormat[] {
                TileFormat.DEFAULT,
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -32, 64, 64, 0, 2) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -32, 64, 64, 0, 1) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -32, 64, 64, 0, 2) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -32, 64, 64, 0, 2) }),
                new TileFormat(new TextChangedDefaults[] { new TextChangedDefaults(-32, -32, 64, 64, 0, 2) })
        });
        // The returned HashMap is mutable, and FORMATS keeps the one built at class load.
        return formats;
    }
}
