package app.cover.export;

import android.graphics.Bitmap;
import android.util.Size;

import androidx.annotation.NonNull;

import com.bralerex.tools.activity.ActivityCoverTitle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.common.color.PaletteConverter;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.ByteSlice;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.PaletteColor;
import app.graphics.palette.TileCodec;
import app.cover.export.ImageResource;
import app.cache.codec.image.LayerMap;

// Builds the layer map for the cover title screen: the background palettes and the
// banner, start, background, title and icon graphics, each encoded with its palette.
public class BackgroundLoader extends ActivityPresenter<ActivityCoverTitle> {

    private static final String GSTATE_BG_PALS = "gGraphics_TitleScreen_BackgroundPals";
    private static final String GSTATE_BANNER  = "SE_BANNER";
    private static final String GSTATE_TITLE   = "SE_TITLE";
    private static final String GSTATE_BG      = "SE_BG";
    private static final String GSTATE_START   = "SE_START";
    private static final String GSTATE_ICON    = "SE_ICON";

    private static final String GSTATE_BANNER_RAW = "BANNER_RAW";
    private static final String GSTATE_TITLE_RAW  = "TITLE_RAW";
    private static final String GSTATE_BG_RAW     = "BG_RAW";
    private static final String GSTATE_START_RAW  = "START_RAW";

    private static final int TITLE_PAL_SIZE  = 32;

    public final Map<Integer, Bitmap> cache = new HashMap<>();
    public List<PaletteColor> backgroundEntries;
    public List<PaletteColor> titlePalette;
    public List<PaletteColor> bannerPalette;
    public List<PaletteColor> iconPalette;
    public BackgroundResult bg;

    public int slotCount;
    public BackgroundParams params = new BackgroundParams(null);

    @Override
    @NonNull
    public LayerMap buildLayerMap() {
        LayerMap layers = super.buildLayerMap();

        // The palette block is built when either source is present. A missing source falls back to
        // the default palette encoded for its own slot id.
        if (bannerPalette != null || bg != null) {
            // Two 32-byte palettes share this buffer: the background at offset 0 and the banner at
            // offset 32. The banner palette must serialize to at most 32 bytes or the copy throws.
            // A longer background palette spills into the banner half, and the banner copy then
            // overwrites that part.
            byte[] titleColors = new byte[TITLE_PAL_SIZE * 2];
            int[] pal = getSlotIds();

            byte[] bgPal = bg != null
                    ? TileCodec.serializePalette(bg.getPaletteColors(), false)
                    : defaultPalettes.encodeDefault(pal[0], TITLE_PAL_SIZE);
            System.arraycopy(bgPal, 0, titleColors, 0, bgPal.length);

            byte[] tPal = bannerPalette != null
                    ? TileCodec.serializeColorList(bannerPalette, false)
                    : defaultPalettes.encodeDefault(pal[1], TITLE_PAL_SIZE);
            System.arraycopy(tPal, 0, titleColors, TITLE_PAL_SIZE, tPal.length);

            // Passes 0 when both slot ids are the same and 64 (TITLE_PAL_SIZE * 2) when they
            // differ.
            layers.put(GSTATE_BG_PALS, new ImageResource(pal[0], titleColors,
                    pal[0] == pal[1] ? 0 : TITLE_PAL_SIZE * 2, true));
        }

        // Each key from 0 to 4 writes one encoded layer plus its LZ77-compressed tile data. Any
        // other key is ignored, and iteration order does not matter because each key writes
        // different layer names.
        for (Map.Entry<Integer, Bitmap> entry : cache.entrySet()) {
            int index = entry.getKey();
            Bitmap bitmap = entry.getValue();
            switch (index) {
                case 0: {
                    var img = TileCodec.createImageData(32, 32, bitmap, 14);
                    var bannerData = TileCodec.encodeBitmapPalette(img.bitmap, bannerPalette);
                    layers.put(GSTATE_BANNER, new ImageResource(getBannerSlot(), bannerData, params.bannerOffset, true));

                    byte[] bannerRaw = Lz77Codec.compress(img.tileData);
                    layers.put(GSTATE_BANNER_RAW, new ImageResource(getBannerRawSlot(), bannerRaw, params.bannerRawOffset, true));
                    break;
                }
                case 1: {
                    // This case uses bg rather than the cached bitmap, so bg must be non-null
                    // whenever key 1 is cached. The same color array is set on bg and used to
                    // encode the start data.
                    PaletteColor[] pal = bg.getTileColors();
                    bg.setColors(pal);

                    var img = TileCodec.createImageData(32, 32, bg.getBankIndex(), 15);
                    byte[] startData = TileCodec.encodeBitmap4bppArray(img.bitmap, pal);
                    layers.put(GSTATE_START, new ImageResource(getStartSlot(), startData, params.startOffset, true));

                    byte[] startRaw = Lz77Codec.compress(img.tileData);
                    layers.put(GSTATE_START_RAW, new ImageResource(getDefaultPaletteSize(), startRaw, params.startRawOffset, true));
                    break;
                }
                case 2: {
                    var img = TileCodec.createImageData(32, 32, bitmap, 13);
                    var bgData = TileCodec.encodeBitmapPalette(img.bitmap, backgroundEntries);
                    layers.put(GSTATE_BG, new ImageResource(getBgSlot(), bgData, params.bgOffset, true));

                    byte[] bgRaw = Lz77Codec.compress(img.tileData);
                    layers.put(GSTATE_BG_RAW, new ImageResource(getBgRawSlot(), bgRaw, params.enabled, true));
                    break;
                }
                case 3: {
                    var img = TileCodec.createImageData(32, 32, bitmap, 0);
                    byte[] titleData = TileCodec.encodeBitmapIndices(img.bitmap, PaletteConverter.toColorArray(titlePalette), true);
                    layers.put(GSTATE_TITLE, new ImageResource(getTitleSlot(), titleData, params.brightness, true));

                    byte[] titleRaw = Lz77Codec.compress(img.tileData);
                    layers.put(GSTATE_TITLE_RAW, new ImageResource(getTitleRawSlot(), titleRaw, params.titleRawOffset, true));
                    break;
                }
                case 4: {
                    byte[] data = TileCodec.encodeBitmap(bitmap, PaletteConverter.toColorArray(iconPalette), true);
                    layers.put(GSTATE_ICON, new ImageResource(getSelectedSlot(), data, params.iconOffset, true));
                    break;
                }
            }
        }

        return layers;
    }

    public final int getDefaultPaletteSize() {
        return defaultPalettes.getDefaults().getCount();
    }

    // A zero width or height is derived from the slice's pixel count (two pixels per byte).
    public final FrameCursor createTileDescriptor(int tileW, int tileH, int slotIdx, PaletteColor[] colors) {
        ByteSlice slice = Lz77Codec.extractSlice(defaultPalettes.getSource(), slotIdx);
        int pixelCount = slice.getLength() * 2;
        int w = tileW, h = tileH;
        if (w == 0 && h == 0) {
            // A 512-byte slice gives 1024 pixels, so computeSize receives 16.
            Size xy = TileCodec.computeSize(pixelCount / 64);
            w = xy.getWidth();
            h = xy.getHeight();
        } else if (w == 0) {
            // h is nonzero here, since both-zero was handled above. Integer division drops any
            // remainder: a 512-byte slice gives 1024 pixels, so h = 32 gives w = 32.
            w = pixelCount / h;
        } else if (h == 0) {
            h = pixelCount / w;
        }
        return new FrameCursor(slice, w, h, colors);
    }
}
