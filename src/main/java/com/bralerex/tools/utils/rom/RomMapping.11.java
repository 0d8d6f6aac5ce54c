package com.bralerex.tools.utils.rom;

import java.util.concurrent.atomic.AtomicInteger;
import app.core.engine.settings.Constants;
import app.util.Resources2.EmptyStub;
import app.core.engine.util.ByteSource.RomAccessor;
import app.core.engine.util.ByteSource.SizeComparator;

/**
 * Resolves addresses of routines and data for the ROM that version describes. Values come from
 * fixed per-version tables, from pointers read at fixed offsets, or from running a routine in a
 * stub. A result of 0 means no address is known for this version.
 */
public class RomMapping {

    public final Constants version;
    public final RomAccessor rom;
    public final SizeComparator sizeComparator;

    public int GetGlyphTilePointers() {
        return 0x3A1C;
    }
    public int MAX_MAP_DATA_SIZE() {
        return 0x2800;
    }
    public int NUM_METATILES_TOTAL() {
        return 1024;
    }
    public int NUM_PALS_TOTAL() {
        return 13;
    }
    public int NUM_TILES_TOTAL() {
        return 1024;
    }
    public int DrawGlyphTile_ShadowedFont() {
        return 0x5680;
    }
    public int DrawGlyphTiles() {
        return 0x6874;
    }
    /**
     * Each of these readers takes the pointer stored at a fixed distance past a routine's start.
     * The result is only correct while that routine's layout matches the offset.
     */
    public int sPlayerIcon_LeafPal() {
        return this.rom.readPointer(CreatePlayerIconSprite() + 0xD8);
    }
    public int sPlayerIcon_Red() {
        return this.rom.readPointer(CreatePlayerIcon() + 0x64);
    }
    public int sPlayerIcon_RedPal() {
        return this.rom.readPointer(CreatePlayerIconSprite() + 0xBC);
    }
    public int sRedOutlineFlyDestinations() {
        return this.rom.readPointer(0x124CAC);
    }
    public int sRegionMap() {
        // This is a fixed RAM address chosen by project type, not read from the ROM.
        if(this.version.isEmeraldProject()) {
            return 0x203A144;
        }
        return 0x20388CC;
    }
    public int sRegionMapBg_GfxLZ() {
        var stub = this.rom.createStub();
        stub.reset();
        // Offsets are OR-ed with 0x8000000 so they compare equal to bl targets during the run; an
        // offset of 0x1234 becomes 0x8001234.
        var offset = LZ77UnCompVram() | 0x8000000;
        // A holder is needed because the lambda cannot assign a local. It stays 0 when nothing
        // matches.
        AtomicInteger match = new AtomicInteger(0);
        // Runs LoadRegionMapGfx in the stub and captures the source argument of the matching bl call
        stub.runTask(LoadRegionMapGfx(), 500, false, (state, executor) -> {
            // Arg 1 of 0x6008000 singles out this LZ77UnCompVram call from others in the same
            // routine, such as the 0x600E000 one that sRegionMapBg_TilemapLZ matches.
            if(executor.getName().equals("bl")
                    && executor.getValue() == offset
                    && state.getArg(1) == 0x6008000) {
                match.set(RomAccessor.resolve(state.getArg(0)));
                // Stops the run at the first match so later calls cannot overwrite the captured
                // source.
                state.complete();
            }
        });
        // Returns 0 if no matching call is reached within 500 steps.
        return match.get();
    }
    public int sRegionMapBg_Pal() {
        var stub = this.rom.createStub();
        stub.reset();
        var base = stub.allocate(0x100);
        // The byte at base + 0x79 is set to 2 here and to 1 in sRegionMapBg_TilemapLZ. The setup
        // is otherwise the same, so this value is what lets each run reach its own call.
        stub.configure(base + 0x79, 2);
        // The sRegionMap address is made to hold base, so the routine reads the block prepared
        // above.
        stub.storeMemory(this.sRegionMap(), base);
        var freeTempTileBuffers = FreeTempTileDataBuffersIfPossible();
        // Patching happens only when this version has the routine. An offset of 0 would otherwise
        // patch 0x8000000.
        if(freeTempTileBuffers != 0x0) {
            stub.writeBuffer(freeTempTileBuffers | 0x8000000, EmptyStub.flagOf(0));
        }
        var offset = LoadPalette() | 0x8000000;
        AtomicInteger match = new AtomicInteger(0);
        stub.runTask(LoadRegionMapGfx(), 500, false, (state, executor) -> {
            if(executor.getName().equals("bl")
                    && executor.getValue() == offset
                    && state.getArg(1) == 0x70) {
                match.set(RomAccessor.resolve(state.getArg(0)));
                state.complete();
            }
        });
        return match.get();
    }
    public int sRegionMapBg_TilemapLZ() {
        var stub = this.rom.createStub();
        stub.reset();
        var base = stub.allocate(0x100);
        stub.configure(base + 0x79, 1);
        stub.storeMemory(this.sRegionMap(), base);
        var offset = LZ77UnCompVram() | 0x8000000;
        AtomicInteger match = new AtomicInteger(0);
        stub.runTask(LoadRegionMapGfx(), 500, false, (state, executor) -> {
            if(executor.getName().equals("bl")
                    && executor.getValue() == offset
                    && state.getArg(1) == 0x600E000) {
                match.set(RomAccessor.resolve(state.getArg(0)));
                state.complete();
            }
        });
        return match.get();
    }
    public int sRegionMapCityZoomTiles_Gfx() {
        return this.rom.readPointer(LoadPokenavRegionMapGfx() + 0xB4);
    }
    public int sRegionMapPlayerIcon_BrendanGfx() {
        return this.rom.readPointer(CreateRegionMapPlayerIcon() + 0x58);
    }
    public int sRegionMapPlayerIcon_BrendanPal() {
        return this.rom.readPointer(CreateRegionMapPlayerIcon() + 0x5C);
    }
    public int sRegionMapPlayerIcon_MayGfx() {
        return this.rom.readPointer(CreateRegionMapPlayerIcon() + 0xE8);
    }
    public int sRegionMapPlayerIcon_MayPal() {
        return this.rom.readPointer(CreateRegionMapPlayerIcon() + 0xEC);
    }
    public int sRegionMapSections_Kanto() {
        return this.rom.readPointer(GetSelectedMapSection() + 0x30);
    }
    public int sRegionMapSections_Sevii123() {
        return this.rom.readPointer(GetSelectedMapSection() + 0x38);
    }
    public int sRegionMapSections_Sevii45() {
        return this.rom.readPointer(GetSelectedMapSection() + 0x40);
    }
    public int sRegionMapSections_Sevii67() {
        return this.rom.readPointer(GetSelectedMapSection() + 0x68);
    }
    public int sRegionMap_Gfx() {
        return this.rom.readPointer(LoadRegionMapGfx() + 0xF8);
    }
    public int sRegionMap_MapSectionLayout() {
        return this.rom.readPointer(GetMapSecIdAt() + 0x3C);
    }
    public int sRegionMap_Pal() {
        return this.rom.readPointer(LoadRegionMapGfx() + 0xB4);
    }
    public int sSevii123_Tilemap() {
        return this.rom.readPointer(LoadRegionMapGfx() + 0x138);
    }
    public int sSevii45_Tilemap() {
        return this.rom.readPointer(LoadRegionMapGfx() + 0x150);
    }
    public int sSevii67_Tilemap() {
        return this.rom.readPointer(LoadRegionMapGfx() + 0x16C);
    }
    public int sSlash_Gfx() {
        switch(this.version) {
            case BPRE: return this.rom.readPointer(0x3BFBB4);
            case BPRE_REV1: return this.rom.readPointer(0x3BFC24);
            case BPGE: return this.rom.readPointer(0x3BF9F0);
            case BPGE_REV1: return this.rom.readPointer(0x3BFA60);
            default: return 0x0;
        }
    }
    public int sSpecialFlyAreas() {
        switch(this.version) {
            // AXVE and AXPE share one offset, and all their REV1 and REV2 revisions share another.
            case AXVE: case AXPE: return this.rom.readPointer(0xFC54C);
            case AXVE_REV1: case AXVE_REV2: case AXPE_REV1: case AXPE_REV2: return this.rom.readPointer(0xFC56C);
            default: return 0x0;
        }
    }
    public int sStartMenuItems() {
        switch(this.version) {
            case BPEE: return this.rom.readPointer(0x9F818);
            case BPRE: case BPGE: return this.rom.readPointer(0x6EF9C);
            case BPRE_REV1: case BPGE_REV1: return this.rom.readPointer(0x6EFB0);
            case AXVE: return this.rom.readPointer(0x71160);
            case AXVE_REV1: case AXVE_REV2: return this.rom.readPointer(0x71180);
            case AXPE: return this.rom.readPointer(0x71164);
            case AXPE_REV1: case AXPE_REV2: return this.rom.readPointer(0x71184);
            default: return 0x0;
        }
    }
    public int sSwitchMapMenu_Gfx() {
        return this.rom.readPointer(InitSwitchMapMenu() + 0x150);
    }
    public int sSwitchMap_KantoSevii123_Tilemap() {
        return this.rom.readPointer(InitSwitchMapMenu() + 0xB4);
    }
    public int sSwitchMap_KantoSeviiAll2_Tilemap() {
        return this.rom.readPointer(InitSwitchMapMenu() + 0xD4);
    }
    public int sSwitchMap_KantoSeviiAll_Tilemap() {
        return this.rom.readPointer(InitSwitchMapMenu() + 0x14C);
    }
    public int sTMHMLearnsets() {
        switch(this.version) {
            case BPRE: case BPGE: return this.rom.readPointer(0x43C68);
            case BPRE_REV1: case BPGE_REV1: return this.rom.readPointer(0x43C7C);
            default: return 0x0;
        }
    }
    public int sTMHMMoves() {
        switch(this.version) {
            case BPEE: return this.rom.readPointer(0x1B6D10);
            case BPRE: return this.rom.readPointer(0x125A8C);
            case BPRE_REV1: return this.rom.readPointer(0x125B04);
            case BPGE: return this.rom.readPointer(0x125A64);
            case BPGE_REV1: return this.rom.readPointer(0x125ADC);
            default: return 0x0;
        }
    }
    public int sTextOnWindowsInfo_Normal() {
        // Rebuild versions take this value from sizeComparator instead of reading a ROM pointer.
        // The version switch is never reached for them.
        if(this.version.isReBuild()) {
            return this.sizeComparator.getSize();
        }
        switch(this.version) {
            case BPRE: return this.rom.readPointer(0xD8814);
            case BPRE_REV1: return this.rom.readPointer(0xD8828);
            case BPGE: return this.rom.readPointer(0xD87E8);
            case BPGE_REV1: return this.rom.readPointer(0xD87FC);
            default: return 0x0;
        }
    }
    public int sTitleScreenCloudsGfx() {
        if(this.version == Constants.BPEE) {
            return this.rom.readPointer(0xAA96C);
        }
        return 0x0;
    }
    public int sTitleScreenLogoShineGfx() {
        if(this.version == Constants.BPEE) {
            return this.rom.readPointer(0x54013C);
        }
        return 0x0;
    }
    public int sTitleScreenRayquazaGfx() {
        if(this.version == Constants.BPEE) {
            return this.rom.readPointer(0xAA95C);
        }
        return 0x0;
    }
    public int sTitleScreenRayquazaTilemap() {
        if(this.version == Constants.BPEE) {
            return this.rom.readPointer(0xAA964);
        }
        return 0x0;
    }
    public int sWindowFrames() {
        switch(this.version) {
            // Unlike the pointer readers around it, this returns the table offset itself without
            // dereferencing it.
            case BPEE: return 0x51021C;
            case BPRE: return 0x471E8C;
            case BPRE_REV1: return 0x471EEC;
            case BPGE: return 0x471768;
            case BPGE_REV1: return 0x4717D8;
            default: return 0x0;
        }
    }
    public int throughWallFlag() {
        switch(this.version) {
            // These are RAM addresses. BPRE, BPGE and their REV1 revisions share one, and all
            // AXVE/AXPE revisions share another.
            case BPEE: return 0x20322D6;
            case BPRE: case BPRE_REV1: case BPGE: case BPGE_REV1: return 0x203F465;
            case AXVE: case AXVE_REV1: case AXVE_REV2: case AXPE: case AXPE_REV1: case AXPE_REV2: return 0x2024E6D;
            default: return 0x0;
        }
    }
    public int udivsi3() {
        switch(this.version) {
            case BPEE: return 0x2E7B68;
            case BPRE: return 0x1E460C;
            case BPRE_REV1: return 0x1E467C;
            case BPGE: return 0x1E45E8;
            case BPGE_REV1: return 0x1E4658;
            case AXVE: return 0x1E0E90;
            case AXVE_REV1: case AXVE_REV2: return 0x1E0EA8;
            case AXPE: return 0x1E0E20;
            case AXPE_REV1: case AXPE_REV2: return 0x1E0E38;
            default: return 0x0;
        }
    }
    public int umodsi3() {
        switch(this.version) {
            case BPEE: return 0x2E7BE0;
            case BPRE: return 0x1E4684;
            case BPRE_REV1: return 0x1E46F4;
            case BPGE: return 0x1E4660;
            case BPGE_REV1: return 0x1E46D0;
            case AXVE: return 0x1E0F08;
            case AXVE_REV1: case AXVE_REV2: return 0x1E0F20;
            case AXPE: return 0x1E0E98;
            case AXPE_REV1: case AXPE_REV2: return 0x1E0EB0;
            default: return 0x0;
        }
    }
    public void setCache(String key, int value) {
        // Writes into the comparator's cache, so every user of this sizeComparator sees the value.
        sizeComparator.cache.put(key, value);
    }
    public int sub_80451A0() {
        switch(this.version) {
            case AXVE: case AXPE: return 0x451A0;
            case AXVE_REV1: case AXVE_REV2: case AXPE_REV1: case AXPE_REV2: return 0x451C0;
            default: return 0x0;
        }
    }
}
