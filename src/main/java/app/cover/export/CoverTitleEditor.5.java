package app.cover.export;

import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import app.db.callback.Processor;
import app.codec.lz77.Lz77Codec;
import app.codec.lz77.PaletteColor;
import app.rom.tools.data.graphics.PaletteResult;
import app.rom.tools.data.graphics.TileCodec;
import app.cache.io.RomReader;
import app.about.ui.ActivityPresenter;
import app.rom.tools.model.EntryInfo;

/**
 * Loads the cover-title palette and background from the ROM and records their offsets in infoView.
 */
public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle> {
    public PaletteColor[] colors;
    public ElementConsumer elementConsumer = new ElementConsumer(null);
    public int maxColors;
    public RomOffsetInfoView infoView;
    public int colorDepth = 16;
    public LinearLayout container;
    public List<PaletteColor> groupMap;
    public int paletteSize;
    public byte[] lastPalBytes;
    public Spinner paletteSpinner;
    public boolean isSpecial = false;
    public PaletteColor savedColor = null;
    public PaletteColor firstColor = null;


    public final PaletteColor[] loadTiles() {
        var colors = romReader.readPalette(getPaletteOffset(), 0x100);

        // 0x4770 is the Thumb instruction "bx lr"
        isSpecial = romReader.readShort(romReader.getOffsets().getRoutineOffset()) == 0x4770;
        firstColor = colors[0];

        if (!isSpecial) {
            var color2 = getTitlePalette();

            // For a 256-entry palette this is index 0xEF, inside the 16-colour slice used below.
            // The original colour is kept in savedColor.
            savedColor = colors[colors.length - 0x11];
            colors[colors.length - 0x11] = color2[1];
        }

        return colors;

    }

    public final PaletteResult buildImage() {
        int bgAddr, colPtr;
        var bgTable = romReader.readShort(0xaaad8);

        bgAddr = getImageOffset();
        // Bit 7 of the halfword picks the mode. For example, 0x0080 gives 1, which means 256
        // colours and the whole palette. 0 means 16 colours using entries 0xE0 to 0xF0.
        colPtr = (bgTable >> 7) % 2;

        PaletteResult bg;
        PaletteColor[] colTemp;

        AtomicInteger sizeHolder = new AtomicInteger();

        if (colPtr == 1) {
            colorDepth = 256;
            colTemp = colors;
            bg = buildTilesWide(bgAddr, colTemp, sizeHolder);
        } else {
            colorDepth = 16;
            colTemp = PaletteUtils.slice(colors, 0xE0, 0xF0);
            bg = buildTilesSimple(bgAddr, colTemp, sizeHolder);
        }

        elementConsumer.imageLength = sizeHolder.get();

        var palPtr = filterText();
        var img = Lz77Codec.decompress(romReader.getRomData(), palPtr);

        lastPalBytes = img.getData();
        elementConsumer.rawLength = img.getLength();

        var image = renderBackground(bg, lastPalBytes);
        // When maxColors is 0x100, the full palette is returned even in 16-colour mode.
        var pal = maxColors == 0x100 ? colors : colTemp;

        infoView.addOffset("背景图片", bgAddr);
        infoView.addOffset("背景raw", palPtr);
        infoView.addOffset("背景调色板", getPaletteOffset());

        // The reported colour count is the larger of the mode depth and maxColors.
        return new PaletteResult(image, pal, Math.max(colorDepth, maxColors));
    }

    public final PaletteResult buildTiles(int tileW, int tileH, int ptr, PaletteColor[] pal, AtomicInteger texSize) {
        var img = Lz77Codec.decompress(romReader.getRomData(), ptr);
        var bgBytes = img.getData();
        texSize.set(img.getLength());

        // Four bits per pixel, so 2048 bytes give 4096 pixels, which is 64 tiles of 8x8. A single
        // zero dimension is derived from the other.
        var textureSize = bgBytes.length * 2;

        if (tileW == 0 && tileH == 0) {
            var wh = TileCodec.calcSize(textureSize / 64);

            tileW = wh.getWidth();
            tileH = wh.getHeight();
        } else if (tileW == 0) {
            tileW = textureSize / tileH;
        } else if (tileH == 0) {
            tileH = textureSize / tileW;
        }

        return new PaletteResult(tileW, tileH, bgBytes, pal);
    }

    public final PaletteResult buildTilesSimple(int ptr, PaletteColor[] colors, AtomicInteger texSize) {
        return buildTiles(0, 0, ptr, colors, texSize);
    }

    public final PaletteResult buildTilesWide(int ptr, PaletteColor[] colors, AtomicInteger texSize) {
        int tileW = 64;

        var img = Lz77Codec.decompress(romReader.getRomData(), ptr);
        var bgBytes = img.getData();
        texSize.set(img.getLength());
        // One byte per pixel at 64 pixels per row, so 4096 bytes give 64 rows.
        var tileH = bgBytes.length / tileW;

        return new PaletteResult(tileH, tileW, bgBytes, colors, 0x100);
    }

    public final PaletteColor loadColor(int b) {
        var id = b + 128;
        var colTable = romReader.readByte(0xaaf74);
        var blue = romReader.readByte(0xaaf8a) >> 4;
        int intColor;

        if (colTable > 0) {
            // This subtracts id*31/256 and id*22/256. For b = 128 (id 256), red is colTable - 31
            // and green is colTable - 22.
            int r = colTable - (id * 32 - id) / 256;
            int g = colTable - id * 22 / 256;

            // Packs a GBA BGR555 value with red in bits 0-4, green in 5-9 and blue in 10-14.
            intColor = g << 5 | r | blue << 10;
        } else {
            // Only id 256 (b = 128) reads at the base address. Any other value reads 224 bytes
            // further on.
            var paletteAddr = getSecondaryState() + ((id == 256) ? 0 : 224);
            intColor = romReader.readShort(paletteAddr);
        }

        return new PaletteColor(PaletteColor.GBAColor2Android(intColor));
    }

    public final void initPaletteSpinner() {
        registerProcessor(new Processor() {
            @Override
            public EntryInfo getEntry() {
                return CoverTitleEditor.this.getCurrentEntry();
            }

            @Override
            public void onSelected(int addr, EntryInfo entry) {
                CoverTitleEditor.handleEntryChange(CoverTitleEditor.this, addr, entry);
            }
        });
    }

    public static RomReader romReaderOf(CoverTitleEditor _this) {
        return _this.romReader;
    }

    public static List groupMapOf(CoverTitleEditor _this) {
        return _this.groupMap;
    }

    public static RomReader readerOf(CoverTitleEditor _this) {
        return _this.romReader;
    }

    public static int paletteSizeOf(CoverTitleEditor _this) {
        return _this.paletteSize;
    }

    public static RomReader readerOfEditor(CoverTitleEditor _this) {
        return _this.romReader;
    }


    public static int imageWidthOf(CoverTitleEditor _this) {
        return _this.getImageWidth();
    }

    public static RomReader readerFor(CoverTitleEditor _this) {
        return _this.romReader;
    }
}
