package app.worldmap.editor;
import com.bralerex.tools.utils.rom.RomMapping;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.cache.bitmap.Rect2;
import app.util.PackedBuffer;
import app.disasm.thumb.ThumbCpu;
import app.cache.io.MapConstants;
import app.data.numeric.IntValue;

/**
 * Finds region and dungeon map sections per mapsec by running game routines on a ThumbCpu, and
 * builds the fly position patches on first use.
 */
public class MapEditDialog extends BaseMapActivity {

    /* Region map section per mapsec, indexed from mapsec 88 */
    public List<Integer> regionMapFlags = new ArrayList<>();
    /* Region map sections found so far, by mapsec */
    public Map<Integer, IntValue> regionMapCache = new HashMap<>();

    /* Dungeon map section per mapsec, indexed from mapsec 88 */
    public List<Integer> dungeonMapFlags = new ArrayList<>();

    public PackedBuffer flyPosPatchAlt = null;
    public PackedBuffer flyPosPatch = null;
    public PackedBuffer playerOverridePatch = null;

    /**
     * Looks up in this order: the regionMapFlags list, then regionMapCache, then a run of the
     * mapsec type routine. Returns 0 for mapsec at or above maxSteps and for any mapsec that none
     * of these resolve.
     */
    public final int getRegionMapSection(int mapSec) {
        Game game;
        RomMapping rom;
        int regionMapFlag;
        int script;
        List export;
        ThumbCpu ctx;

        if (mapSec >= MapConstants.maxSteps) {
            return 0;
        }

        // A non-empty list is treated as the full answer, so neither the cache nor the routine is
        // consulted; a mapsec past its end gives 0.
        if (!this.regionMapFlags.isEmpty()) {
            if (mapSec >= 0 && mapSec - 88 < this.regionMapFlags.size()) {
                return this.regionMapFlags.get(mapSec - 88);
            }
            return 0;
        }

        IntValue cached = this.regionMapCache.get(mapSec);
        if (cached != null) {
            return cached.intValue();
        }

        game = Game.getInstance();
        rom = game.getRomMapping();
        // ROM offsets are turned into addresses in the 0x08000000 ROM area
        regionMapFlag = rom.FlagGet() | 0x8000000;
        script = rom.GetMapsecType();
        export = new ArrayList<>();

        // The routine gets the mapsec in r0. Only regionMapCache is read after the run, so if the
        // run leaves no entry for this mapsec, the result is 0.
        ctx = Game.newScript();
        ctx.begin();
        ctx.setRegister(0, mapSec);
        // This flag is set before the run so the routine sees it; the dungeon lookup sets no such
        // flag.
        ctx.setFlag(rom.GetRegionMapPermission() | 0x8000000, ThumbCpu.mask(1));
        ctx.runScript(script, 500, false, (taskCtx, taskEvent) -> {
            filterEntries(regionMapFlag, export, mapSec, taskCtx, taskEvent);
        });

        cached = this.regionMapCache.get(mapSec);
        if (cached != null) {
            return cached.intValue();
        }
        return 0;
    }

    /**
     * Same lookup order as getRegionMapSection, using dungeonMapFlags, dungeonMapCache and the
     * dungeon mapsec type routine.
     */
    public final int getDungeonMapSection(int mapSec) {
        Game game;
        RomMapping rom;
        int dungeonMapFlag;
        int script;
        List export;
        ThumbCpu ctx;

        if (mapSec >= MapConstants.maxSteps) {
            return 0;
        }

        if (!this.dungeonMapFlags.isEmpty()) {
            if (mapSec >= 0 && mapSec - 88 < this.dungeonMapFlags.size()) {
                return this.dungeonMapFlags.get(mapSec - 88);
            }
            return 0;
        }

        IntValue cached = this.dungeonMapCache.get(mapSec);
        if (cached != null) {
            return cached.intValue();
        }

        game = Game.getInstance();
        rom = game.getRomMapping();
        dungeonMapFlag = rom.FlagGet() | 0x8000000;
        script = rom.GetDungeonMapsecType();
        export = new ArrayList<>();

        ctx = Game.newScript();
        ctx.begin();
        ctx.setRegister(0, mapSec);
        ctx.runScript(script, 500, false, (taskCtx, taskEvent) -> {
            collectLoadNodes(dungeonMapFlag, export, mapSec, taskCtx, taskEvent);
        });

        cached = this.dungeonMapCache.get(mapSec);
        if (cached != null) {
            return cached.intValue();
        }
        return 0;
    }

    /**
     * Built once on first call, and the same instance is returned afterwards. The two 4-byte
     * fields sit at byte offsets 68 and 72.
     */
    public final PackedBuffer getFlyPosPatch() {
        if (this.flyPosPatch == null) {
            this.flyPosPatch = new PackedBuffer(
                "00B512B40004000C7E38472800D913E040000C49401800880C4C84420CD0002484420BD0084C00F00CF800060321002800D00221081C02E0012000E0002012BC00BD2047C8380C08D1E60608FFFF0000A408A508A608A708A808A908AA08AB08AC08AD08AE08AF08B008B108B208B308B408FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFB508B608B708B808B908BA08BB08BC08BD08BE08BF08C008C108C208FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF66090000",
                new PackedBuffer.FieldSpec[]{
                    new PackedBuffer.FieldSpec("sFlyPosFlags", 68, 4),
                    new PackedBuffer.FieldSpec("FlagGet", 72, 4)
                }
            );
        }
        return this.flyPosPatch;
    }

    /**
     * Built once on first call, like getFlyPosPatch, but with its two fields at byte offsets 100
     * and 104.
     */
    public final PackedBuffer getFlyPosPatchAlt() {
        if (this.flyPosPatchAlt == null) {
            this.flyPosPatchAlt = new PackedBuffer(
                "00B51CB40004000C58386D2800D915E00B2819D04000134940180088154C84420CD00024A0420BD00F4C00F01AF800060321002800D00221081C02E0012000E000201CBC02BC0847032008490968084A89180918087804060B20002CDAD10020EFE7204754360C08D1E60608D499030297470000FFFF000090089108920893089408950896089708980899089A08A208A308FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF9B089C089D089E089F08A008A108FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF0000",
                new PackedBuffer.FieldSpec[]{
                    new PackedBuffer.FieldSpec("sFlyPosFlags", 100, 4),
                    new PackedBuffer.FieldSpec("FlagGet", 104, 4)
                }
            );
        }
        return this.flyPosPatchAlt;
    }

    public final PackedBuffer getPlayerOverridePatch() {
        if (this.playerOverridePatch == null) {
            this.playerOverridePatch = new PackedBuffer(
                "F0B5FFF7DDFE0006040EFF25FF26C52C3CD0201C58380006040E28490A680878C42824D8012040428446224F0B1C1006000EA04216D11004011661450ED0386840790006001681420CD1100C0006050E160E0CE0B82C3F0008500003100C0006050E160E04331A681878C428DFD92806021601204042824202D1FFF7B5FE05E00D4801680A80300600164880FDF728F80006000E084C21680223CA5E00254B5F002100F0BFF921680006000E8882F0BC01BC004708500003E4990302003E0C08",
                new PackedBuffer.FieldSpec[]{
                    new PackedBuffer.FieldSpec("sPlayerPositionRegionMapOverrides", 188, 4)
                }
            );
        }
        return this.playerOverridePatch;
    }

    /**
     * Runs the fly map routine once for each mapsec from 102 up to maxSteps and records the
     * section and x it writes through sMapCursor. Results the routine leaves unwritten are
     * skipped.
     */
    public final void loadFlyMapLayout(int script) {
        Game game;
        RomMapping rom;
        int playerCurrentMapSecFlag;
        int selectedRegionFlag;
        int playerPositionFlag;
        int saveBlock1Ptr;
        int mapCursorPointer;
        List<Rect2> locations;
        ThumbCpu ctx;
        int mapPlacement;
        int saveData;
        int mapSecId;
        int mapX;

        game = Game.getInstance();
        rom = game.getRomMapping();

        playerCurrentMapSecFlag = rom.GetPlayerCurrentMapSectionId() | 0x8000000;
        selectedRegionFlag = rom.GetSelectedRegionMap() | 0x8000000;
        playerPositionFlag = rom.GetPlayerPositionOnRegionMap() | 0x8000000;
        saveBlock1Ptr = rom.gSaveBlock1Ptr();
        mapCursorPointer = rom.sMapCursor();
        locations = new ArrayList<>();

        // Mapsecs 102 and 121 are tried with two values each. A value of -1 means no save block is
        // set up for that run.
        for (int i = 102; i < MapConstants.maxSteps; i++) {
            if (i != 102) {
                if (i != 121) {
                    if (i != 129) {
                        if (i != 130) {
                            switch (i) {
                                case 105:
                                    locations.add(new Rect2(i, 1, -1, -1));
                                    continue;
                                case 106:
                                case 107:
                                case 108:
                                    locations.add(new Rect2(i, 0, -1, -1));
                                    continue;
                                default:
                                    locations.add(new Rect2(i, -1, -1, -1));
                                    continue;
                            }
                        }
                        locations.add(new Rect2(i, 35, -1, -1));
                        continue;
                    }
                    locations.add(new Rect2(i, 30, -1, -1));
                    continue;
                }
                locations.add(new Rect2(i, 39, -1, -1));
                locations.add(new Rect2(i, 40, -1, -1));
                continue;
            }
            locations.add(new Rect2(i, 0, -1, -1));
            locations.add(new Rect2(i, 3, -1, -1));
        }

        ctx = Game.newScript();
        for (Rect2 rect : locations) {
            ctx.begin();

            // The cursor points at a fresh 16-byte block preset to -1, so a result the routine
            // never writes reads back as 255 and is skipped below.
            mapPlacement = ctx.alloc(16);
            ctx.storeMemory(mapCursorPointer, mapPlacement);
            ctx.storeMemory(mapPlacement, -1);

            ctx.setFlag(playerCurrentMapSecFlag, ThumbCpu.mask(rect.mapId));

            // The value goes in byte 5 of a fresh 16-byte save block that gSaveBlock1Ptr points
            // to.
            if (rect.value != -1) {
                saveData = ctx.alloc(16);
                ctx.storeByte(saveData + 5, rect.value);
                ctx.storeMemory(saveBlock1Ptr, saveData);
            }

            ctx.runScript(script, 500, false, (taskCtx, taskEvent) -> {
                int mapId = taskEvent.getMapId();
                // Only events whose map id matches either of these two addresses activate the
                // task.
                if (mapId == selectedRegionFlag || mapId == playerPositionFlag) {
                    taskCtx.activate();
                }
            });

            // Only the low byte of each halfword is kept: the section at offset 0 and x at offset
            // 2.
            mapSecId = ctx.readHalfWord(mapPlacement) & 0xFF;
            mapPlacement += 2;
            mapX = ctx.readHalfWord(mapPlacement) & 0xFF;

            if (mapSecId == 255 || mapX == 255) {
                continue;
            }

            // The mapsec is stored rebased by 88, so mapsec 102 is recorded as 14.
            this.exportFile.add(new Rect2(rect.mapId - 88, rect.value, mapSecId, mapX));
        }
    }
}
