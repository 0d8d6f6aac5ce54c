/*
 * Builds a preview of a game's title screen from data read through a RomAccessor. The constructor
 * runs the project-specific patch method, which fills the shared 256-entry `palette` field. The
 * `load*` and `build*` methods then decode tile graphics into TileSets and lay out 8x8 tiles from
 * 16-bit tilemap entries with `drawTileLayer` or `drawTileLayerWithPalettes`. Each `load*` and
 * `build*` method takes its colours from `palette` or a 16-colour slice of it. `renderMainScreen`
 * stacks the layers back to front on a 240x160 bitmap, picking the set of layers by project name.
 * `drawTileLayer` can raise the shared `paletteSize`, and the title loaders read it afterwards.
 */
package app.editor.rom.codec.io;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Size;

import app.core.util.codec.lz77.TileSet;
import app.tiles.editor.util.image.ElementConsumer;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.util.BitmapUtils;
import app.gba.editor.core.rom.RomAccessor;

public class FileScanTask {

    public final RomAccessor romAccessor;

    /**
     * Starts at 16 and is set to 256 by drawTileLayer; nothing shown sets it back, so once raised
     * it stays 256 for the life of this instance and affects every later title loader.
     */
    public int paletteSize = 16;

    /**
     * Stays null until a patch method runs, and only the FIRE_RED, RUBY and EMERALD projects get
     * one, so every drawing method and sliceColors needs one of those three.
     */
    public GbaColor[] palette;

    /**
     * Runs init() here so that `palette` is filled before any caller can draw.
     */
    public FileScanTask(RomAccessor romAccessor) {
        this.romAccessor = romAccessor;
        init();
    }

    /**
     * Renders a tilemap onto a width x height bitmap, 32 entries per map row and 8 pixels per
     * tile, over a fill of palette[0]. It differs from drawTileLayerWithPalettes in three ways: it
     * keeps each slice's own colour 0, it does not skip null tiles, and it updates paletteSize.
     */
    public final Bitmap drawTileLayer(TileSet background, byte[] tileSet, int width, int height, int colorCount) {
        Bitmap canvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas tileMap = new Canvas(canvas);

        tileMap.drawColor(palette[0].toAndroidARGB());

        // An odd trailing byte is ignored because the loop only walks whole 2-byte entries.
        for (int entry = 0; entry < (tileSet.length / 2); entry++) {
            int index = entry * 2;

            int data;

            // Entries are little-endian. For example, bytes 0x05, 0xE4 give data 0xE405: palette
            // slice 0xE, tile 0x005, and flip bits 0x0400 >> 8 = 4.
            data = tileSet[index] & 0x00FF;
            data |= (tileSet[index + 1] & 0x00FF) << 8;

            int paletteIndex = data >> 12;

            int tileIndex = data & 0x03FF;
            int flip = (data & 0x0C00) >> 8;

            int col = entry % 32;
            int row = entry / 32;

            Bitmap tile;
            if (colorCount == 256) {
                tile = background.cropTile(tileIndex);
            } else {
                // For 16-colour maps, the top four bits choose which 16-colour slice of `palette`
                // colours this tile.
                tile = background.renderTile(tileIndex, sliceColors(paletteIndex));
            }

            // Bit 10 alone passes true as the first flag, bit 11 alone as the second, and both
            // bits set both flags; a flip of 0 leaves the tile as it is.
            switch (flip) {
                case 0x4: {
                    tile = BitmapUtils.flipBitmap(tile, true, false, false);
                    break;
                }

                case 0x8: {
                    tile = BitmapUtils.flipBitmap(tile, false, true, false);
                    break;
                }

                case 0xC: {
                    tile = BitmapUtils.flipBitmap(tile, true, true, false);
                    break;
                }
            }

            int left = col * 8;
            int top = row * 8;

            // Tiles that would not fit inside the bitmap are skipped. At 240x160, map columns 30
            // and 31 (left 240 and 248 > 232) and rows from 20 on (top 160 > 152) are never drawn.
            if (left > width - 8 || top > (height - 8)) {
                continue;
            }

            // Any drawn entry whose slice is not 0xE sets the shared paletteSize to 256. The
            // loaders then use this to return the whole palette instead of one slice.
            if (paletteIndex != 0xE) {
                paletteSize = 256;
            }

            tileMap.drawBitmap(tile, left, top, null);
        }

        return canvas;
    }

    /**
     * Same layout and flipping as drawTileLayer, but it leaves paletteSize alone and skips tiles
     * that come back null.
     */
    public final Bitmap drawTileLayerWithPalettes(TileSet background, byte[] tileSet, int width, int height, int colorCount) {
        Bitmap canvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas tileMap = new Canvas(canvas);

        tileMap.drawColor(palette[0].toAndroidARGB());

        for (int entry = 0; entry < (tileSet.length / 2); entry++) {
            int index = entry * 2;

            int data;

            data = tileSet[index] & 0x00FF;
            data |= (tileSet[index + 1] & 0x00FF) << 8;

            int paletteIndex = data >> 12;

            int tileIndex = data & 0x03FF;
            int flip = (data & 0x0C00) >> 8;

            int col = entry % 32;
            int row = entry / 32;

            Bitmap tile;
            if (colorCount == 256) {
                tile = background.cropTile(tileIndex);
            } else {
                // sliceColors returns a new array, so setting colour 0 to the backdrop colour
                // changes only this tile's colours, not `palette`.
                GbaColor[] tilePalette = sliceColors(paletteIndex);
                tilePalette[0] = palette[0];
                tile = background.renderTile(tileIndex, tilePalette);
            }

            switch (flip) {
                case 0x4: {
                    tile = BitmapUtils.flipBitmap(tile, true, false, false);
                    break;
                }

                case 0x8: {
                    tile = BitmapUtils.flipBitmap(tile, false, true, false);
                    break;
                }

                case 0xC: {
                    tile = BitmapUtils.flipBitmap(tile, true, true, false);
                    break;
                }
            }

            int left = col * 8;
            int top = row * 8;

            if (tile == null || left > width - 8 || top > (height - 8)) {
                continue;
            }

            tileMap.drawBitmap(tile, left, top, null);
        }

        return canvas;
    }

    /**
     * Fills `palette` with 256 decoded colours and then overwrites its top three 16-colour slices.
     * Entries 208 to 223 come from the box-art palette. Entries 224 to 239 come from the second
     * backgroundPals2 offset and entries 240 to 255 from the first, so the two arrays land in
     * reverse order.
     */
    public final void applyFireRedPatches() {
        palette = romAccessor.decodeColors(romAccessor.getActionList().titleScreenBgPalettes(), 256);

        GbaColor[] rubyPalette = romAccessor.decodeColors(romAccessor.getActionList().titleScreenBoxArtPals(), 16);

        for (int i = 0, j = 208; i < rubyPalette.length; i++, j++)
        {
            palette[j] = rubyPalette[i];
        }

        int[] indices = romAccessor.getActionList().backgroundPals2();

        GbaColor[] logoTileColor = romAccessor.decodeColors(indices[0], 16);
        GbaColor[] logoTileColor2 = romAccessor.decodeColors(indices[1], 16);

        for (int i = 0, j = 224; i < logoTileColor2.length; i++, j++)
        {
            palette[j] = logoTileColor2[i];
        }

        for (int i = 0, j = 240; i < logoTileColor.length; i++, j++)
        {
            palette[j] = logoTileColor[i];
        }
    }

    /**
     * Decodes the version graphic with the second gUnknown_08E9F624_2 palette and rearranges its
     * top 64x32 and next 64x32 blocks side by side into a 128x32 strip, so the layer must be at
     * least 64x64.
     */
    public final Bitmap buildRubyTitle() {
        int paletteIndex = romAccessor.getActionList().getMapping().gUnknown_08E9F624_2()[1];
        GbaColor[] colors = romAccessor.decodeColors(paletteIndex, 256);
        TileSet result = createBackground(romAccessor.getActionList().versionGfx(), colors);
        Bitmap layer = result.getBitmap(true);

        Bitmap logo = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(logo);

        // Top half on the left
        canvas.drawBitmap(Bitmap.createBitmap(layer, 0, 0, 64, 32), 0, 0, null);
        // Bottom half on the right
        canvas.drawBitmap(Bitmap.createBitmap(layer, 0, 32, 64, 32), 64, 0, null);

        return logo;
    }

    /**
     * Uses the same 64x64 to 128x32 rearrangement as buildRubyTitle, but takes its colours from
     * the Emerald version palette.
     */
    public final Bitmap buildEmeraldLogo() {
        int logoTileIndex = romAccessor.getActionList().versionGfx();

        TileSet result = createBackground(logoTileIndex,
                romAccessor.decodeColors(romAccessor.getActionList().getMapping().gTitleScreenEmeraldVersionPal(), 256));

        Bitmap layer = result.getBitmap(true);

        Bitmap logo = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(logo);

        // Top half on the left
        canvas.drawBitmap(Bitmap.createBitmap(layer, 0, 0, 64, 32), 0, 0, null);
        // Bottom half on the right
        canvas.drawBitmap(Bitmap.createBitmap(layer, 0, 32, 64, 32), 64, 0, null);

        return logo;
    }

    /**
     * Builds the full-colour logo layer: tiles are decoded as 256-colour with an auto-sized grid,
     * and the logo map is drawn onto a 240x160 bitmap.
     */
    public final TileSet loadBorderTileset() {
        int logoIndex = romAccessor.getActionList().pokemonLogoGfx();
        TileSet title = createBackgroundAutoSize(logoIndex, palette);
        int borderTileSet = romAccessor.getActionList().titleScreenLogoMap();
        Bitmap tileSetData = drawTileLayerWithPalettes(title, romAccessor.getPaletteColor(borderTileSet).getBytes(), 240, 160, 256);
        return new TileSet(tileSetData, palette, 256);
    }

    /**
     * Returns null when the tile offset is not positive or isTileAt rejects it; renderMainScreen
     * then just leaves this layer out.
     */
    public final TileSet loadFireRedBackground() {
        int bgIndex = romAccessor.getActionList().borderBgTiles();
        int bgTileSetIndex = romAccessor.getActionList().borderBgMap();

        if (bgIndex > 0 && romAccessor.isTileAt(bgIndex)) {
            // Slice 14 is palette entries 224 to 239.
            TileSet title = loadBackground(bgIndex, sliceColors(14));
            Bitmap tileSetData = drawTileLayerWithPalettes(title,
                    romAccessor.getPaletteColor(bgTileSetIndex).getBytes(),
                    240,
                    160,
                    16);
            return new TileSet(tileSetData, palette, 256);
        }

        return null;
    }

    public final TileSet loadSecondaryBackground() {
        int secBackgroundIndex = romAccessor.getActionList().copyrightPressStartTiles();
        int secBackgroundMapIndex = romAccessor.getActionList().copyrightPressStartMap();

        if (secBackgroundIndex > 0 && romAccessor.isTileAt(secBackgroundIndex)) {
            TileSet sec = loadBackground(secBackgroundIndex, sliceColors(15));
            Bitmap tileSetData = drawTileLayerWithPalettes(sec,
                    romAccessor.getPaletteColor(secBackgroundMapIndex).getBytes(),
                    240,
                    160,
                    16);
            return new TileSet(tileSetData, palette, 256);
        }

        return null;
    }

    /**
     * Returns two layers, a backdrop and an optional foreground; the second element is null when
     * the flag bit tested below is clear.
     */
    public final TileSet[] loadRubyBackgrounds() {
        // Load Main Background
        int backgroundIndex = romAccessor.getActionList().titleScreenGfx();
        GbaColor[] backdropColors = sliceColors(14);
        TileSet backdrop = loadBackground(backgroundIndex, backdropColors);

        int tilemapIndex = romAccessor.getActionList().titleScreenTilemap();
        Bitmap tileSetData = drawTileLayer(backdrop,
                romAccessor.getPaletteColor(tilemapIndex).getBytes(),
                240,
                160,
                16);

        // paletteSize was possibly raised to 256 by the drawTileLayer call just above. In that
        // case the backdrop is labelled with the whole palette and 256 colours; otherwise it keeps
        // slice 14 and 16 colours.
        int tileColorCount = paletteSize == 256 ? 256 : 16;
        GbaColor[] colors = tileColorCount == 256 ? palette : backdropColors;
        int colorCount = Math.max(tileColorCount, paletteSize);

        TileSet backdropResult = new TileSet(tileSetData, colors, colorCount);

        // Load Foreground layer
        TileSet foreground = null;

        int rubyLogoFlags = romAccessor.getActionList().getMapping().Task_TitleScreenPhase1();

        // Bit 0x200 of the halfword 0x1c8 bytes past the Task_TitleScreenPhase1 mapping decides
        // whether the foreground layer is built.
        int mainBackgroundUnk = romAccessor.readShortValue(rubyLogoFlags + 0x1c8);

        if ((mainBackgroundUnk & 0x200) == 0x200) {
            int backgroundTileSourceIndex = romAccessor.getActionList().backdropTilemap();
            byte[] mainBackgroundTiles = romAccessor.getPaletteColor(backgroundTileSourceIndex).getBytes();
            GbaColor[] foregroundColors = sliceColors(15);
            // Recolours the same backdrop TileSet with slice 15 and then redraws it with the
            // backdrop tilemap. The backdrop bitmap was already rendered above, so backdropResult
            // is unaffected.
            backdrop.setColorArray(foregroundColors);
            Bitmap tileSetDataLayer = drawTileLayer(backdrop, mainBackgroundTiles, 240, 160, 16);
            foreground = new TileSet(tileSetDataLayer, foregroundColors, 16);
        }

        return new TileSet[]{backdropResult, foreground};
    }

    /**
     * Draws the title-screen tiles again with slice 13 (entries 208 to 223), or returns null when
     * the tile offset is not valid.
     */
    public final TileSet loadRubyOverlay() {
        int backgroundIndex = romAccessor.getActionList().titleScreenGfx();
        int tilemapIndex = romAccessor.getActionList().titleScreenTilemap();

        if (backgroundIndex > 0 && romAccessor.isTileAt(backgroundIndex)) {
            TileSet title = loadBackground(backgroundIndex, sliceColors(13));
            Bitmap tileSetData = drawTileLayerWithPalettes(title,
                    romAccessor.getPaletteColor(tilemapIndex).getBytes(),
                    240,
                    160,
                    16);
            return new TileSet(tileSetData, palette, 256);
        }

        return null;
    }

    public final TileSet loadTitleBackground() {
        int titleOffset = romAccessor.getActionList().titleScreenCallback();

        int backgroundIndex = romAccessor.getActionList().titleScreenGfx();
        TileSet result;
        GbaColor[] colors;
        int colorCount;
        // Takes bit 7 of the halfword 0x334 bytes past the title callback; 1 selects the
        // 256-colour path.
        int backgroundFlags = (romAccessor.readShortValue(0x334 + titleOffset) >> 7) % 2;

        if (backgroundFlags == 1) {
            // 256 color title screen
            colorCount = 256;
            colors = palette;
            result = createBackground(backgroundIndex, colors);
        } else {
            // 16 color title screen
            colorCount = 16;
            colors = sliceColors(14);
            result = loadBackground(backgroundIndex, colors);
        }

        int tilemapIndex = romAccessor.getActionList().titleScreenTilemap();

        Bitmap tileSetData = drawTileLayer(result,
                romAccessor.getPaletteColor(tilemapIndex).getBytes(),
                240,
                160,
                colorCount);

        // As in loadRubyBackgrounds, a drawTileLayer call that raised paletteSize makes the result
        // carry the whole palette and 256 colours.
        colors = paletteSize == 256 ? palette : colors;
        colorCount = Math.max(colorCount, paletteSize);

        return new TileSet(tileSetData, colors, colorCount);
    }

    /**
     * Assumes 64 bytes per tile, which is one 8x8 tile at one byte per pixel. It passes the tile
     * count and 64 as the first two constructor arguments; a 4096-byte block gives 64 and 64.
     */
    public final TileSet createBackground(int tileIndex, GbaColor[] palette) {
        byte[] tileSetData = romAccessor.getPaletteColor(tileIndex).getBytes();
        int length = tileSetData.length;

        int tileDataSize = length / 64;

        return new TileSet(tileDataSize, 64, tileSetData, palette);
    }

    /**
     * Same byte-to-tile count as createBackground, but TileCodec.computeGridSize turns the tile
     * count into the two grid dimensions.
     */
    public final TileSet createBackgroundAutoSize(int tileIndex, GbaColor[] palette) {
        byte[] tileSetData = romAccessor.getPaletteColor(tileIndex).getBytes();
        int length = tileSetData.length;

        int tileDataSize = length / 64;

        Size result = TileCodec.computeGridSize(tileDataSize);

        return new TileSet(result.getWidth(), result.getHeight(), tileSetData, palette);
    }

    /**
     * Doubling the length before dividing by 64 is the same as dividing by 32, which gives the
     * tile count at half a byte per pixel. A 2048-byte block gives 64 tiles.
     */
    public final TileSet createBackgroundFromTiles(int tileWidthOverride, int tileHeightOverride, int tileIndex, GbaColor[] palette) {
        byte[] tileSetData = romAccessor.getPaletteColor(tileIndex).getBytes();
        int length = tileSetData.length * 2;

        int tileDataWidth = tileWidthOverride;
        int tileDataHeight = tileHeightOverride;

        // When both overrides are zero, the grid comes from computeGridSize. When only one is
        // zero, it is derived from the doubled byte length divided by the other, and that
        // dimension is used unchanged. Non-zero overrides are passed as given.
        if (tileDataWidth == 0 && tileDataHeight == 0) {
            int tileDataSize = length / 64;

            Size result = TileCodec.computeGridSize(tileDataSize);

            tileDataWidth = result.getWidth();
            tileDataHeight = result.getHeight();
        } else if (tileDataWidth == 0) {
            tileDataWidth = length / tileDataHeight;
        } else if (tileDataHeight == 0) {
            tileDataHeight = length / tileDataWidth;
        }

        return new TileSet(tileDataWidth, tileDataHeight, tileSetData, palette);
    }

    /**
     * Loads 256 colours from the first gUnknown_08E9F624_2 entry and overwrites entries 224 to 255
     * with 32 box-art colours.
     */
    public final void applyRubyPatches() {
        int titlePalette = romAccessor.getActionList().getMapping().gUnknown_08E9F624_2()[0];
        palette = romAccessor.decodeColors(titlePalette, 256);

        GbaColor[] rubyPalette = romAccessor.decodeColors(romAccessor.getActionList().titleScreenBoxArtPals(), 32);

        for (int i = 0, j = 224; i < rubyPalette.length; i++, j++)
        {
            palette[j] = rubyPalette[i];
        }

        // Compares the halfword at the legendaryMarkingColor offset with a fixed value; only when
        // they differ is the indicator colour written.
        boolean emulator = romAccessor.readShortValue(romAccessor.getActionList().legendaryMarkingColor()) == 0x4770;

        if (!emulator) {
            int offset = palette.length;
            // With a 256-entry palette this is index 239, the last colour of slice 14.
            palette[offset - 17] = createRubyIndicatorColor();
        }
    }

    /**
     * Loads the 256 background colours and then applies the same halfword check as
     * applyRubyPatches, writing the backdrop colour into index length - 17 only when the check
     * fails.
     */
    public final void applyEmeraldPatches() {
        palette = romAccessor.decodeColors(romAccessor.getActionList().titleScreenBgPalettes(), 256);

        boolean emulator = romAccessor.readShortValue(romAccessor.getActionList().legendaryMarkingColor()) == 0x4770;

        if (!emulator) {
            int offset = palette.length;
            palette[offset - 17] = readBackdropColor();
        }
    }

    /**
     * Returns pure blue for Ruby (blue 31, red 0, giving 0x7C00) and pure red otherwise (0x001F),
     * converted to Android ARGB.
     */
    public final GbaColor createRubyIndicatorColor() {
        boolean ruby = romAccessor.getGameVersion().isRuby();
        int red = 31;
        int blue;
        if (ruby) {
            blue = 31;
            red = 0;
        } else {
            blue = 0;
        }

        // GBA BGR555: blue in bits 10-14, green 0, red in bits 0-4
        int gbaColor = blue << 10 | red;
        gbaColor = GbaColor.GBAColor2Android(gbaColor);
        return new GbaColor(gbaColor);
    }

    /**
     * When the halfword at +0x2c is positive, it is used as both the red and the green field, and
     * the halfword at +0x42 shifted down by 4 becomes blue. For example, a = 10 and a raw +0x42
     * value of 0x50 give b = 5 and c = 320 | 10 | 5120 = 5450. Otherwise, the colour is read 0xe0
     * bytes into the block that the pointer at +0x1c points to.
     */
    public final GbaColor readBackdropColor() {
        int paletteBase = romAccessor.getActionList().legendaryMarkingColor();

        int a = romAccessor.readShort(paletteBase + 0x2c);
        int b = romAccessor.readShort(paletteBase + 0x42) >> 4;
        int c;

        if (a > 0) {
            c = a << 5 | a | (b << 10);
        } else {
            int pBase = romAccessor.readIntPointer(paletteBase + 0x1c);
            c = romAccessor.readShortValue(pBase + 0xe0);
        }

        return new GbaColor(GbaColor.GBAColor2Android(c));
    }

    /**
     * Takes the high byte of the halfword, reinterprets it as signed and drops the sign. For
     * example, 0xF000 / 256 = 0xF0, which becomes -16 and then 16.
     */
    public final int getRubyOffset() {
        int y = romAccessor.readShortValue(romAccessor.getActionList().titleScreenRubyOffset());
        return Math.abs((byte) (y / 256));
    }

    /**
     * Reads a word at a fixed address; if it equals the fixed constant, the offset halfword is
     * read from one fixed address, otherwise from another.
     */
    public final int getEmeraldLogoOffset() {
        int a = romAccessor.readInt(0xAAE30);

        int y;

        if (a == 0xFBAEF3DE) {
            y = romAccessor.readShort(0x489594);
        } else {
            y = romAccessor.readShort(0xAAA22);
        }

        // (y << 8) / 256 gives back y, so the cast keeps y's low byte as a signed value. For
        // example, 0x01F8 gives 0xF8, which becomes -8 and then 8.
        return Math.abs((byte) ((y << 8) / 256));
    }

    /**
     * Project names other than the three listed fall through with no patch, leaving `palette`
     * null.
     */
    public final void applyProjectPatches() {
        switch (romAccessor.getGameVersion().getProjectName()) {
            case FIRE_RED: {
                applyFireRedPatches();
                break;
            }

            case RUBY: {
                applyRubyPatches();
                break;
            }

            case EMERALD: {
                applyEmeraldPatches();
                break;
            }
        }
    }

    public final void init() {
        applyProjectPatches();
    }

    /**
     * Passing 0 for both dimensions makes createBackgroundFromTiles size the grid itself.
     */
    public final TileSet loadBackground(int index, GbaColor[] paletteOverride) {
        return createBackgroundFromTiles(0, 0, index, paletteOverride);
    }

    /**
     * Draws the layers back to front on a black 240x160 bitmap. Each project has its own stack,
     * and any other project name returns null. Layers that their loader returns as null are
     * skipped.
     */
    public Bitmap renderMainScreen() {
        Bitmap result = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(result);
        c.drawColor(GbaColor.BLACK.getValue());

        switch (romAccessor.getGameVersion().getProjectName()) {
            case FIRE_RED: {
                TileSet frBg = loadFireRedBackground();
                TileSet secBg = loadSecondaryBackground();
                TileSet rubyOverlay = loadRubyOverlay();
                TileSet border = loadBorderTileset();

                GbaColor[] logoColors = romAccessor.decodeColors(romAccessor.getActionList().titleScreenSlashPal(), 16);

                // Fixes the sprite grid at 32 by 64 instead of deriving it from the data length.
                TileSet logoTiles = createBackgroundFromTiles(32, 64, romAccessor.getActionList().blankSpriteTiles(), logoColors);

                if (frBg != null) {
                    c.drawBitmap(frBg.getBitmap(true), 0, 0, null);
                }

                if (secBg != null) {
                    c.drawBitmap(secBg.getBitmap(true), 0, 0, null);
                }

                if (rubyOverlay != null) {
                    c.drawBitmap(rubyOverlay.getBitmap(true), 0, 0, null);
                }

                c.drawBitmap(border.getBitmap(true), 0, 0, null);

                // Places the sprite 16 pixels left of and 32 pixels above the two positions read
                // from the ROM.
                c.drawBitmap(logoTiles.getBitmap(true), romAccessor.readShort(romAccessor.getActionList().blankSprite4Offset()) - 16,
                        romAccessor.readShort(romAccessor.getActionList().blankSpriteOffset()) - 32, null);
                break;
            }

            case RUBY: {
                TileSet[] backdrops = loadRubyBackgrounds();

                TileSet backdrop = backdrops[0];
                TileSet foreground = backdrops[1];

                Bitmap foreGroundLayer = null;

                if (foreground != null) {
                    foreGroundLayer = foreground.getBitmap(true);
                }

                TileSet bg = createBackground(romAccessor.getActionList().pokemonLogoGfx(), palette);
                result.setHasAlpha(true);

                c.drawBitmap(backdrop.activity(), 0, 0, null);
                // The foreground is added on top with additive blending at alpha 200, and only
                // when isSingleColor reports more than one colour in it.
                if (!ElementConsumer.isSingleColor(foreGroundLayer)) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                    paint.setAlpha(200);
                    c.drawBitmap(foreGroundLayer, 0, 0, paint);
                }
                // The Pokémon logo is shifted right by the offset decoded in getRubyOffset.
                c.drawBitmap(bg.getBitmap(true), getRubyOffset(), 0, null);

                // The version strip is placed 32 pixels left of and 16 pixels above the positions
                // read at fixed distances from the callback and banner offsets.
                int logoX = romAccessor.readShort(romAccessor.getActionList().titleScreenCallback() + 0x96) - 32;
                int logoY = romAccessor.readShort(romAccessor.getActionList().versionBannerLeft() + 0x24) - 16;
                Bitmap logo = buildRubyTitle();

                c.drawBitmap(logo, logoX, logoY, null);
                break;
            }

            case EMERALD: {
                TileSet backdrop = loadTitleBackground();
                TileSet bg = createBackground(romAccessor.getActionList().pokemonLogoGfx(), palette);

                c.drawBitmap(backdrop.activity(), 0, 0, null);

                c.drawBitmap(bg.getBitmap(true), getEmeraldLogoOffset(), 0, null);

                Bitmap logo = buildEmeraldLogo();
                // Emerald reads the x position 0xAE past the title callback, where Ruby reads it
                // at 0x96; the y source and both corrections are the same.
                int logoX =  romAccessor.readShort(romAccessor.getActionList().titleScreenCallback() + 0xAE) - 32;
                int logoY = romAccessor.readShort(romAccessor.getActionList().versionBannerLeft() + 0x24) - 16;

                c.drawBitmap(logo, logoX, logoY, null);
                break;
            }

            default:
                return null;
        }

        return result;
    }

    /**
     * Copies 16 consecutive colours starting at slice * 16, so slice 14 covers entries 224 to 239.
     * The slice must lie inside `palette`, or arraycopy throws; for a 256-entry palette the
     * highest valid slice is 15.
     */
    public final GbaColor[] sliceColors(int slice) {
        GbaColor[] colors = new GbaColor[16];
        System.arraycopy(palette, slice * 16, colors, 0, 16);
        return colors;
    }
}
