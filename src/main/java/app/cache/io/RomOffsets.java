package app.cache.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.gba.core.assets.io.Layer;
import app.gba.editor.core.rom.RomAccessor;
import app.settings.Constants;

/**
 * Addresses of a rebuilt ROM (the *_X versions), whose routines and tables no longer sit at the
 * fixed locations of the original releases. They are taken from the symbol file the build writes
 * beside the ROM (same name, ".sym" extension; one "address type size name" entry a line), and
 * values put with setCache take their place.
 */
public class RomOffsets {

    public final RomAccessor accessor;
    public final Constants version;
    /**
     * Symbol name to address. Filled from the symbol file on first use; RomMapping.setCache writes
     * here too, so every user of this instance sees the same value.
     */
    public final Map<String, Integer> cache = new HashMap<>();
    public boolean loaded = false;

    public RomOffsets(RomAccessor accessor, Constants version) {
        this.accessor = accessor;
        this.version = version;
    }

    /**
     * Reads the symbol file once. Entries already in the cache are kept, so a value put before
     * loading wins over the file.
     */
    public synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (!version.isReBuild()) {
            return;
        }
        File symFile = symbolFile(Layer.getGbaPathDefault());
        if (symFile == null || !symFile.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(symFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 4) {
                    continue;
                }
                try {
                    int address = (int) Long.parseLong(parts[0], 16);
                    String name = parts[parts.length - 1];
                    if (!cache.containsKey(name)) {
                        cache.put(name, address);
                    }
                } catch (NumberFormatException ignored) {
                    // not a symbol entry
                }
            }
        } catch (IOException ignored) {
            // no symbols: every lookup gives 0
        }
    }

    /**
     * The ROM path with its extension replaced by ".sym" ("rom.gba" gives "rom.sym").
     */
    public static File symbolFile(String romPath) {
        if (romPath == null || romPath.isEmpty()) {
            return null;
        }
        int slash = romPath.lastIndexOf('/');
        int dot = romPath.lastIndexOf('.');
        String base = dot > slash ? romPath.substring(0, dot) : romPath;
        return new File(base + ".sym");
    }

    /**
     * ROM symbols come back as offsets (0x08123456 gives 0x123456), RAM symbols as they are. A
     * name with no entry gives 0, the "not available" value of RomMapping.
     */
    public int get(String name) {
        load();
        Integer address = cache.get(name);
        if (address == null) {
            return 0;
        }
        return RomAccessor.isRomPointer(address) ? RomAccessor.clearFlag(address) : address;
    }

    public int getInterfaceSpritesRebuild() {
        return get("CreateInterfaceSprites");
    }

    public int getGlyphTileRebuild() {
        return get("DecompressGlyphTile");
    }

    public int getGlyphNormalRebuild() {
        return get("DecompressGlyph_Normal");
    }

    public int getPokedexListPage() {
        return get("LoadPokedexListPage");
    }

    public int RenderText() {
        return get("RenderText");
    }

    public int PrintMonDexNumAndName() {
        return get("PrintMonDexNumAndName");
    }

    public int SaveStatToString() {
        return get("SaveStatToString");
    }

    public int getMoveNames() {
        return get("gMoveNames");
    }

    public int getSpecials() {
        return get("gSpecials");
    }

    public int getSpeciesInfo() {
        return get("gSpeciesInfo");
    }

    public int getSpeciesNames() {
        return get("gSpeciesNames");
    }

    public int textPrinterOffset() {
        return get("AddTextPrinterParameterized4");
    }

    public int baseOffset() {
        return get("CopyGlyphToWindow");
    }

    public int getBattleMoves() {
        return get("gBattleMoves");
    }

    public int getDecompressionBuffer() {
        return get("gDecompressionBuffer");
    }

    public int getDecorations() {
        return get("gDecorations");
    }

    public int getItems() {
        return get("gItems");
    }

    public int getMonBackPicTable() {
        return get("gMonBackPicTable");
    }

    public int getMonFrontPicTable() {
        return get("gMonFrontPicTable");
    }

    public int getMonIconPaletteIndices() {
        return get("gMonIconPaletteIndices");
    }

    public int getMonIconPaletteTable() {
        return get("gMonIconPaletteTable");
    }

    public int getMonIconTable() {
        return get("gMonIconTable");
    }

    public int getMonPaletteTable() {
        return get("gMonPaletteTable");
    }

    public int getMonShinyPaletteTable() {
        return get("gMonShinyPaletteTable");
    }

    public int getTextOnWindowsInfoNormal() {
        return get("sTextOnWindowsInfo_Normal");
    }

    public int getAbilityNames() {
        return get("gAbilityNames");
    }
}
