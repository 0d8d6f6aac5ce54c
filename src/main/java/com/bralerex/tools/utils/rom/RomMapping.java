/*
 * Maps each supported game version, held in the Constants value given to the constructor, to ROM
 * offsets of functions, scripts and data and to fixed RAM addresses. Many methods are a switch
 * over the version that returns a literal and usually fall back to 0 when the version has no case.
 * Others pass a literal site to accessor.readIntPointer and return what is stored there, or add a
 * fixed displacement to another method's function offset and read the pointer at that spot.
 * Methods ending in Ptr give calcMultiPointer or calcMultiPointer2 several candidate sites, and
 * the matching method without the suffix reads through the site returned; for versions where
 * isReBuild() holds, many lookups instead return a value from the RomOffsets held in
 * sizeComparator. A few methods run code on the ThumbCpu stub from the accessor and capture
 * register values at chosen calls, so their results depend on how the stub is prepared before each
 * run.
 */
package com.bralerex.tools.utils.rom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.fn.compare.TileSet;
import app.settings.Constants;
import app.gba.editor.core.rom.RomAccessor;
import app.cache.io.RomOffsets;
import app.disasm.thumb.ThumbCpu;

public class RomMapping {

    // Picks the address whose pointer target is shared by most of the given addresses.
    private int calcMultiPointer(int... addresses) {

        // For each distinct pointer this keeps the first address that held it. Later addresses
        // with the same pointer do not replace it, so the earliest matching argument is the one
        // returned.
        Map<Integer, Integer> pointerToAddr = new HashMap<>();
        // Holds every counted pointer including repeats; this list, not the map, is what
        // TileSet.mode receives.
        List<Integer> pointerList = new ArrayList<>();

        for (int addr : addresses) {
            if (addr > 0) {
                int pointer = accessor.readIntPointer(addr);
                if (pointer > 0) {
                    pointerList.add(pointer);
                    if (!pointerToAddr.containsKey(pointer)) {
                        pointerToAddr.put(pointer, addr);
                    }
                }
            }
        }

        // Example: with sites 448, A, B and C, where 448 holds Q and A, B and C all hold P, the
        // list is [Q, P, P, P]. If mode yields P, pointerToAddr maps P to A, so A is returned and
        // the caller then reads P from A.
        Integer mostFrequentPointer = TileSet.mode(pointerList);
        // A null from TileSet.mode, for instance when no site gave a positive pointer and the list
        // is empty, falls back to the first argument even if that site was itself skipped.
        if (mostFrequentPointer == null) {
            return addresses[0];
        }

        Integer result = pointerToAddr.get(mostFrequentPointer);
        // Every pointer in the list is a key in the map, so this lookup can miss only if mode
        // returns a value that is not in the list; that case also falls back to addresses[0].
        return result == null ? addresses[0] : result;
    }

    // Same as calcMultiPointer, but follows each pointer twice.
    private int calcMultiPointer2(int... addresses) {

        Map<Integer, Integer> pointerToAddr = new HashMap<>();
        List<Integer> pointerList = new ArrayList<>();

        for (int addr : addresses) {
            if (addr > 0) {
                int pointer = accessor.readIntPointer(addr);
                if (pointer > 0) {
                    // The inner read reuses the pointer variable, so from here on it holds the
                    // second-level value and the first-level pointer is no longer available.
                    pointer = accessor.readIntPointer(pointer);
                    if (pointer > 0) {
                        pointerList.add(pointer);
                        if (!pointerToAddr.containsKey(pointer)) {
                            pointerToAddr.put(pointer, addr);
                        }
                    }
                }
            }
        }

        // The choice and both fallbacks to addresses[0] work exactly as in calcMultiPointer,
        // applied to the second-level pointers.
        Integer mostFrequentPointer = TileSet.mode(pointerList);
        if (mostFrequentPointer == null) {
            return addresses[0];
        }

        Integer result = pointerToAddr.get(mostFrequentPointer);
        return result == null ? addresses[0] : result;
    }


    /**
     * Source of every pointer read and of the ThumbCpu stub. The same instance is passed to
     * sizeComparator in the constructor.
     */
    public final RomAccessor accessor;
    /**
     * Selects the entry in every lookup. The switches on version.ordinal() also depend on the
     * constant's position in the Constants declaration, so reordering or inserting constants
     * changes their results without any compile error.
     */
    public final Constants version;
    /**
     * Created once per RomMapping. Rebuild-version lookups and setCache go through it, so any
     * state it keeps is shared by all calls on this object.
     */
    public final RomOffsets sizeComparator;

    /**
     * sizeComparator is built here from the same accessor and version, so both objects read the
     * same ROM for the same version.
     */
    public RomMapping(RomAccessor accessor, Constants version) {
        this.accessor = accessor;
        this.version = version;
        this.sizeComparator = new RomOffsets(accessor, version);
    }


    /**
     * Each REV1 entry is 0x14 past its base entry (0x9A084 to 0x9A098, 0x9A058 to 0x9A06C), and
     * the AX revision group is 0x20 past the shared AXVE/AXPE entry (0xA9424 to 0xA9444). The same
     * spacing recurs through many tables below and is a quick check when adding an entry. Versions
     * with no case return 0.
     */
    public int AddBagItem() {
        switch (version) {
            case BPEE:
                return 0x000D6928;
            case BPRE:
                return 0x0009A084;
            case BPRE_REV1:
                return 0x0009A098;
            case BPGE:
                return 0x0009A058;
            case BPGE_REV1:
                return 0x0009A06C;
            case AXVE:
            case AXPE:
                return 0x000A9424;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x000A9444;
            default:
                return 0;
        }
    }

    /**
     * Same layout as AddBagItem: REV1 adds 0x14 (0x9FDA0 to 0x9FDB4) and the AX revisions add 0x20
     * (0xB79B8 to 0xB79D8). BPRE and BPGE differ here (0x9FDA0 and 0x9FD74), so they keep separate
     * cases.
     */
    public int AddMoney() {
        switch (version) {
            case BPEE:
                return 0x000E5154;
            case BPRE:
                return 0x0009FDA0;
            case BPRE_REV1:
                return 0x0009FDB4;
            case BPGE:
                return 0x0009FD74;
            case BPGE_REV1:
                return 0x0009FD88;
            case AXVE:
            case AXPE:
                return 0x000B79B8;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x000B79D8;
            default:
                return 0;
        }
    }

    /**
     * Only BPEE has an entry; every other version, rebuild versions included since there is no
     * isReBuild() check, returns 0.
     */
    public int AddNewGameBirchObject() {
        switch (version) {
            case BPEE:
                return 0x000B5F44;
            default:
                return 0;
        }
    }

    /**
     * BPRE and BPGE share 0x2C48 and their REV1 builds share 0x2C5C, though each is listed as its
     * own case. The AX versions have no case and return 0.
     */
    public int AddTextPrinterParameterized() {
        switch (version) {
            case BPEE:
                return 0x000045D0;
            case BPRE:
                return 0x00002C48;
            case BPRE_REV1:
                return 0x00002C5C;
            case BPGE:
                return 0x00002C48;
            case BPGE_REV1:
                return 0x00002C5C;
            default:
                return 0;
        }
    }

    /**
     * The BPRE/BPGE revision step here is 0x78, not 0x14 (0x12E51C to 0x12E594, 0x12E4F4 to
     * 0x12E56C), so the usual spacing cannot be assumed for functions at higher offsets.
     */
    public int AddTextPrinterParameterized3() {
        switch (version) {
            case BPEE:
                return 0x00199E64;
            case BPRE:
                return 0x0012E51C;
            case BPRE_REV1:
                return 0x0012E594;
            case BPGE:
                return 0x0012E4F4;
            case BPGE_REV1:
                return 0x0012E56C;
            default:
                return 0;
        }
    }

    /**
     * A rebuild version returns sizeComparator.textPrinterOffset() before the table is consulted,
     * even if its constant also has a case below. The REV1 step is again 0x78 (0x12E5A4 to
     * 0x12E61C).
     */
    public int AddTextPrinterParameterized4() {
        if (version.isReBuild()) {
            return sizeComparator.textPrinterOffset();
        }
        switch (version) {
            case BPEE:
                return 0x00199EEC;
            case BPRE:
                return 0x0012E5A4;
            case BPRE_REV1:
                return 0x0012E61C;
            case BPGE:
                return 0x0012E57C;
            case BPGE_REV1:
                return 0x0012E5F4;
            default:
                return 0;
        }
    }

    /**
     * BPEE's entry (0x3380) is lower than the BPRE/BPGE ones (0x3CE4), so there is no ordering
     * between versions to rely on when checking a value.
     */
    public int AddWindow() {
        switch (version) {
            case BPEE:
                return 0x00003380;
            case BPRE:
                return 0x00003CE4;
            case BPRE_REV1:
                return 0x00003CF8;
            case BPGE:
                return 0x00003CE4;
            case BPGE_REV1:
                return 0x00003CF8;
            default:
                return 0;
        }
    }

    /**
     * AllocZeroed below is 0x14 past this entry for each listed version (0xB38 to 0xB4C, 0x2B9C to
     * 0x2BB0, 0x2BB0 to 0x2BC4), and Free is 0x28 past it, so the three tables can be checked
     * against one another.
     */
    public int Alloc() {
        switch (version) {
            case BPEE:
                return 0x00000B38;
            case BPRE:
                return 0x00002B9C;
            case BPRE_REV1:
                return 0x00002BB0;
            case BPGE:
                return 0x00002B9C;
            case BPGE_REV1:
                return 0x00002BB0;
            default:
                return 0;
        }
    }

    /**
     * 0x2BB0 appears here for BPRE and in Alloc for BPRE_REV1; the same number names different
     * functions in different versions, so entries cannot be copied between versions.
     */
    public int AllocZeroed() {
        switch (version) {
            case BPEE:
                return 0x00000B4C;
            case BPRE:
                return 0x00002BB0;
            case BPRE_REV1:
                return 0x00002BC4;
            case BPGE:
                return 0x00002BB0;
            case BPGE_REV1:
                return 0x00002BC4;
            default:
                return 0;
        }
    }

    /**
     * The two AX case groups return the same 0x794, so merging them would not change any result.
     * ResetSpriteData, AnimateSprites and BuildOamBuffer are each 0x4C apart for every listed
     * version (0x6974, 0x69C0, 0x6A0C for BPEE).
     */
    public int AnimateSprites() {
        switch (version) {
            case BPEE:
                return 0x000069C0;
            case BPRE:
                return 0x00006B5C;
            case BPRE_REV1:
                return 0x00006B70;
            case BPGE:
                return 0x00006B5C;
            case BPGE_REV1:
                return 0x00006B70;
            case AXVE:
            case AXPE:
                return 0x00000794;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x00000794;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries; BPEE and the AX versions fall to the default 0.
     */
    public int ApplyDaycareExperience() {
        switch (version) {
            case BPRE:
                return 0x00045608;
            case BPRE_REV1:
                return 0x0004561C;
            case BPGE:
                return 0x00045608;
            case BPGE_REV1:
                return 0x0004561C;
            default:
                return 0;
        }
    }

    /**
     * Same coverage as ApplyDaycareExperience: four BPRE/BPGE entries, with BPRE and BPGE sharing
     * a value, and 0 for everything else.
     */
    public int ApplyNewEncryptionKeyToAllEncryptedData() {
        switch (version) {
            case BPRE:
                return 0x0004C5A4;
            case BPRE_REV1:
                return 0x0004C5B8;
            case BPGE:
                return 0x0004C5A4;
            case BPGE_REV1:
                return 0x0004C5B8;
            default:
                return 0;
        }
    }

    /**
     * AXVE and AXPE differ by 4 here (0x73BF4 and 0x73BF8), so unlike AddBagItem they need
     * separate cases, each with a revision group 0x20 higher. Every value is 0x60 past
     * ResetPaletteFade for the same version (0xA1A74 to 0xA1AD4).
     */
    public int BeginNormalPaletteFade() {
        switch (version) {
            case BPEE:
                return 0x000A1AD4;
            case BPRE:
                return 0x00070588;
            case BPRE_REV1:
                return 0x0007059C;
            case BPGE:
                return 0x00070588;
            case BPGE_REV1:
                return 0x0007059C;
            case AXVE:
                return 0x00073BF4;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x00073C14;
            case AXPE:
                return 0x00073BF8;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x00073C18;
            default:
                return 0;
        }
    }

    /**
     * Only BPEE has an entry; all other versions return 0.
     */
    public int BufferLeftColumnStats() {
        switch (version) {
            case BPEE:
                return 0x001C3710;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with the usual REV1 step of 0x78 for this address
     * range (0x136350 to 0x1363C8).
     */
    public int BufferMonSkills() {
        switch (version) {
            case BPRE:
                return 0x00136350;
            case BPRE_REV1:
                return 0x001363C8;
            case BPGE:
                return 0x00136328;
            case BPGE_REV1:
                return 0x001363A0;
            default:
                return 0;
        }
    }

    /**
     * Each value is 0x4C past AnimateSprites for the same version (0x69C0 to 0x6A0C, 0x6B5C to
     * 0x6BA8, 0x794 to 0x7E0).
     */
    public int BuildOamBuffer() {
        switch (version) {
            case BPEE:
                return 0x00006A0C;
            case BPRE:
                return 0x00006BA8;
            case BPRE_REV1:
                return 0x00006BBC;
            case BPGE:
                return 0x00006BA8;
            case BPGE_REV1:
                return 0x00006BBC;
            case AXVE:
            case AXPE:
                return 0x000007E0;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x000007E0;
            default:
                return 0;
        }
    }

    /**
     * gGraphics_TitleScreen_BackgroundPals_2 and gUnknown_08E9F624_2 start their CPU runs at fixed
     * displacements (0x12C and 0x106) from this value, so an entry here also decides where those
     * runs begin; a version with no case returns 0 and those runs start at the bare displacements.
     */
    public int CB2_InitTitleScreen() {
        switch (version) {
            case BPEE:
                return 0x000AA7A4;
            case BPRE:
                return 0x00078914;
            case BPRE_REV1:
                return 0x00078928;
            case BPGE:
                return 0x00078914;
            case BPGE_REV1:
                return 0x00078928;
            case AXVE:
                return 0x0007C0F0;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x0007C110;
            case AXPE:
                return 0x0007C0F4;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x0007C114;
            default:
                return 0;
        }
    }

    /**
     * For versions not listed, which includes every AX version, the result comes from
     * CB2_ReturnToFieldContinueScriptPlayMapMusic, so AX versions get that function's offset
     * instead of 0.
     */
    public int CB2_ReturnToFieldContinueScript() {
        switch (version) {
            case BPEE:
                return 0x000861B0;
            case BPRE:
                return 0x000568C4;
            case BPRE_REV1:
                return 0x000568D8;
            case BPGE:
                return 0x000568C4;
            case BPGE_REV1:
                return 0x000568D8;
            default:
                return CB2_ReturnToFieldContinueScriptPlayMapMusic();
        }
    }

    /**
     * Each BPEE and BPRE/BPGE value is 0x1C past the matching CB2_ReturnToFieldContinueScript
     * entry (0x861B0 to 0x861CC, 0x568C4 to 0x568E0). This table is also the fallback for that
     * method.
     */
    public int CB2_ReturnToFieldContinueScriptPlayMapMusic() {
        switch (version) {
            case BPEE:
                return 0x000861CC;
            case BPRE:
                return 0x000568E0;
            case BPRE_REV1:
                return 0x000568F4;
            case BPGE:
                return 0x000568E0;
            case BPGE_REV1:
                return 0x000568F4;
            case AXVE:
                return 0x000546D4;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x000546F4;
            case AXPE:
                return 0x000546D8;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x000546F8;
            default:
                return 0;
        }
    }

    /**
     * The switch is on version.ordinal(), not on named constants: ordinal 0 gets one value,
     * ordinals 1 and 4 share one, and 2, 3, 5 and 6 share another, while any higher ordinal gets
     * 0. sMapHealLocations reads 0xC8 or 0xCC past this value for versions that are not
     * isFireRedProject().
     */
    public int CB_ExitFlyMap() {
        switch (version.ordinal()) {
            case 0:
                return 0x00124E0C;
            case 1:
            case 4:
                return 0x000FC69C;
            case 2:
            case 3:
            case 5:
            case 6:
                return 0x000FC6BC;
            default:
                return 0;
        }
    }

    /**
     * Every AX revision returns the same 0x3B124, and BPRE and BPGE share values; only the REV1
     * step of 0x14 separates the BPRE/BPGE group.
     */
    public int CalculateBoxMonChecksum() {
        switch (version) {
            case BPEE:
                return 0x00068C78;
            case BPRE:
                return 0x0003E3E8;
            case BPRE_REV1:
                return 0x0003E3FC;
            case BPGE:
                return 0x0003E3E8;
            case BPGE_REV1:
                return 0x0003E3FC;
            case AXVE:
            case AXPE:
                return 0x0003B124;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x0003B124;
            default:
                return 0;
        }
    }

    /**
     * Same grouping as CalculateBoxMonChecksum, with each value 0x94 past it (0x68C78 to 0x68D0C,
     * 0x3E3E8 to 0x3E47C).
     */
    public int CalculateMonStats() {
        switch (version) {
            case BPEE:
                return 0x00068D0C;
            case BPRE:
                return 0x0003E47C;
            case BPRE_REV1:
                return 0x0003E490;
            case BPGE:
                return 0x0003E47C;
            case BPGE_REV1:
                return 0x0003E490;
            case AXVE:
            case AXPE:
                return 0x0003B1B8;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x0003B1B8;
            default:
                return 0;
        }
    }

    /**
     * BPRE and BPGE share one case and their REV1 builds another; the AX versions have no case and
     * return 0.
     */
    public int ChangeBgX() {
        switch (version) {
            case BPEE:
                return 0x00001D04;
            case BPRE:
            case BPGE:
                return 0x00001B90;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x00001BA4;
            default:
                return 0;
        }
    }

    /**
     * Each entry is 0x178 past ChangeBgX for the same version (0x1D04 to 0x1E7C, 0x1B90 to 0x1D08,
     * 0x1BA4 to 0x1D1C).
     */
    public int ChangeBgY() {
        switch (version) {
            case BPEE:
                return 0x00001E7C;
            case BPRE:
            case BPGE:
                return 0x00001D08;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x00001D1C;
            default:
                return 0;
        }
    }

    public int CheckForPlayerAvatarCollision() {
        switch (version) {
            case BPEE:
                return 0x0008AFBC;
            case BPRE:
                return 0x0005BB1C;
            case BPRE_REV1:
                return 0x0005BB30;
            case BPGE:
                return 0x0005BB1C;
            case AXVE:
                return 0x00058DB4;
            case AXVE_REV1:
                return 0x00058DD4;
            case AXPE:
                return 0x00058DB8;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x00058DD8;
            default:
                return 0;
        }
    }

    /**
     * BPRE and BPGE differ by 0x2C here, so each has its own case and REV1 entry.
     */
    public int CheckForTrainersWantingBattle() {
        switch (version) {
            case BPEE:
                return 0x000B3BE8;
            case BPRE:
                return 0x00081B30;
            case BPRE_REV1:
                return 0x00081B44;
            case BPGE:
                return 0x00081B04;
            case BPGE_REV1:
                return 0x00081B18;
            default:
                return 0;
        }
    }

    /**
     * Each entry is 0x54 past CheckForTrainersWantingBattle for the same version (0x81B30 to
     * 0x81B84, 0x81B04 to 0x81B58). BPEE has no case here and returns 0.
     */
    public int CheckTrainer() {
        switch (version) {
            case BPRE:
                return 0x00081B84;
            case BPRE_REV1:
                return 0x00081B98;
            case BPGE:
                return 0x00081B58;
            case BPGE_REV1:
                return 0x00081B6C;
            default:
                return 0;
        }
    }

    /**
     * Switches on ordinal with the same grouping as CB_ExitFlyMap: 0 alone, 1 with 4, and 2, 3, 5
     * and 6 together.
     */
    public int ChooseStarter() {
        switch (version.ordinal()) {
            case 0:
                return 0x000B1138;
            case 1:
            case 4:
                return 0x00082168;
            case 2:
            case 3:
            case 5:
            case 6:
                return 0x00082188;
            default:
                return 0;
        }
    }

    /**
     * Standard layout: REV1 adds 0x14 and the AX revisions add 0x20 over the shared AXVE/AXPE
     * value.
     */
    public int ClearItemSlots() {
        switch (version) {
            case BPEE:
                return 0x000D6C7C;
            case BPRE:
                return 0x0009A274;
            case BPRE_REV1:
                return 0x0009A288;
            case BPGE:
                return 0x0009A248;
            case BPGE_REV1:
                return 0x0009A25C;
            case AXVE:
            case AXPE:
                return 0x000A9684;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x000A96A4;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries; BPEE and AX versions return 0.
     */
    public int Cmd_getexp() {
        switch (version) {
            case BPRE:
                return 0x00021A68;
            case BPRE_REV1:
                return 0x00021A7C;
            case BPGE:
                return 0x00021A68;
            case BPGE_REV1:
                return 0x00021A7C;
            default:
                return 0;
        }
    }

    /**
     * Every AX revision shares 0x6BC4 even though the cases are split into two groups.
     */
    public int ConvertIntToDecimalStringN() {
        switch (version) {
            case BPEE:
                return 0x00008CC0;
            case BPRE:
                return 0x00008E78;
            case BPRE_REV1:
                return 0x00008E8C;
            case BPGE:
                return 0x00008E78;
            case BPGE_REV1:
                return 0x00008E8C;
            case AXVE:
            case AXPE:
                return 0x00006BC4;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x00006BC4;
            default:
                return 0;
        }
    }

    /**
     * The gap from ConvertIntToDecimalStringN differs by version (0x160 for BPEE, 0xA0 for BPRE),
     * so one table cannot be derived from the other.
     */
    public int ConvertIntToHexStringN() {
        switch (version) {
            case BPEE:
                return 0x00008E20;
            case BPRE:
                return 0x00008F18;
            case BPRE_REV1:
                return 0x00008F2C;
            case BPGE:
                return 0x00008F18;
            case BPGE_REV1:
                return 0x00008F2C;
            case AXVE:
            case AXPE:
                return 0x00006D28;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x00006D28;
            default:
                return 0;
        }
    }

    /**
     * Each value is 0x7C past CopyToBgTilemapBuffer for the same version (0x22F0 to 0x236C, 0x2040
     * to 0x20BC).
     */
    public int CopyBgTilemapBufferToVram() {
        switch (version) {
            case BPEE:
                return 0x0000236C;
            case BPRE:
                return 0x000020BC;
            case BPRE_REV1:
                return 0x000020D0;
            case BPGE:
                return 0x000020BC;
            case BPGE_REV1:
                return 0x000020D0;
            default:
                return 0;
        }
    }

    /**
     * A rebuild version returns sizeComparator.baseOffset() and never reaches the switch, even if
     * its constant also has a case.
     */
    public int CopyGlyphToWindow() {
        if (version.isReBuild()) {
            return sizeComparator.baseOffset();
        } else {
            switch (version) {
                case BPEE:
                    return 0x00004DA0;
                case BPRE:
                    return 0x00003014;
                case BPRE_REV1:
                    return 0x00003028;
                case BPGE:
                    return 0x00003014;
                case BPGE_REV1:
                    return 0x00003028;
                default:
                    return 0;
            }
        }
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries; AX versions return 0.
     */
    public int CopyItemIconPicTo4x4Buffer() {
        switch (version) {
            case BPEE:
                return 0x001AFE44;
            case BPRE:
                return 0x0009872C;
            case BPRE_REV1:
                return 0x00098740;
            case BPGE:
                return 0x00098700;
            case BPGE_REV1:
                return 0x00098714;
            default:
                return 0;
        }
    }

    /**
     * Paired with CopyBgTilemapBufferToVram, which sits 0x7C further on for every listed version.
     */
    public int CopyToBgTilemapBuffer() {
        switch (version) {
            case BPEE:
                return 0x000022F0;
            case BPRE:
                return 0x00002040;
            case BPRE_REV1:
                return 0x00002054;
            case BPGE:
                return 0x00002040;
            case BPGE_REV1:
                return 0x00002054;
            default:
                return 0;
        }
    }


    /**
     * Only available in Ruby projects.
     */
    public int CreateAzurillSprite() {
        // Every version for which isRubyProject() holds gets the same offset; there is no
        // per-revision value.
        if (version.isRubyProject()) {
            return 0x0000B25C;
        }
        return 0;
    }

    /**
     * Only AX versions have entries: AXVE and AXPE share one value and their revisions another,
     * 0x20 higher.
     */
    public int CreateBirchSprite() {
        switch (version) {
            case AXVE:
            case AXPE:
                return 0x00085A94;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x00085AB4;
            default:
                return 0;
        }
    }

    /**
     * CreateSlashSprite is 0x50 past this entry for every listed version (0x799F0 to 0x79A40).
     */
    public int CreateBlankSprite() {
        switch (version) {
            case BPRE:
                return 0x000799F0;
            case BPRE_REV1:
                return 0x00079A04;
            case BPGE:
                return 0x000799C4;
            case BPGE_REV1:
                return 0x000799D8;
            default:
                return 0;
        }
    }

    /**
     * Every value is 0x70 past CreateMon for the same version (0x67B4C to 0x67BBC, 0x3DA54 to
     * 0x3DAC4, 0x3A798 to 0x3A808).
     */
    public int CreateBoxMon() {
        switch (version) {
            case BPEE:
                return 0x00067BBC;
            case BPRE:
                return 0x0003DAC4;
            case BPRE_REV1:
                return 0x0003DAD8;
            case BPGE:
                return 0x0003DAC4;
            case BPGE_REV1:
                return 0x0003DAD8;
            case AXVE:
            case AXPE:
                return 0x0003A808;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x0003A808;
            default:
                return 0;
        }
    }

    /**
     * sMiscIcon_Pal reads the pointer 0x120 past this value, so a version with no case here makes
     * that read happen at 0x120.
     */
    public int CreateDungeonIconSprite() {
        switch (version) {
            case BPRE:
                return 0x000C4614;
            case BPRE_REV1:
                return 0x000C4628;
            case BPGE:
                return 0x000C45E8;
            case BPGE_REV1:
                return 0x000C45FC;
            default:
                return 0;
        }
    }

    /**
     * SetInitialEggData is 0xB8 past this entry for every listed version (0x70954 to 0x70A0C,
     * 0x46150 to 0x46208, 0x42044 to 0x420FC).
     */
    public int CreateEgg() {
        switch (version) {
            case BPEE:
                return 0x00070954;
            case BPRE:
                return 0x00046150;
            case BPRE_REV1:
                return 0x00046164;
            case BPGE:
                return 0x00046150;
            case BPGE_REV1:
                return 0x00046164;
            case AXVE:
            case AXPE:
                return 0x00042044;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x00042064;
            default:
                return 0;
        }
    }

    /**
     * Ordinal-based with the same grouping as CB_ExitFlyMap, so it is just as sensitive to the
     * order of the Constants declaration.
     */
    public int CreateFlyDestIcons() {
        switch (version.ordinal()) {
            case 0:
                return 0x00124AD4;
            case 1:
            case 4:
                return 0x000FC374;
            case 2:
            case 3:
            case 5:
            case 6:
                return 0x000FC394;
            default:
                return 0;
        }
    }

    /**
     * Standard layout: BPRE and BPGE share a value, REV1 adds 0x14, and the AX revision group adds
     * 0x20.
     */
    public int CreateHatchedMon() {
        switch (version) {
            case BPEE:
                return 0x00071348;
            case BPRE:
                return 0x00046BFC;
            case BPRE_REV1:
                return 0x00046C10;
            case BPGE:
                return 0x00046BFC;
            case BPGE_REV1:
                return 0x00046C10;
            case AXVE:
            case AXPE:
                return 0x000428A4;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x000428C4;
            default:
                return 0;
        }
    }


    /**
     * This has no per-version table. Rebuild versions take their value from sizeComparator,
     * Emerald-project versions share one constant, and everything else gets 0.
     */
    public int CreateInterfaceSprites() {
        // This is tested before the Emerald check, so when both hold, the sizeComparator value wins.
        if(version.isReBuild())
            return sizeComparator.getInterfaceSpritesRebuild();

        // For non-rebuild versions the value is a literal, not read through the accessor.
        if(version.isEmeraldProject())
            return 0xBDB7C;

        return 0;
    }
    /**
     * Values are written without leading zeros from here on, but they are the same kind of offset
     * as the padded ones above.
     */
    public int CreateMon() {
        switch (version) {
            case BPEE:
                return 0x67B4C;
            case BPRE:
            case BPGE:
                return 0x3DA54;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x3DA68;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x3A798;
            default:
                return 0;
        }
    }

    /**
     * BPRE and BPGE differ by 0x2C here, so each has its own REV1 entry 0x14 higher.
     */
    public int CreateMonIcon() {
        switch (version) {
            case BPEE:
                return 0xD2CC4;
            case BPRE:
                return 0x96E18;
            case BPRE_REV1:
                return 0x96E2C;
            case BPGE:
                return 0x96DEC;
            case BPGE_REV1:
                return 0x96E00;
            case AXVE:
            case AXPE:
                return 0x9D2FC;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x9D31C;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with a REV1 step of 0x78.
     */
    public int CreateNidoranFSprite() {
        switch (version) {
            case BPRE:
                return 0x130F2C;
            case BPRE_REV1:
                return 0x130FA4;
            case BPGE:
                return 0x130F04;
            case BPGE_REV1:
                return 0x130F7C;
            default:
                return 0;
        }
    }

    /**
     * Same coverage and REV1 step of 0x78 as CreateNidoranFSprite.
     */
    public int CreatePikachuOrPlatformSprites() {
        switch (version) {
            case BPRE:
                return 0x130FD4;
            case BPRE_REV1:
                return 0x13104C;
            case BPGE:
                return 0x130FAC;
            case BPGE_REV1:
                return 0x131024;
            default:
                return 0;
        }
    }

    /**
     * sPlayerIcon_Leaf reads the pointer 0x34 past this value and sPlayerIcon_Red the one 0x64
     * past it.
     */
    public int CreatePlayerIcon() {
        switch (version) {
            case BPRE:
                return 0xC41D8;
            case BPRE_REV1:
                return 0xC41EC;
            case BPGE:
                return 0xC41AC;
            case BPGE_REV1:
                return 0xC41C0;
            default:
                return 0;
        }
    }

    /**
     * sPlayerIcon_RedPal reads 0xBC past this value and sPlayerIcon_LeafPal 0xD8 past it.
     */
    public int CreatePlayerIconSprite() {
        switch (version) {
            case BPRE:
                return 0xC4244;
            case BPRE_REV1:
                return 0xC4258;
            case BPGE:
                return 0xC4218;
            case BPGE_REV1:
                return 0xC422C;
            default:
                return 0;
        }
    }

    /**
     * Only BPEE has an entry; the four sRegionMapPlayerIcon_ methods read at 0x58, 0x5C, 0xE8 and
     * 0xEC past it, so for any other version they read at those bare offsets.
     */
    public int CreateRegionMapPlayerIcon() {
        switch (version) {
            case BPEE:
                return 0x124288;
            default:
                return 0;
        }
    }

    /**
     * Every entry is 0x50 past CreateBlankSprite for the same version.
     */
    public int CreateSlashSprite() {
        switch (version) {
            case BPRE:
                return 0x79A40;
            case BPRE_REV1:
                return 0x79A54;
            case BPGE:
                return 0x79A14;
            case BPGE_REV1:
                return 0x79A28;
            default:
                return 0;
        }
    }

    /**
     * All six AX constants share 0xBDC.
     */
    public int CreateSprite() {
        switch (version) {
            case BPEE:
                return 0x6DF4;
            case BPRE:
            case BPGE:
                return 0x6F8C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x6FA0;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0xBDC;
            default:
                return 0;
        }
    }

    /**
     * DestroyTask is 0xEC past this entry and RunTasks a further 0x70 for every listed version
     * (0xA8FB0, 0xA909C, 0xA910C for BPEE).
     */
    public int CreateTask() {
        switch (version) {
            case BPEE:
                return 0xA8FB0;
            case BPRE:
            case BPGE:
                return 0x7741C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x77430;
            case AXVE:
                return 0x7AA88;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x7AAA8;
            case AXPE:
                return 0x7AA8C;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x7AAAC;
            default:
                return 0;
        }
    }

    /**
     * AddTextPrinterParameterized is 0x20 past this entry for every listed version (0x45B0 to
     * 0x45D0, 0x2C28 to 0x2C48).
     */
    public int DeactivateAllTextPrinters() {
        switch (version) {
            case BPEE:
                return 0x45B0;
            case BPRE:
            case BPGE:
                return 0x2C28;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x2C3C;
            default:
                return 0;
        }
    }

    /**
     * ResetTempTileDataBuffers, FreeTempTileDataBuffersIfPossible and this method sit 0x24 and
     * then 0x4C apart for every listed version (0xF6808, 0xF682C, 0xF6878 for BPRE).
     */
    public int DecompressAndCopyTileDataToVram() {
        switch (version) {
            case BPEE:
                return 0x199A90;
            case BPRE:
                return 0xF6878;
            case BPRE_REV1:
                return 0xF68F0;
            case BPGE:
                return 0xF6850;
            case BPGE_REV1:
                return 0xF68C8;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with the 0x78 REV1 step.
     */
    public int DecompressAndRenderGlyph() {
        switch (version) {
            case BPRE:
                return 0x13C3AC;
            case BPRE_REV1:
                return 0x13C424;
            case BPGE:
                return 0x13C384;
            case BPGE_REV1:
                return 0x13C3FC;
            default:
                return 0;
        }
    }

    /**
     * A rebuild version returns sizeComparator.getGlyphTileRebuild() before the table is
     * consulted.
     */
    public int DecompressGlyphTile() {
        if(version.isReBuild())
            return sizeComparator.getGlyphTileRebuild();

        switch (version) {
            case BPEE:
                return 0x4C10;
            case BPRE:
            case BPGE:
                return 0x2F8C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x2FA0;
            default:
                return 0;
        }
    }

    /**
     * gFontNormalLatinGlyphWidths, gFontNormalLatinGlyphs and sFontNormalLatinGlyphs read pointers
     * at 0x84, 0x7C and 0x134 past this value, so for a rebuild version the sizeComparator value
     * becomes their base too.
     */
    public int DecompressGlyph_Normal() {
        if(version.isReBuild())
            return sizeComparator.getGlyphNormalRebuild();

        switch (version) {
            case BPEE:
                return 0x6840;
            case BPRE:
            case BPGE:
                return 0x65B8;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x65CC;
            default:
                return 0;
        }
    }

    /**
     * BPRE and BPGE share a value; the AX versions have no case and return 0.
     */
    public int DecompressPicFromTable() {
        switch (version) {
            case BPEE:
                return 0x345F0;
            case BPRE:
            case BPGE:
                return 0xEC8C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0xECA0;
            default:
                return 0;
        }
    }

    public int DecompressPicFromTable_2() {
        // selects by the version's declaration order
        int i = version.ordinal();
        switch (i) {
            case 0:
                return 0x34A08;
            default:
                // Reached for every ordinal other than 0; ordinals 1 to 6 share 0xD308 and any
                // higher ordinal gets 0.
                switch (i) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return 0xD308;
                    default:
                        return 0;
                }
        }
    }

    /**
     * Each value is 0x24 past EncryptBoxMon for the same version (0x6A228 to 0x6A24C, 0x3C5F0 to
     * 0x3C614).
     */
    public int DecryptBoxMon() {
        switch (version) {
            case BPEE:
                return 0x6A24C;
            case BPRE:
            case BPGE:
                return 0x3F91C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x3F930;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x3C614;
            default:
                return 0;
        }
    }

    /**
     * 0xEC past CreateTask for every listed version; AXVE and AXPE differ by 4 here, so each has
     * its own revision group.
     */
    public int DestroyTask() {
        switch (version) {
            case BPEE:
                return 0xA909C;
            case BPRE:
            case BPGE:
                return 0x77508;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x7751C;
            case AXVE:
                return 0x7AB74;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x7AB94;
            case AXPE:
                return 0x7AB78;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x7AB98;
            default:
                return 0;
        }
    }

    /**
     * DisplayPartyPokemonMaxHP is 0xA0 past this value for every listed version (0x1B2D3C to
     * 0x1B2DDC).
     */
    public int DisplayPartyPokemonHP() {
        switch (version) {
            case BPEE:
                return 0x1B2D3C;
            case BPRE:
                return 0x121A04;
            case BPRE_REV1:
                return 0x121A7C;
            case BPGE:
                return 0x1219DC;
            case BPGE_REV1:
                return 0x121A54;
            default:
                return 0;
        }
    }

    /**
     * Paired with DisplayPartyPokemonHP, 0xA0 earlier for each version.
     */
    public int DisplayPartyPokemonMaxHP() {
        switch (version) {
            case BPEE:
                return 0x1B2DDC;
            case BPRE:
                return 0x121AA4;
            case BPRE_REV1:
                return 0x121B1C;
            case BPGE:
                return 0x121A7C;
            case BPGE_REV1:
                return 0x121AF4;
            default:
                return 0;
        }
    }

    /**
     * Only AX versions have entries; ItemUseCB_RareCandy falls back to this method for versions it
     * does not list.
     */
    public int DoRareCandyItemEffect() {
        switch (version) {
            case AXVE:
                return 0x70680;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x706A0;
            case AXPE:
                return 0x70684;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x706A4;
            default:
                return 0;
        }
    }

    /**
     * Standard layout with AXVE and AXPE sharing a value and their revisions 0x20 higher.
     */
    public int DoWarp() {
        switch (version) {
            case BPEE:
                return 0xAF734;
            case BPRE:
                return 0x7E438;
            case BPRE_REV1:
                return 0x7E44C;
            case BPGE:
                return 0x7E40C;
            case BPGE_REV1:
                return 0x7E420;
            case AXVE:
            case AXPE:
                return 0x80E88;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x80EA8;
            default:
                return 0;
        }
    }

    /**
     * REV1 step is 0x78 (0x11E93C to 0x11E9B4); AX versions return 0.
     */
    public int DrawLevelUpWindowPg2() {
        switch (version) {
            case BPEE:
                return 0x1D3784;
            case BPRE:
                return 0x11E93C;
            case BPRE_REV1:
                return 0x11E9B4;
            case BPGE:
                return 0x11E914;
            case BPGE_REV1:
                return 0x11E98C;
            default:
                return 0;
        }
    }

    /**
     * Same coverage as DrawLevelUpWindowPg2, with the 0x78 REV1 step.
     */
    public int DrawStdFrameWithCustomTileAndPalette() {
        switch (version) {
            case BPEE:
                return 0x197E80;
            case BPRE:
                return 0x10F2E8;
            case BPRE_REV1:
                return 0x10F360;
            case BPGE:
                return 0x10F2C0;
            case BPGE_REV1:
                return 0x10F338;
            default:
                return 0;
        }
    }

    /**
     * AXVE and AXPE differ by 4 here, so each has its own revision group 0x20 higher.
     */
    public int EnableNationalPokedex() {
        switch (version) {
            case BPEE:
                return 0x9D3E8;
            case BPRE:
            case BPGE:
                return 0x6E22C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x6E240;
            case AXVE:
                return 0x690F0;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x69110;
            case AXPE:
                return 0x690F4;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x69114;
            default:
                return 0;
        }
    }

    /**
     * DecryptBoxMon is 0x24 past this entry for each version, so the two tables move together.
     */
    public int EncryptBoxMon() {
        switch (version) {
            case BPEE:
                return 0x6A228;
            case BPRE:
            case BPGE:
                return 0x3F8F8;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x3F90C;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x3C5F0;
            default:
                return 0;
        }
    }

    /**
     * Script offsets such as these can be odd, unlike the function offsets above, so they must not
     * be rounded or aligned when edited.
     */
    public int EventScript_AccessBillsPC() {
        switch (version) {
            case BPRE:
                return 0x1A6A3D;
            case BPRE_REV1:
                return 0x1A6AB5;
            case BPGE:
                return 0x1A6A19;
            case BPGE_REV1:
                return 0x1A6A91;
            default:
                return 0;
        }
    }

    public int EventScript_AccessLanettesPC() {
        // Ordinals 5 and 6 are listed with the 0x08 of a GBA address; clearFlag gives the plain
        // offset that the other entries hold.
        return RomAccessor.clearFlag(lanettesPcByOrdinal());
    }

    /**
     * The nested switch is equivalent to one flat switch: ordinal 0 has its own value, 1 to 6 are
     * split into three values, and any higher ordinal gets 0.
     */
    private int lanettesPcByOrdinal() {
        // selects by the version's declaration order
        int i = version.ordinal();
        switch (i) {
            case 0:
                return 0x271E3E;
            default:
                switch (i) {
                    case 1:
                        return 0x1A00B5;
                    case 2:
                    case 3:
                        return 0x1A00D5;
                    case 4:
                        return 0x1A015F;
                    case 5:
                    case 6:
                        return 0x81A017F;
                    default:
                        return 0;
                }
        }
    }

    /**
     * Text_AccessedPlayersPC and gText_AccessedPlayersPC both read the pointer 5 bytes past this
     * offset, so both break together if this entry is wrong.
     */
    public int EventScript_AccessPlayersPC() {
        switch (version) {
            case BPEE:
                return 0x271DF9;
            case BPRE:
                return 0x1A69F0;
            case BPRE_REV1:
                return 0x1A6A68;
            case BPGE:
                return 0x1A69CC;
            case BPGE_REV1:
                return 0x1A6A44;
            case AXVE:
                return 0x1A0070;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x1A0090;
            case AXPE:
                return 0x1A0000;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x1A0020;
            default:
                return 0;
        }
    }

    /**
     * Text_OpenedPkmnStorage and gText_StorageSystemOpened both read the pointer 23 (0x17) bytes
     * past this offset and so return the same value.
     */
    public int EventScript_AccessPokemonStorage() {
        switch (version) {
            case BPEE:
                return 0x271E0E;
            case BPRE:
                return 0x1A6A05;
            case BPRE_REV1:
                return 0x1A6A7D;
            case BPGE:
                return 0x1A69E1;
            case BPGE_REV1:
                return 0x1A6A59;
            case AXVE:
                return 0x1A0085;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x1A00A5;
            case AXPE:
                return 0x1A0015;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x1A0035;
            default:
                return 0;
        }
    }

    /**
     * Text_AccessedProfOaksPC reads 14 bytes past this offset and Text_HavePokedexRated 22; only
     * the BPRE/BPGE group has entries.
     */
    public int EventScript_AccessProfOaksPC() {
        switch (version) {
            case BPRE:
                return 0x1A6A7A;
            case BPRE_REV1:
                return 0x1A6AF2;
            case BPGE:
                return 0x1A6A56;
            case BPGE_REV1:
                return 0x1A6ACE;
            default:
                return 0;
        }
    }

    public int EventScript_AccessSomeonesPC() {
        // AXPE_REV1 and REV2 are listed with the 0x08 of a GBA address; clearFlag gives the plain
        // offset that the other entries hold.
        return RomAccessor.clearFlag(someonesPcByVersion());
    }

    /**
     * Holds raw values; callers go through EventScript_AccessSomeonesPC, which applies clearFlag
     * to whatever is returned here.
     */
    private int someonesPcByVersion() {
        switch (version) {
            case BPEE:
                return 0x271E35;
            case BPRE:
                return 0x1A6A34;
            case BPRE_REV1:
                return 0x1A6AAC;
            case BPGE:
                return 0x1A6A10;
            case BPGE_REV1:
                return 0x1A6A88;
            case AXVE:
                return 0x1A00AC;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x1A00CC;
            case AXPE:
                return 0x1A0156;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x81A0176;
            default:
                return 0;
        }
    }

    /**
     * Text_ClosedLinkToProfOaksPC reads the pointer 2 bytes past this offset.
     */
    public int EventScript_ExitOaksPC() {
        switch (version) {
            case BPRE:
                return 0x1A6AB2;
            case BPRE_REV1:
                return 0x1A6B2A;
            case BPGE:
                return 0x1A6A8E;
            case BPGE_REV1:
                return 0x1A6B06;
            default:
                return 0;
        }
    }

    /**
     * Text_BootUpPC reads past this offset at 45 for isFireRedProject() versions and at 14
     * otherwise.
     */
    public int EventScript_PC() {
        switch (version) {
            case BPEE:
                return 0x271D92;
            case BPRE:
                return 0x1A6955;
            case BPRE_REV1:
                return 0x1A69CD;
            case BPGE:
                return 0x1A6931;
            case BPGE_REV1:
                return 0x1A69A9;
            case AXVE:
                return 0x1A0009;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x1A0029;
            case AXPE:
                return 0x19FF99;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x19FFB9;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries; other versions return 0.
     */
    public int EventScript_PCDisabled() {
        switch (version) {
            case BPRE:
                return 0x1A698E;
            case BPRE_REV1:
                return 0x1A6A06;
            case BPGE:
                return 0x1A696A;
            case BPGE_REV1:
                return 0x1A69E2;
            default:
                return 0;
        }
    }

    /**
     * Text_AccessWhichPC and gText_WhichPCShouldBeAccessed both read the pointer 1 byte past this
     * offset.
     */
    public int EventScript_PCMainMenu() {
        switch (version) {
            case BPEE:
                return 0x271DAC;
            case BPRE:
                return 0x1A6998;
            case BPRE_REV1:
                return 0x1A6A10;
            case BPGE:
                return 0x1A6974;
            case BPGE_REV1:
                return 0x1A69EC;
            case AXVE:
                return 0x1A0023;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x1A0043;
            case AXPE:
                return 0x1A00B3;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x1A00D3;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with a REV1 step of 0x78.
     */
    public int EventScript_ReleaseEnd() {
        switch (version) {
            case BPRE:
                return 0x1A7AE0;
            case BPRE_REV1:
                return 0x1A7B58;
            case BPGE:
                return 0x1A7ABC;
            case BPGE_REV1:
                return 0x1A7B34;
            default:
                return 0;
        }
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int ExpandBattleTextBuffPlaceholders() {
        switch (version) {
            case BPEE:
                return 0x14F648;
            case BPRE:
                return 0xD8418;
            case BPRE_REV1:
                return 0xD842C;
            case BPGE:
                return 0xD83EC;
            case BPGE_REV1:
                return 0xD8400;
            case AXVE:
            case AXPE:
                return 0x121A68;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x121A88;
            default:
                return 0;
        }
    }

    /**
     * Chooses by project name, not by exact version, so all revisions of a project share the
     * result; any project name other than the two listed, EMERALD included, gets 1.
     */
    public int FONT_NORMAL() {
        switch (version.getProjectName()) {
            case FIRE_RED:
                return 2;
            case RUBY:
                return 3;

            default:
                return 1;
        }
    }

    /**
     * 4 for isRubyProject() versions and 0 for every other version.
     */
    public int FONT_SMALL() {
        if(version.isRubyProject())
            return 4;

        return 0;
    }

    /**
     * Each value is 0xE4 past FillWindowPixelRect for the same version (0x3B64 to 0x3C48, 0x4378
     * to 0x445C).
     */
    public int FillWindowPixelBuffer() {
        switch (version) {
            case BPEE:
                return 0x3C48;
            case BPRE:
            case BPGE:
                return 0x445C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x4470;
            default:
                return 0;
        }
    }

    /**
     * Paired with FillWindowPixelBuffer, 0xE4 later for each version.
     */
    public int FillWindowPixelRect() {
        switch (version) {
            case BPEE:
                return 0x3B64;
            case BPRE:
            case BPGE:
                return 0x4378;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x438C;
            default:
                return 0;
        }
    }

    /**
     * AXVE and AXPE differ by 4 here, each with its own revision group 0x20 higher.
     */
    public int FlagGet() {
        switch (version) {
            case BPEE:
                return 0x9D790;
            case BPRE:
            case BPGE:
                return 0x6E6D0;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x6E6E4;
            case AXVE:
                return 0x69340;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x69360;
            case AXPE:
                return 0x69344;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x69364;
            default:
                return 0;
        }
    }

    /**
     * Each value is 0x28 past Alloc for the same version (0xB38 to 0xB60, 0x2B9C to 0x2BC4).
     */
    public int Free() {
        switch (version) {
            case BPEE:
                return 0xB60;
            case BPRE:
            case BPGE:
                return 0x2BC4;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x2BD8;
            default:
                return 0;
        }
    }

    /**
     * All AX constants share 0x25C8.
     */
    public int FreeAllSpritePalettes() {
        switch (version) {
            case BPEE:
                return 0x870C;
            case BPRE:
            case BPGE:
                return 0x88F0;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x8904;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x25C8;
            default:
                return 0;
        }
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int FreeAllWindowBuffers() {
        switch (version) {
            case BPEE:
                return 0x3604;
            case BPRE:
            case BPGE:
                return 0x3ECC;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x3EE0;
            default:
                return 0;
        }
    }

    /**
     * sRegionMapBg_Pal overwrites the code at this offset in the CPU stub when it is non-zero, so
     * this entry also affects that capture.
     */
    public int FreeTempTileDataBuffersIfPossible() {
        switch (version) {
            case BPEE:
                return 0x199A44;
            case BPRE:
                return 0xF682C;
            case BPRE_REV1:
                return 0xF68A4;
            case BPGE:
                return 0xF6804;
            case BPGE_REV1:
                return 0xF687C;
            default:
                return 0;
        }
    }

    /**
     * All six AX constants share 0x3DB14.
     */
    public int GetAbilityBySpecies() {
        switch (version) {
            case BPEE:
                return 0x6B694;
            case BPRE:
            case BPGE:
                return 0x40D38;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x40D4C;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x3DB14;
            default:
                return 0;
        }
    }


    public int GetDoorSoundEffect(){
        switch (version) {
            case BPEE -> { return 0x8a930; }
            case BPRE, BPGE -> { return 0x5b364; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x5b378; }
            case AXVE -> { return 0x58790; }
            case AXVE_REV1, AXVE_REV2 -> { return 0x587b0; }
            case AXPE -> { return 0x58794; }
            case AXPE_REV1, AXPE_REV2 -> { return 0x587b4; }
        }
        // This is a switch statement with no default, so any version not listed falls through to
        // 0. A newly added enum constant also lands here without a compile error. A null
        // version throws NullPointerException at the switch.
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries; BPRE and BPGE differ here, so each has its own case.
     */
    public int GetDungeonMapsecType(){
        switch (version) {
            case BPRE -> { return 0xc3878; }
            case BPRE_REV1 -> { return 0xc388c; }
            case BPGE -> { return 0xc384c; }
            case BPGE_REV1 -> { return 0xc3860; }
        }
        return 0;
    }
    
    /**
     * gEggMoves reads its pointer 0x28 past each of these entries (0x703C8 to 0x703F0, 0x45C28 to
     * 0x45C50, 0x41B1C to 0x41B44), so the two tables move together.
     */
    public int GetEggMoves(){
        switch (version) {
            case BPEE -> { return 0x703c8; }
            case BPRE, BPGE -> { return 0x45c28; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x45c3c; }
            case AXVE, AXPE -> { return 0x41b1c; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0x41b3c; }
        }
        return 0;
    }

    /**
     * Standard layout with arrow cases; versions not named fall out of the switch to the return 0
     * after it.
     */
    public int GetEggSpecies(){
        switch (version) {
            case BPEE -> { return 0x70004; }
            case BPRE, BPGE -> { return 0x45970; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x45984; }
            case AXVE, AXPE -> { return 0x41870; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0x41890; }
        }
        return 0;
    }

    /**
     * All six AX constants share one value.
     */
    public int GetEvolutionTargetSpecies(){
        switch (version) {
            case BPEE -> { return 0x6d098; }
            case BPRE, BPGE -> { return 0x42ec4; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x42ed8; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3f48c; }
        }
        return 0;
    }

    /**
     * GetHealLocationIndexByMap, GetHealLocationByMap and this method sit 0x38 and 0x28 apart for
     * each listed version (0x122C5C, 0x122C94, 0x122CBC for BPEE).
     */
    public int GetHealLocation(){
        switch (version) {
            case BPEE -> { return 0x122cbc; }
            case BPRE -> { return 0xbfcb0; }
            case BPRE_REV1 -> { return 0xbfcc4; }
            case BPGE -> { return 0xbfc84; }
            case BPGE_REV1 -> { return 0xbfc98; }
            case AXVE, AXPE -> { return 0xfa8cc; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0xfa8ec; }
        }
        return 0;
    }

    /**
     * 0x38 past GetHealLocationIndexByMap for each version.
     */
    public int GetHealLocationByMap(){
        switch (version) {
            case BPEE -> { return 0x122c94; }
            case BPRE -> { return 0xbfc88; }
            case BPRE_REV1 -> { return 0xbfc9c; }
            case BPGE -> { return 0xbfc5c; }
            case BPGE_REV1 -> { return 0xbfc70; }
            case AXVE, AXPE -> { return 0xfa8a4; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0xfa8c4; }
        }
        return 0;
    }

    /**
     * sHealLocations reads the pointer 0x24 past this value.
     */
    public int GetHealLocationIndexByMap(){
        switch (version) {
            case BPEE -> { return 0x122c5c; }
            case BPRE -> { return 0xbfc50; }
            case BPRE_REV1 -> { return 0xbfc64; }
            case BPGE -> { return 0xbfc24; }
            case BPGE_REV1 -> { return 0xbfc38; }
            case AXVE, AXPE -> { return 0xfa86c; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0xfa88c; }
        }
        return 0;
    }

    /**
     * All six AX constants share one value.
     */
    public int GetLevelFromBoxMonExp(){
        switch (version) {
            case BPEE -> { return 0x690c0; }
            case BPRE, BPGE -> { return 0x3e830; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x3e844; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3b570; }
        }
        return 0;
    }

    /**
     * 0x6C before GetLevelFromBoxMonExp for each version (0x69054 to 0x690C0).
     */
    public int GetLevelFromMonExp(){
        switch (version) {
            case BPEE -> { return 0x69054; }
            case BPRE, BPGE -> { return 0x3e7c4; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x3e7d8; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3b504; }
        }
        return 0;
    }

    /**
     * Delegates to Overworld_GetMapHeaderByGroupAndId, so both names always return the same value
     * and only that method's table needs editing.
     */
    public int GetMapHeaderByGroupAndId(){
        return Overworld_GetMapHeaderByGroupAndId();
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int GetMapName(){
        switch (version) {
            case BPEE -> { return 0x12456c; }
            case BPRE -> { return 0xc4d78; }
            case BPRE_REV1 -> { return 0xc4d8c; }
            case BPGE -> { return 0xc4d4c; }
            case BPGE_REV1 -> { return 0xc4d60; }
            case AXVE, AXPE -> { return 0xfbff8; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0xfc018; }
        }
        return 0;
    }
    
    /**
     * sRegionMap_MapSectionLayout reads the pointer 0x3C past this value.
     */
    public int GetMapSecIdAt(){
        // Looked up by the version's ordinal position
        return switch (version.ordinal()) {
            case 0 -> 0x12386c;
            case 1, 4 -> 0xfb2ec;
            case 2, 3, 5, 6 -> 0xfb30c;
            default -> 0;
        };
    }
    
    /**
     * A switch expression with a default, so every version, including ones added later to
     * Constants, gets a value without a compile error.
     */
    public int GetMapsecType(){
        return switch (version) {
            case BPEE -> 0x123d58;
            case BPRE -> 0xc35dc;
            case BPRE_REV1 -> 0xc35f0;
            case BPGE -> 0xc35b0;
            case BPGE_REV1 -> 0xc35c4;
            case AXVE, AXPE -> 0xfb758;
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> 0xfb778;
            default -> 0;
        };
    }

    /**
     * BPRE and BPGE share 0x3FBE8; all AX constants share 0x3CB60.
     */
    public int GetMonData() {
        return switch (version) {
            case BPEE -> 0x6a518; 
            case BPRE, BPGE -> 0x3fbe8; 
            case BPRE_REV1, BPGE_REV1 -> 0x3fbfc;
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> 0x3cb60;
            default -> 0;
        };
    }

    /**
     * GetSetPokedexFlag is listed separately and its entries are 0x18 lower for each version
     * (0x88E74 and 0x88E8C for BPRE).
     */
    public int GetNationalPokedexCount(){
        switch (version) {
            case BPEE -> { return 0xc07f4; }
            case BPRE -> { return 0x88e8c; }
            case BPRE_REV1 -> { return 0x88ea0; }
            case BPGE -> { return 0x88e60; }
            case BPGE_REV1 -> { return 0x88e74; }
            case AXVE, AXPE -> { return 0x90f18; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0x90f38; }
        }
        return 0;
    }

    /**
     * AXVE and AXPE differ by 4, each with its own revision group.
     */
    public int GetObjectEventScriptPointerByObjectEventId(){
        switch (version) {
            case BPEE -> { return 0x8f01c; }
            case BPRE, BPGE -> { return 0x5fc38; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x5fc4c; }
            case AXVE -> { return 0x5c56c; }
            case AXVE_REV1, AXVE_REV2 -> { return 0x5c58c; }
            case AXPE -> { return 0x5c570; }
            case AXPE_REV1, AXPE_REV2 -> { return 0x5c590; }
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int GetPlayerCurrentMapSectionId(){
        switch (version) {
            case BPRE -> { return 0xc3b00; }
            case BPRE_REV1 -> { return 0xc3b14; }
            case BPGE -> { return 0xc3ad4; }
            case BPGE_REV1 -> { return 0xc3ae8; }
        }
        return 0;
    }

    /**
     * Mixed-case hex literals here do not change the values.
     */
    public int GetPlayerIDAsU32() {
        return switch (version) {
            case BPEE -> 0xf0020;
            case BPRE -> 0xcc1e4;
            case BPRE_REV1 -> 0xcc1f8;
            case BPGE -> 0xcc1b8;
            case BPGE_REV1 -> 0xcc1cc;
            case AXVE, AXPE -> 0xBFB94;
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> 0xBFBB4;
            default -> 0;
        };
    }

    /**
     * sMapSectionDimensions reads 0x210 past this value and sMapSectionTopLeftCorners 0x214 past
     * it.
     */
    public int GetPlayerPositionOnRegionMap(){
        switch (version) {
            case BPRE -> { return 0xc3b28; }
            case BPRE_REV1 -> { return 0xc3b3c; }
            case BPGE -> { return 0xc3afc; }
            case BPGE_REV1 -> { return 0xc3b10; }
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int GetPlayerPositionOnRegionMap_HandleOverrides(){
        switch (version) {
            case BPRE -> { return 0xc3d40; }
            case BPRE_REV1 -> { return 0xc3d54; }
            case BPGE -> { return 0xc3d14; }
            case BPGE_REV1 -> { return 0xc3d28; }
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries; GetSelectedRegionMap is 0x1C further on for each
     * version.
     */
    public int GetRegionMapPermission(){
        switch (version) {
            case BPRE -> { return 0xc0e04; }
            case BPRE_REV1 -> { return 0xc0e18; }
            case BPGE -> { return 0xc0dd8; }
            case BPGE_REV1 -> { return 0xc0dec; }
        }
        return 0;
    }

    /**
     * The four sRegionMapSections_ methods read at 0x30, 0x38, 0x40 and 0x68 past this value.
     */
    public int GetSelectedMapSection(){
        switch (version) {
            case BPRE -> { return 0xc4164; }
            case BPRE_REV1 -> { return 0xc4178; }
            case BPGE -> { return 0xc4138; }
            case BPGE_REV1 -> { return 0xc414c; }
        }
        return 0;
    }

    /**
     * 0x1C past GetRegionMapPermission for each version.
     */
    public int GetSelectedRegionMap(){
        switch (version) {
            case BPRE -> { return 0xc0e20; }
            case BPRE_REV1 -> { return 0xc0e34; }
            case BPGE -> { return 0xc0df4; }
            case BPGE_REV1 -> { return 0xc0e08; }
        }
        return 0;
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int GetSetPokedexFlag(){
        switch (version) {
            case BPEE -> { return 0xc0664; }
            case BPRE -> { return 0x88e74; }
            case BPRE_REV1 -> { return 0x88e88; }
            case BPGE -> { return 0x88e48; }
            case BPGE_REV1 -> { return 0x88e5c; }
            case AXVE, AXPE -> { return 0x90d90; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0x90db0; }
        }
        return 0;
    }

    public int GetStarterPokemon(){
        // Looked up by the version's ordinal position
        return switch (version.ordinal()) {
            case 0 -> 0x133EDC;
            case 1, 4 -> 0x109E50;
            case 2, 3, 5, 6 -> 0x109E70;
            default -> 0;
        };
    }

    /**
     * All six AX constants share one value.
     */
    public int GetStringWidth(){
        switch (version) {
            case BPEE -> { return 0x05ed8; }
            case BPRE, BPGE -> { return 0x05ed4; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x05ee8; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x04bcc; }
        }
        return 0;
    }

    /**
     * Only BPEE has an entry.
     */
    public int GetTrainerApproachDistance() {
        switch (version) {
            case BPEE -> { return 0xb3df0; }
        }
        return 0;
    }

    /**
     * Only BPEE has an entry.
     */
    public int GetTrainerNameFromId(){
        switch (version) {
            case BPEE -> { return 0x6f0b0; }
        }
        return 0;
    }

    /**
     * All six AX constants share one value.
     */
    public int GiveBoxMonInitialMoveset(){
        switch (version) {
            case BPEE -> { return 0x69270; }
            case BPRE, BPGE -> { return 0x3e9e0; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x3e9f4; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3b720; }
        }
        return 0;
    }

    /**
     * All six AX constants share one value.
     */
    public int GiveMonToPlayer(){
        switch (version) {
            case BPEE -> { return 0x6b414; }
            case BPRE, BPGE -> { return 0x40b14; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x40b28; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3d91c; }
        }
        return 0;
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int HealPlayerParty() {
        return switch (version) {
            case BPEE -> 0xf9180;
            case BPRE -> 0xa0058;
            case BPRE_REV1 -> 0xa006c;
            case BPGE -> 0xa002c;
            case BPGE_REV1 -> 0xa0040;
            case AXVE, AXPE -> 0xc52b0;
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> 0xc52d0;
            default -> 0;
        };

    }
    /**
     * The default 0x0 is the same int as 0 used elsewhere; only the BPRE/BPGE group has entries.
     */
    public int HelpSystemRenderText() {
        return switch (version) {
            case BPRE -> 0x13c078;
            case BPRE_REV1 -> 0x13c0f0;
            case BPGE -> 0x13c050;
            case BPGE_REV1 -> 0x13c0c8;
            default -> 0x0;
        };
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int InitBgsFromTemplates() {
        return switch (version) {
            case BPEE -> 0x17E8;
            case BPRE, BPGE -> 0x1658;
            case BPRE_REV1, BPGE_REV1 -> 0x166c;
            default -> 0;
        };
    }

    /**
     * sDungeonIcon reads the pointer 0x64 past this value.
     */
    public int InitMapIcons(){
        switch (version) {
            case BPRE -> { return 0xc4398; }
            case BPRE_REV1 -> { return 0xc43ac; }
            case BPGE -> { return 0xc436c; }
            case BPGE_REV1 -> { return 0xc4380; }
        }
        return 0;
    }

    /**
     * Only AX versions have entries.
     */
    public int InitMenuWindow() {
        switch (version) {
            case AXVE -> { return 0x071C4C; }
            case AXVE_REV1, AXVE_REV2 -> { return 0x071C6C; }
            case AXPE -> { return 0x071C50; }
            case AXPE_REV1, AXPE_REV2 -> { return 0x071C70; }
        }
        return 0;
    }

    /**
     * The sSwitchMap methods read pointers at 0xB4, 0xD4, 0x14C and 0x150 past this value.
     */
    public int InitSwitchMapMenu(){
        switch (version) {
            case BPRE -> { return 0xc0e70; }
            case BPRE_REV1 -> { return 0xc0e84; }
            case BPGE -> { return 0xc0e44; }
            case BPGE_REV1 -> { return 0xc0e58; }
        }
        return 0;
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int InitWindows(){
        switch (version) {
            case BPEE -> { return 0x000031c0; }
            case BPRE, BPGE -> { return 0x0003b24; }
            case BPRE_REV1, BPGE_REV1 ->  { return 0x0003b38; }
        }
        return 0;
    }

    /**
     * BPEE and the BPRE/BPGE group only; AX versions return 0.
     */
    public int ItemIdToBallId(){
        switch (version) {
            case BPEE -> { return 0x170D84; }
            case BPRE -> { return 0xef52c; }
            case BPRE_REV1 -> { return 0xef5a4; }
            case BPGE -> { return 0xef504; }
            case BPGE_REV1 -> { return 0xef57c; }
        }
        return 0;
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int ItemIdToBerryType(){
        switch (version) {
            case BPEE -> { return 0xE19E8; }
            case BPRE -> { return 0x9c8e4; }
            case BPRE_REV1 -> { return 0x9c8f8; }
            case BPGE -> { return 0x9c8b8; }
            case BPGE_REV1 -> { return 0x9c8cc; }
            case AXVE, AXPE -> { return 0xB4CC4; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> {  return 0xB4CE4; }
        }
        return 0;
    }

    /**
     * The default block delegates to DoRareCandyItemEffect, which has entries only for AX
     * versions, so any other unlisted version still gets 0.
     */
    public int ItemUseCB_RareCandy() {
        switch (version) {
            case BPEE -> { return 0x1b7404; }
            case BPRE -> { return 0x1262ac; }
            case BPRE_REV1 -> { return 0x126324; }
            case BPGE -> { return 0x126284; }
            case BPGE_REV1 -> { return 0x1262fc; }
            default -> { return DoRareCandyItemEffect(); }
        }
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int ItemUseOutOfBattle_Repel() {
        return switch (version) {
            case BPEE -> 0xFE0BC;
            case BPRE -> 0xA1998;
            case BPRE_REV1 -> 0xA19AC;
            case BPGE -> 0xA196C;
            case BPGE_REV1 -> 0xA1980;
            case AXVE, AXPE -> 0xca014;
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> 0xca034;
            default -> 0;
        };
    }


    /**
     * sRegionMapBg_GfxLZ and sRegionMapBg_TilemapLZ compare bl targets against this value with
     * 0x8000000 set, so an entry here decides which calls they match.
     */
    public int LZ77UnCompVram(){
        switch (version) {
            case BPEE -> { return 0x2e708c; }
            case BPRE -> { return 0x1e3b6c; }
            case BPRE_REV1 -> { return 0x1E3BDC; }
            case BPGE -> { return 0x1e3b48; }
            case BPGE_REV1 -> { return 0x1E3BB8; }
            case AXVE -> { return 0x1e07f0; }
            case AXVE_REV1, AXVE_REV2 -> { return 0x1e0808; }
            case AXPE -> { return 0x1e0780; }
            case AXPE_REV1, AXPE_REV2 -> { return 0x1e0798; }
        }
        return 0;
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int LoadBgTiles(){
        switch (version) {
            case BPEE -> { return 0x1944; }
            case BPRE, BPGE -> { return 0x17D0; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x17E4; }
        }
        return 0;
    }

    /**
     * Only BPEE has an entry; gRegionMapCityZoomText_Gfx reads 0x24 past it.
     */
    public int LoadCityZoomViewGfx() {
        switch (version){
            case BPEE -> { return 0x1CC9C0; }
        }
        return 0;
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int LoadMonIconPalettes() {
        return switch (version) {
            case BPEE -> 0xd2f04;
            case BPRE -> 0x9707c;
            case BPRE_REV1 -> 0x97090;
            case BPGE -> 0x97050;
            case BPGE_REV1 -> 0x97064;
            case AXVE, AXPE -> 0x9D51C;
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> 0x9D53C;
            default -> 0;
        };
    }

    /**
     * sRegionMapBg_Pal matches calls to this offset, so an entry here decides which call it
     * captures.
     */
    public int LoadPalette(){
        switch (version) {
            case BPEE -> { return 0xa1938; }
            case BPRE, BPGE -> { return 0x703ec; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x70400; }
            case AXVE -> { return 0x73a58; }
            case AXVE_REV1, AXVE_REV2 -> { return 0x73a78; }
            case AXPE -> { return 0x73a5c; }
            case AXPE_REV1, AXPE_REV2 -> { return 0x73a7c; }
        }
        return 0;
    }

    public int LoadPokedexListPage() {
        // This check runs before the table. For any version where isReBuild() is true, sizeComparator
        // decides the value, and the BPEE case below is never reached for it.
        if (version.isReBuild()) {
            // The result comes from sizeComparator, so it can differ between runs, unlike the fixed
            // values elsewhere in this class.
            return sizeComparator.getPokedexListPage();
        }
        switch (version){
            case BPEE -> { return 0xBC514; }
        }
        return 0;
    }

    /**
     * gRegionMapCityZoomTiles_Pal reads 0xBC past this value and sRegionMapCityZoomTiles_Gfx 0xB4
     * past it.
     */
    public int LoadPokenavRegionMapGfx(){
        if (version.isEmeraldProject()) {
            return 0x1cca1c;
        }
        return 0;
    }


    /**
     * The BPEE case is listed last here; case order does not affect which value a version gets.
     */
    public int NewGameInitData() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 0x54A60;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x54A74;
            case AXVE:
            case AXPE:
                return 0x52E6C;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x52E8C;
            case BPEE:
                return 0x844A0;
            default:
                return 0x0;
        }
    }

    /**
     * GetMapHeaderByGroupAndId returns this method's value unchanged.
     */
    public int Overworld_GetMapHeaderByGroupAndId() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 0x55238;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x5524C;
            case AXVE:
            case AXPE:
                return 0x53310;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x53330;
            case BPEE:
                return 0x84A90;
            default:
                return 0x0;
        }
    }

    /**
     * Same grouping as NewGameInitData.
     */
    public int ResetInitialPlayerAvatarState() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 0x559E4;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x559F8;
            case AXVE:
            case AXPE:
                return 0x53A3C;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x53A5C;
            case BPEE:
                return 0x85268;
            default:
                return 0x0;
        }
    }

    /**
     * Only AX versions have entries; ScriptContext_SetupScript falls back to this method for
     * versions it does not list.
     */
    public int ScriptContext1_SetupScript() {
        switch (version) {
            case AXVE:
                return 0x655b8;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x655d8;
            case AXPE:
                return 0x655bc;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x655dc;
            default:
                return 0x0;
        }
    }

    /**
     * Only AX versions have entries.
     */
    public int Menu_DrawStdWindowFrame() {
        switch (version) {
            case AXVE:
                return 0x71f08;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x71f28;
            case AXPE:
                return 0x71f0c;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x71f2c;
            default:
                return 0x0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with a REV1 step of 0x78.
     */
    public int LoadTrainerPic() {
        switch (version) {
            case BPRE:
                return 0x1311f4;
            case BPRE_REV1:
                return 0x13126c;
            case BPGE:
                return 0x1311cc;
            case BPGE_REV1:
                return 0x131244;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int OakOldManHandleExpUpdate() {
        switch (version) {
            case BPRE:
                return 0x0EAAB8;
            case BPRE_REV1:
                return 0x0EAACC;
            case BPGE:
                return 0x0EAA90;
            case BPGE_REV1:
                return 0x0EAAA4;
            default:
                return 0x0;
        }
    }

    /**
     * All six AX constants share 0x3E1B0.
     */
    public int PokemonUseItemEffects() {
        switch (version) {
            case BPEE:
                return 0x6BD28;
            case BPRE:
            case BPGE:
                return 0x413E4;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x413F8;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x3E1B0;
            default:
                return 0x0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int PokemonItemUseNoEffect() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 0x42414;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x42428;
            default:
                return 0x0;
        }
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int PutWindowTilemap() {
        switch (version) {
            case BPEE:
                return 0x378C;
            case BPRE:
            case BPGE:
                return 0x3FA0;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x3FB4;
            default:
                return 0x0;
        }
    }

    /**
     * With NUM_PALS_TOTAL fixed at 13, the rest is 6 for isFireRedProject() versions and 7 for the
     * others.
     */
    public int NUM_PALS_IN_PRIMARY() {
        return version.isFireRedProject() ? 7 : 6;
    }

    /**
     * BeginNormalPaletteFade is 0x60 past this value for each version (0x70528 to 0x70588, 0x73B94
     * to 0x73BF4).
     */
    public int ResetPaletteFade() {
        switch (version) {
            case BPEE:
                return 0xA1A74;
            case BPRE:
            case BPGE:
                return 0x70528;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x7053C;
            case AXVE:
                return 0x73B94;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x73BB4;
            case AXPE:
                return 0x73B98;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x73BB8;
            default:
                return 0x0;
        }
    }

    /**
     * Standard layout with AXVE and AXPE sharing a value.
     */
    public int RemoveBagItem() {
        switch (version) {
            case BPEE:
                return 0xD6AA4;
            case BPRE:
                return 0x9A1D8;
            case BPRE_REV1:
                return 0x9A1EC;
            case BPGE:
                return 0x9A1AC;
            case BPGE_REV1:
                return 0x9A1C0;
            case AXVE:
            case AXPE:
                return 0xA9538;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0xA9558;
            default:
                return 0x0;
        }
    }

    /**
     * The rebuild check has to run before the switch. Otherwise a rebuilt project would get a
     * hard-coded address or 0 instead of the one from sizeComparator.
     */
    public int RenderText() {
        // Rebuilt projects supply their own address
        if (version.isReBuild()) return sizeComparator.RenderText();
        switch (version) {
            case BPEE:
                return 0x57B4;
            case BPRE:
            case BPGE:
                return 0x5790;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x57A4;
            default:
                return 0x0;
        }
    }

    /**
     * 0x70 past DestroyTask for each version. Without a default, unlisted versions leave the
     * switch and reach the return 0 below.
     */
    public int RunTasks() {
        switch (version) {
            case BPEE:
                return 0xA910C;
            case BPRE:
            case BPGE:
                return 0x77578;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x7758C;
            case AXVE:
                return 0x7ABE4;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x7AC04;
            case AXPE:
                return 0x7ABE8;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x7AC08;
        }

        return 0;
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int SetGpuReg() {
        switch (version) {
            case BPEE:
                return 0x10B4;
            case BPRE:
            case BPGE:
                return 0xA38;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0xA4C;
            default:
                return 0;
        }
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int ReturnToFieldFromFlyMapSelect() {
        switch (version) {
            case BPEE:
                return 0xB69DC;
            case BPRE:
                return 0x842C8;
            case BPRE_REV1:
                return 0x842DC;
            case BPGE:
                return 0x8429C;
            case BPGE_REV1:
                return 0x842B0;
            case AXVE:
            case AXPE:
                return 0x865BC;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x865DC;
            default:
                return 0x0;
        }
    }

    /**
     * PlaySE is 0x2C past this value for BPEE and the BPRE/BPGE group (0xA3778 to 0xA37A4, 0x722A0
     * to 0x722CC).
     */
    public int PlayBGM() {
        switch (version) {
            case BPEE:
                return 0xA3778;
            case BPRE:
            case BPGE:
                return 0x722A0;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x722B4;
            case AXVE:
                return 0x75474;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x75494;
            case AXPE:
                return 0x75478;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x75498;
            default:
                return 0x0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int QL_IsTrainerSightDisabled() {
        switch (version) {
            case BPRE:
                return 0x111C2C;
            case BPRE_REV1:
                return 0x111CA4;
            case BPGE:
                return 0x111C04;
            case BPGE_REV1:
                return 0x111C7C;
            default:
                return 0;
        }
    }

    /**
     * Paired with PlayBGM for BPEE and the BPRE/BPGE group, 0x2C later.
     */
    public int PlaySE() {
        switch (version) {
            case BPEE:
                return 0xA37A4;
            case BPRE:
            case BPGE:
                return 0x722CC;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x722E0;
            case AXVE:
                return 0x75494;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x754B4;
            case AXPE:
                return 0x75498;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x754B8;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int PokedexRating_EventScript_Rate() {
        switch (version) {
            case BPRE:
                return 0x1A73E0;
            case BPRE_REV1:
                return 0x1A7458;
            case BPGE:
                return 0x1A73BC;
            case BPGE_REV1:
                return 0x1A7434;
            default:
                return 0;
        }
    }

    /**
     * Unlisted versions, which include the AX versions, get ScriptContext1_SetupScript, so those
     * versions receive that function's offset rather than 0.
     */
    public int ScriptContext_SetupScript() {
        switch (version) {
            case BPEE:
                return 0x00098EF8;
            case BPRE:
            case BPGE:
                return 0x00069AE4;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x00069AF8;
            default:
                return ScriptContext1_SetupScript();
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int PokedudeHandleExpUpdate() {
        switch (version) {
            case BPRE:
                return 0x158ED0;
            case BPRE_REV1:
                return 0x158F48;
            case BPGE:
                return 0x158EAC;
            case BPGE_REV1:
                return 0x158F24;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int PlayerHandleExpUpdate() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 0x32F4C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x32F60;
            default:
                return 0;
        }
    }

    /**
     * All six AX constants share 0x3D1FC.
     */
    public int SetMonData() {
        switch (version) {
            case BPEE:
                return 0x6ACAC;
            case BPRE:
            case BPGE:
                return 0x4037C;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x40390;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x3D1FC;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int PSA_PrintMessage() {
        switch (version) {
            case BPRE:
                return 0x11D2EC;
            case BPRE_REV1:
                return 0x11D364;
            case BPGE:
                return 0x11D2C4;
            case BPGE_REV1:
                return 0x11D33C;
            default:
                return 0;
        }
    }

    /**
     * BPEE's value is far lower than the BPRE/BPGE ones, so offsets cannot be compared across
     * projects.
     */
    public int PlayerGenderToFrontTrainerPicId() {
        switch (version) {
            case BPEE:
                return 0x6F000;
            case BPRE:
                return 0x10C374;
            case BPRE_REV1:
                return 0x10C3EC;
            case BPGE:
                return 0x10C34C;
            case BPGE_REV1:
                return 0x10C3C4;
            default:
                return 0;
        }
    }

    /**
     * Chooses by project name; any name other than the two listed gets 0xd5.
     */
    public int MAPSEC_NONE() {
        switch (version.getProjectName()) {
            case RUBY:
                return 0x58;
            case FIRE_RED:
                return 0xc5;
            default:
                return 0xd5;
        }
    }

    /**
     * With NUM_METATILES_TOTAL fixed at 1024, the rest is 384 for isFireRedProject() versions and
     * 512 for the others.
     */
    public int NUM_METATILES_IN_PRIMARY() {
        return version.isFireRedProject() ? 640 : 512;
    }

    public int RtcInitLocalTimeOffset() {
        // switches on the declaration order of the game versions
        int ordinal = version.ordinal();
        // Ordinals 1 through 6 share 0x95E0; any ordinal above 6 gets 0.
        switch (ordinal) {
            case 0:
                return 0x2F5B4;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 0x95E0;
            default:
                return 0;
        }
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int MainCB2() {
        switch (version) {
            case BPEE:
                return 0x177a08;
            case BPRE:
                return 0xf4c50;
            case BPRE_REV1:
                return 0xf4cc8;
            case BPGE:
                return 0xf4c28;
            case BPGE_REV1:
                return 0xf4ca0;
            case AXVE:
            case AXPE:
                return 0x145EFC;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x145F1C;
            default:
                return 0;
        }
    }

    /**
     * Only AX versions have entries.
     */
    public int Menu_BlankWindowRect() {
        switch (version) {
            case AXVE:
                return 0x71EBC;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x71EDC;
            case AXPE:
                return 0x71EC0;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x71EE0;
            default:
                return 0x0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int MoveBattleBarGraphically() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 0x4A0D4;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x4A0E8;
            default:
                return 0x0;
        }
    }

    /**
     * Only AX versions have entries.
     */
    public int Menu_EraseWindowRect() {
        switch (version) {
            case AXVE:
                return 0x71e84;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x71ea4;
            case AXPE:
                return 0x71e88;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x71ea8;
            default:
                return 0x0;
        }
    }

    /**
     * With NUM_TILES_TOTAL fixed at 1024, the rest is 384 or 512, as for metatiles.
     */
    public int NUM_TILES_IN_PRIMARY() {
        return version.isFireRedProject() ? 640 : 512;
    }

    /**
     * All six AX constants share 0x3CC.
     */
    public int SetMainCallback2() {
        switch (version) {
            case BPEE:
                return 0x540;
            case BPRE:
            case BPGE:
                return 0x544;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x558;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x3cc;
            default:
                return 0;
        }
    }

    /**
     * AnimateSprites is 0x4C past this value for each version.
     */
    public int ResetSpriteData() {
        switch (version) {
            case BPEE:
                return 0x6974;
            case BPRE:
            case BPGE:
                return 0x6B10;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x6B24;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x748;
            default:
                return 0;
        }
    }

    /**
     * 0xB8 past CreateEgg for each version.
     */
    public int SetInitialEggData() {
        switch (version) {
            case BPEE:
                return 0x70A0C;
            case BPRE:
            case BPGE:
                return 0x46208;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x4621C;
            case AXVE:
            case AXPE:
                return 0x420FC;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x4211C;
            default:
                return 0;
        }
    }

    /**
     * Only BPEE has an entry.
     */
    public int PlayerGetDestCoords() {
        switch (version) {
            case BPEE:
                return 0x8BAAC;
            default:
                return 0;
        }
    }

    /**
     * Only BPEE has an entry.
     */
    public int NewGameBirchSpeech_CreateLotadSprite() {
        switch (version) {
            case BPEE:
                return 0x318f4;
            default:
                return 0;
        }
    }

    /**
     * Each listed constant gets the value shown; any constant not named returns 0.
     */
    public int PlayerNotOnBikeMoving() {
        switch (version) {
            case BPEE:
                return 0x8AF00;
            case BPRE:
            case BPGE:
                return 0x5B9D4;
            case BPRE_REV1:
                return 0x5B9E8;
            case AXVE:
                return 0x58D0C;
            case AXVE_REV1:
                return 0x58D2C;
            case AXPE:
                return 0x58D10;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x58D30;
            default:
                return 0;
        }
    }

    /**
     * Many methods read pointers at fixed displacements past this value (0xB4, 0xF8, 0x104, 0x124,
     * 0x138, 0x150, 0x16C, 0x188), and the three sRegionMapBg captures start their CPU runs here,
     * so a wrong entry breaks all of them.
     */
    public int LoadRegionMapGfx() {
        switch (version) {
            case BPEE:
                return 0x122DB0;
            case BPRE:
                return 0xC0238;
            case BPRE_REV1:
                return 0xC024C;
            case BPGE:
                return 0xC020C;
            case BPGE_REV1:
                return 0xC0220;
            case AXVE:
            case AXPE:
                return 0xFA940;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0xFA960;
            default:
                return 0;
        }
    }

    /**
     * Only AX versions have entries.
     */
    public int Menu_PrintTextPixelCoords() {
        switch (version) {
            case AXVE:
                return 0x729D8;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x729F8;
            case AXPE:
                return 0x729DC;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x729FC;
            default:
                return 0x0;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int ModifyStatByNature() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 0x43698;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x436AC;
            default:
                return 0x0;
        }
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int NewGameInitPCItems() {
        switch (version) {
            case BPEE:
                return 0x16ADF4;
            case BPRE:
                return 0xEB658;
            case BPRE_REV1:
                return 0xEB66C;
            case BPGE:
                return 0xEB630;
            case BPGE_REV1:
                return 0xEB644;
            case AXVE:
            case AXPE:
                return 0x139C18;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x139C38;
            default:
                return 0x0;
        }
    }

    /**
     * A rebuild version returns sizeComparator.PrintMonDexNumAndName() before the table; otherwise
     * only BPEE has an entry.
     */
    public int PrintMonDexNumAndName() {
        // Rebuilt projects supply their own address
        if (version.isReBuild()) return sizeComparator.PrintMonDexNumAndName();
        switch (version) {
            case BPEE:
                return 0xBCE2C;
            default:
                return 0;
        }
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int Random() {
        switch (version) {
            case BPEE:
                return 0x6F5CC;
            case BPRE:
            case BPGE:
                return 0x44EC8;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x44EDC;
            case AXVE:
            case AXPE:
                return 0x40E84;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x40EA4;
            default:
                return 0x0;
        }
    }

    /**
     * 0x24 before FreeTempTileDataBuffersIfPossible for each version.
     */
    public int ResetTempTileDataBuffers() {
        switch (version) {
            case BPEE:
                return 0x199A20;
            case BPRE:
                return 0xF6808;
            case BPRE_REV1:
                return 0xF6880;
            case BPGE:
                return 0xF67E0;
            case BPGE_REV1:
                return 0xF6858;
            default:
                return 0;
        }
    }

    /**
     * A rebuild version returns sizeComparator.SaveStatToString() first; otherwise only the
     * BPRE/BPGE group has entries.
     */
    public int SaveStatToString() {
        // Rebuilt projects supply their own address
        if (version.isReBuild()) return sizeComparator.SaveStatToString();
        switch (version) {
            case BPRE:
                return 0xF7FCC;
            case BPRE_REV1:
                return 0xF8044;
            case BPGE:
                return 0xF7FA4;
            case BPGE_REV1:
                return 0xF801C;
            default:
                return 0;
        }
    }

    /**
     * AX versions share one value and their revisions another, 0x20 higher.
     */
    public int ScanlineEffect_Stop() {
        switch (version) {
            case BPEE:
                return 0xB9FB8;
            case BPRE:
                return 0x87E64;
            case BPRE_REV1:
                return 0x87E78;
            case BPGE:
                return 0x87E38;
            case BPGE_REV1:
                return 0x87E4C;
            case AXVE:
            case AXPE:
                return 0x89578;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x89598;
            default:
                return 0x0;
        }
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int SetBgTilemapBuffer() {
        switch (version) {
            case BPEE:
                return 0x2250;
            case BPRE:
            case BPGE:
                return 0x1FA0;
            case BPRE_REV1:
            case BPGE_REV1:
                return 0x1FB4;
            default:
                return 0;
        }
    }

    /**
     * sMapHealLocations reads 0x2C past this value for isFireRedProject() versions.
     */
    public int SetFlyWarpDestination() {
        switch (version) {
            case BPRE:
                return 0xC527C;
            case BPRE_REV1:
                return 0xC5290;
            case BPGE:
                return 0xC5250;
            case BPGE_REV1:
                return 0xC5264;
            default:
                return 0;
        }
    }


    /**
     * From here on several tables are written in decimal rather than hex: 277320 is 0x43B48 and
     * 277340 is 0x43B5C, which keeps the usual REV1 step of 20 (0x14).
     */
    public int SetMonExpWithMaxLevelCheck() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 277320;
            case BPRE_REV1:
            case BPGE_REV1:
                return 277340;
        }
        return 0;
    }

    /**
     * Decimal values; REV1 is again 20 higher (260052 to 260072).
     */
    public int SetMultiuseSpriteTemplateToPokemon() {
        switch (version) {
            case BPEE:
                return 434280;
            case BPRE:
            case BPGE:
                return 260052;
            case BPRE_REV1:
            case BPGE_REV1:
                return 260072;
        }
        return 0;
    }

    /**
     * Decimal values; the AX revisions are 32 (0x20) higher than the AXVE/AXPE entry, and REV1
     * adds 20.
     */
    public int SetUpItemUseOnFieldCallback() {
        switch (version) {
            case BPEE:
                return 1036508;
            case BPRE:
                return 659516;
            case BPRE_REV1:
                return 659536;
            case BPGE:
                return 659472;
            case BPGE_REV1:
                return 659492;
            case AXVE:
            case AXPE:
                return 823376;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 823408;
        }
        return 0;
    }

    /**
     * Decimal values; REV1 adds 20 and all six AX constants share 1344.
     */
    public int SetVBlankCallback() {
        switch (version) {
            case BPEE:
                return 1776;
            case BPRE:
            case BPGE:
                return 1780;
            case BPRE_REV1:
            case BPGE_REV1:
                return 1800;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 1344;
        }
        return 0;
    }

    /**
     * Decimal values; the AX revision group is 32 higher.
     */
    public int SetWarpDestination() {
        switch (version) {
            case BPEE:
                return 543724;
            case BPRE:
            case BPGE:
                return 349068;
            case BPRE_REV1:
            case BPGE_REV1:
                return 349088;
            case AXVE:
            case AXPE:
                return 341076;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 341108;
        }
        return 0;
    }

    /**
     * For BPEE and the BPRE/BPGE group this is 224 (0xE0) past SetWarpDestination (543724 to
     * 543948, 349068 to 349292).
     */
    public int SetWarpDestinationToHealLocation() {
        switch (version) {
            case BPEE:
                return 543948;
            case BPRE:
            case BPGE:
                return 349292;
            case BPRE_REV1:
            case BPGE_REV1:
                return 349312;
            case AXVE:
            case AXPE:
                return 341304;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 341336;
        }
        return 0;
    }

    /**
     * Decimal values; only BPEE and the BPRE/BPGE group have entries.
     */
    public int ShowBg() {
        switch (version) {
            case BPEE:
                return 6960;
            case BPRE:
            case BPGE:
                return 6588;
            case BPRE_REV1:
            case BPGE_REV1:
                return 6608;
        }
        return 0;
    }

    /**
     * Decimal values; all six AX constants share 260248.
     */
    public int SpeciesToNationalPokedexNum() {
        switch (version) {
            case BPEE:
                return 447652;
            case BPRE:
            case BPGE:
                return 275096;
            case BPRE_REV1:
            case BPGE_REV1:
                return 275116;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 260248;
        }
        return 0;
    }

    /**
     * Compares against Constants.BPEE with ==, so other versions that isEmeraldProject() accepts
     * still get 0.
     */
    public int SpriteCB_VersionBannerLeft() {
        if (version == Constants.BPEE)
            return 697356;
        return 0;
    }

    /**
     * Only AX versions have entries, in decimal.
     */
    public int SpriteCallback_PokemonLogoShine() {
        switch (version) {
            case AXVE:
                return 507872;
            case AXVE_REV1:
            case AXVE_REV2:
                return 507904;
            case AXPE:
                return 507876;
            case AXPE_REV1:
            case AXPE_REV2:
                return 507908;
        }
        return 0;
    }

    /**
     * Only AX versions have entries; each is 480 below SpriteCallback_PokemonLogoShine for the
     * same version.
     */
    public int SpriteCallback_VersionBannerLeft() {
        switch (version) {
            case AXVE:
                return 507392;
            case AXVE_REV1:
            case AXVE_REV2:
                return 507424;
            case AXPE:
                return 507396;
            case AXPE_REV1:
            case AXPE_REV2:
                return 507428;
        }
        return 0;
    }

    /**
     * Decimal values; AXVE and AXPE differ by 4.
     */
    public int StartMenuExitCallback() {
        switch (version) {
            case BPEE:
                return 654692;
            case BPRE:
            case BPGE:
                return 456000;
            case BPRE_REV1:
            case BPGE_REV1:
                return 456020;
            case AXVE:
                return 464212;
            case AXVE_REV1:
            case AXVE_REV2:
                return 464244;
            case AXPE:
                return 464216;
            case AXPE_REV1:
            case AXPE_REV2:
                return 464248;
        }
        return 0;
    }

    /**
     * Decimal values; all six AX constants share one value.
     */
    public int StringCompare() {
        switch (version) {
            case BPEE:
                return 35908;
            case BPRE:
            case BPGE:
                return 36392;
            case BPRE_REV1:
            case BPGE_REV1:
                return 36412;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 27508;
        }
        return 0;
    }

    /**
     * Decimal values; all six AX constants share one value.
     */
    public int StringCopy() {
        switch (version) {
            case BPEE:
                return 35744;
            case BPRE:
            case BPGE:
                return 36228;
            case BPRE_REV1:
            case BPGE_REV1:
                return 36248;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 27312;
        }
        return 0;
    }

    /**
     * Returns the pointer stored at the site, not the site itself, so the result is whatever the
     * ROM holds there; only AX versions are read.
     */
    public int TMHMMoves() {
        switch (version) {
            case AXVE:
                return accessor.readIntPointer(454712);
            case AXVE_REV1:
            case AXVE_REV2:
                return accessor.readIntPointer(454744);
            case AXPE:
                return accessor.readIntPointer(454716);
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(454748);
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int TakeSelectedPokemonFromDaycare() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 284252;
            case BPRE_REV1:
            case BPGE_REV1:
                return 284272;
        }
        return 0;
    }

    public List<Integer> Task_GiveExpToMon()
    {
        // offsets starts as an empty array, so a version with no case gets an empty list rather
        // than null.
        Integer[] offsets = new Integer[0];
        switch(version)
        {
            case BPRE:
                offsets = new Integer[]{196268, 949764, 1403100};
                break;
            case BPRE_REV1:
                offsets = new Integer[]{196288, 949784, 1403220};
                break;
            case BPGE:
                offsets = new Integer[]{196268, 949724, 1403064};
                break;
            case BPGE_REV1:
                offsets = new Integer[]{196288, 949744, 1403184};
                break;
        }
        // Arrays.asList returns a fixed-size list backed by the array, so callers can replace
        // elements but cannot add or remove them.
        return Arrays.asList(offsets);
    }

    /**
     * Three offsets per version, in the same order as Task_GiveExpToMon; a version with no case
     * gets an empty list.
     */
    public List<Integer> Task_GiveExpWithExpBar()
    {
        Integer[] offsets = new Integer[0];
        switch(version)
        {
            case BPRE:
                offsets = new Integer[]{196852, 950348, 1403684};
                break;
            case BPRE_REV1:
                offsets = new Integer[]{196872, 950368, 1403804};
                break;
            case BPGE:
                offsets = new Integer[]{196852, 950308, 1403648};
                break;
            case BPGE_REV1:
                offsets = new Integer[]{196872, 950328, 1403768};
                break;
        }
        return Arrays.asList(offsets);
    }

    /**
     * BPEE and the AX versions have entries; the BPRE/BPGE group returns 0.
     */
    public int Task_HandleTruckSequence() {
        switch (version) {
            case BPEE:
                return 1028972;
            case AXVE:
            case AXPE:
                return 816428;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 816460;
        }
        return 0;
    }

    /**
     * Only BPEE has an entry.
     */
    public int Task_NewGameBirchSpeech_Init() {
        switch (version) {
            case BPEE:
                return 198576;
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries, with a REV1 step of 120.
     */
    public int Task_NewGameScene() {
        switch (version) {
            case BPRE:
                return 1239896;
            case BPRE_REV1:
                return 1240016;
            case BPGE:
                return 1239856;
            case BPGE_REV1:
                return 1239976;
        }
        return 0;
    }

    /**
     * Every isRubyProject() version shares one offset.
     */
    public int Task_NewGameSpeech1() {
        if (version.isRubyProject())
            return 41460;
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries, with a REV1 step of 120.
     */
    public int Task_OakSpeech_Init() {
        switch (version) {
            case BPRE:
                return 1243072;
            case BPRE_REV1:
                return 1243192;
            case BPGE:
                return 1243032;
            case BPGE_REV1:
                return 1243152;
        }
        return 0;
    }

    /**
     * The first two values are in the opposite order from Task_GiveExpWithExpBar (950140 before
     * 196644 here, 196852 before 950348 there), so code that indexes these lists must not assume
     * positions match across the three methods.
     */
    public List<Integer> Task_PrepareToGiveExpWithExpBar()
    {
        Integer[] offsets = new Integer[0];
        switch(version)
        {
            case BPRE:
                offsets = new Integer[]{950140, 196644, 1403476};
                break;
            case BPRE_REV1:
                offsets = new Integer[]{950160, 196664, 1403596};
                break;
            case BPGE:
                offsets = new Integer[]{950100, 196644, 1403440};
                break;
            case BPGE_REV1:
                offsets = new Integer[]{950120, 196664, 1403560};
                break;
        }
        return Arrays.asList(offsets);
    }

    /**
     * BPEE and the AX versions have entries; the BPRE/BPGE group returns 0.
     */
    public int Task_TitleScreenPhase1() {
        switch (version) {
            case BPEE:
                return 699204;
            case AXVE:
                return 509036;
            case AXVE_REV1:
            case AXVE_REV2:
                return 509068;
            case AXPE:
                return 509040;
            case AXPE_REV1:
            case AXPE_REV2:
                return 509072;
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries.
     */
    public int Task_TitleScreen_BlinkPressStart() {
        switch (version) {
            case BPRE:
            case BPGE:
                return 496668;
            case BPRE_REV1:
            case BPGE_REV1:
                return 496688;
        }
        return 0;
    }

    /**
     * Same computation as gText_WhichPCShouldBeAccessed, so the two always return the same value.
     */
    public int Text_AccessWhichPC()
    {
        return accessor.readIntPointer(EventScript_PCMainMenu() + 1);
    }

    /**
     * Same computation as gText_AccessedPlayersPC.
     */
    public int Text_AccessedPlayersPC()
    {
        return accessor.readIntPointer(EventScript_AccessPlayersPC() + 5);
    }

    /**
     * Where EventScript_AccessProfOaksPC has no entry it returns 0, so the read is at 14.
     */
    public int Text_AccessedProfOaksPC()
    {
        return accessor.readIntPointer(EventScript_AccessProfOaksPC() + 14);
    }

    /**
     * The displacement into the script is 45 for isFireRedProject() versions and 14 for all
     * others.
     */
    public int Text_BootUpPC()
    {
        if (version.isFireRedProject())
            return accessor.readIntPointer(EventScript_PC() + 45);
        return accessor.readIntPointer(EventScript_PC() + 14);
    }

    /**
     * Reads 2 bytes past EventScript_ExitOaksPC, which has entries only for the BPRE/BPGE group.
     */
    public int Text_ClosedLinkToProfOaksPC()
    {
        return accessor.readIntPointer(EventScript_ExitOaksPC() + 2);
    }

    /**
     * Reads 22 bytes past the same script Text_AccessedProfOaksPC uses at 14.
     */
    public int Text_HavePokedexRated()
    {
        return accessor.readIntPointer(EventScript_AccessProfOaksPC() + 22);
    }

    /**
     * All six AX constants share 10804; every other version returns 0.
     */
    public int Text_LoadWindowTemplate() {
        switch (version) {
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 10804;
        }
        return 0;
    }

    /**
     * Same computation as gText_StorageSystemOpened, since 23 equals 0x17.
     */
    public int Text_OpenedPkmnStorage()
    {
        return accessor.readIntPointer(EventScript_AccessPokemonStorage() + 23);
    }

    /**
     * BPEE and the AX versions have entries; the BPRE/BPGE group returns 0.
     */
    public int TryCreateRedOutlineFlyDestIcons() {
        switch (version) {
            case BPEE:
                return 1199076;
            case AXVE:
            case AXPE:
                return 1033348;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 1033380;
        }
        return 0;
    }

    /**
     * For BPRE and BPGE, 277392 is 72 (0x48) past SetMonExpWithMaxLevelCheck's 277320.
     */
    public int TryIncrementMonLevel() {
        switch (version) {
            case BPEE:
                return 450420;
            case BPRE:
            case BPGE:
                return 277392;
            case BPRE_REV1:
            case BPGE_REV1:
                return 277412;
            case AXVE:
            case AXPE:
                return 262912;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 262944;
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries, with a REV1 step of 120.
     */
    public int UpdateExpBarObjs() {
        switch (version) {
            case BPRE:
                return 1288596;
            case BPRE_REV1:
                return 1288716;
            case BPGE:
                return 1288556;
            case BPGE_REV1:
                return 1288676;
        }
        return 0;
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int UpdateHealthboxAttribute() {
        switch (version) {
            case BPEE:
                return 477280;
            case BPRE:
            case BPGE:
                return 302488;
            case BPRE_REV1:
            case BPGE_REV1:
                return 302508;
        }
        return 0;
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int UpdateHpTextInHealthbox() {
        switch (version) {
            case BPEE:
                return 470072;
            case BPRE:
            case BPGE:
                return 296000;
            case BPRE_REV1:
            case BPGE_REV1:
                return 296020;
        }
        return 0;
    }

    /**
     * BPEE and the AX versions have entries.
     */
    public int UpdateLegendaryMarkingColor() {
        switch (version) {
            case BPEE:
                return 700232;
            case AXVE:
                return 509924;
            case AXVE_REV1:
            case AXVE_REV2:
                return 509956;
            case AXPE:
                return 509928;
            case AXPE_REV1:
            case AXPE_REV2:
                return 509960;
        }
        return 0;
    }

    /**
     * AXVE and AXPE differ by 4, each with its own revision group 32 higher.
     */
    public int UpdatePaletteFade() {
        switch (version) {
            case BPEE:
                return 662044;
            case BPRE:
            case BPGE:
                return 459984;
            case BPRE_REV1:
            case BPGE_REV1:
                return 460004;
            case AXVE:
                return 473916;
            case AXVE_REV1:
            case AXVE_REV2:
                return 473948;
            case AXPE:
                return 473920;
            case AXPE_REV1:
            case AXPE_REV2:
                return 473952;
        }

        return 0;
    }

    /**
     * AX versions share one value and their revisions another, 32 higher.
     */
    public int VBlankCB_SelectScreen() {
        switch (version) {
            case BPEE:
                return 38588;
            case BPRE:
                return 1002492;
            case BPRE_REV1:
                return 1002612;
            case BPGE:
                return 1002452;
            case BPGE_REV1:
                return 1002572;
            case AXVE:
            case AXPE:
                return 1334644;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 1334676;
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has entries, with a REV1 step of 120.
     */
    public int ValidateTrainerTowerData() {
        switch (version) {
            case BPRE:
                return 1431220;
            case BPRE_REV1:
                return 1431340;
            case BPGE:
                return 1431184;
            case BPGE_REV1:
                return 1431304;
        }
        return 0;
    }

    /**
     * VarSet is 28 past this value for every listed version (644756 to 644784, 451944 to 451972,
     * 430676 to 430704).
     */
    public int VarGet() {
        switch (version) {
            case BPEE:
                return 644756;
            case BPRE:
            case BPGE:
                return 451944;
            case BPRE_REV1:
            case BPGE_REV1:
                return 451964;
            case AXVE:
                return 430676;
            case AXVE_REV1:
            case AXVE_REV2:
                return 430708;
            case AXPE:
                return 430680;
            case AXPE_REV1:
            case AXPE_REV2:
                return 430712;
        }
        return 0;
    }

    /**
     * Paired with VarGet, 28 later for each version.
     */
    public int VarSet() {
        switch (version) {
            case BPEE:
                return 644784;
            case BPRE:
            case BPGE:
                return 451972;
            case BPRE_REV1:
            case BPGE_REV1:
                return 451992;
            case AXVE:
                return 430704;
            case AXVE_REV1:
            case AXVE_REV2:
                return 430736;
            case AXPE:
                return 430708;
            case AXPE_REV1:
            case AXPE_REV2:
                return 430740;
        }
        return 0;
    }

    /**
     * AX versions share one value and their revisions another, 32 higher.
     */
    public int WarpToTruck() {
        switch (version) {
            case BPEE:
                return 541772;
            case BPRE:
            case BPGE:
                return 346616;
            case BPRE_REV1:
            case BPGE_REV1:
                return 346636;
            case AXVE:
            case AXPE:
                return 339460;
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return 339492;
        }
        return 0;
    }

    /**
     * All six AX constants share 239320.
     */
    public int ZeroMonData() {
        switch (version) {
            case BPEE:
                return 424588;
            case BPRE:
            case BPGE:
                return 252308;
            case BPRE_REV1:
            case BPGE_REV1:
                return 252328;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 239320;
        }
        return 0;
    }

    /**
     * For rebuild projects the value comes from sizeComparator.getAbilityNames(), and neither
     * gAbilityNamesPtr nor the accessor is consulted.
     */
    public int gAbilityNames() {
        // For other versions the ROM is read at the site gAbilityNamesPtr picks, so the result is
        // the stored pointer.
        if (version.isReBuild())
            return sizeComparator.getAbilityNames();
        return accessor.readIntPointer(gAbilityNamesPtr());
    }

    /**
     * The BPEE and BPRE/BPGE lists start with 448, which is also the fallback when no pointer is
     * chosen.
     */
    public int gAbilityNamesPtr() {
        switch (version) {
            case BPEE:
                return calcMultiPointer(448, 1372372, 1374292, 1847336);
            case BPRE:
                return calcMultiPointer(448, 884740, 886308, 1271712);
            case BPRE_REV1:
                return calcMultiPointer(448, 884760, 886328, 1271832);
            case BPGE:
                return calcMultiPointer(448, 884696, 886264, 1271672);
            case BPGE_REV1:
                return calcMultiPointer(448, 884716, 886284, 1271792);
            case AXVE:
            case AXPE:
                return calcMultiPointer(654948, 1185608, 1186932);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return calcMultiPointer(654980, 1185640, 1186964);
        }
        // Reached by versions without a case, such as BPES, BPRF and BPRS, which then read from
        // site 448 without any comparison of candidates.
        return 448;
    }

    /**
     * Reads at the decimal site 427568 for every isEmeraldProject() version.
     */
    public int gApprentices()
    {
        if(version.isEmeraldProject())
            return accessor.readIntPointer(427568);
        return 0;
    }



    /**
     * A fixed RAM address, not read through the accessor, shared by every isEmeraldProject()
     * version.
     */
    public int gApproachingTrainerId() {
        if (version.isEmeraldProject()) {
            return 0x02038BFC;
        }
        return 0;
    }

    /**
     * The default label is written first, but Java matches case labels regardless of their order,
     * so the AX versions still get their value.
     */
    public int gBGTilemapBuffers() {
        switch (version) {
            default:
                return 0;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x020211CC;
        }
    }

    /**
     * All four BPRE/BPGE constants share one address, including the REV1 builds.
     */
    public int gBagPockets() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return 0x02039DD8;
            case BPRE:
            case BPRE_REV1:
            case BPGE:
            case BPGE_REV1:
                return 0x0203988C;
            case AXVE:
                return 0x03C1618;
            case AXVE_REV1:
            case AXVE_REV2:
                return 0x03C1634;
            case AXPE:
                return 0x03C1670;
            case AXPE_REV1:
            case AXPE_REV2:
                return 0x03C1690;
        }
    }

    /**
     * AXVE and AXPE differ by 4, each with its own revision group 0x20 higher.
     */
    public int gBattleAnims_Moves() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return accessor.readIntPointer(0xA3A44);
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x725D0);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x725E4);
            case AXVE:
                return accessor.readIntPointer(0x75734);
            case AXVE_REV1:
            case AXVE_REV2:
                return accessor.readIntPointer(0x75754);
            case AXPE:
                return accessor.readIntPointer(0x75738);
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x75758);
        }
    }

    /**
     * Reads at one site for every isEmeraldProject() version.
     */
    public int gBattleFrontierTrainers() {
        if (version.isEmeraldProject()) {
            return accessor.readIntPointer(0x165C78);
        }
        return 0;
    }

    /**
     * Non-rebuild versions read through the site picked by gBattleMovesPtr.
     */
    public int gBattleMoves() {
        if (version.isReBuild()) {
            return sizeComparator.getBattleMoves();
        } else {
            return accessor.readIntPointer(gBattleMovesPtr());
        }
    }

    /**
     * The default 0x1CC is also the first candidate for BPEE and the BPRE/BPGE group, so unlisted
     * versions read from that site directly. The REV1 cases are listed last; case order does not
     * change the result.
     */
    public int gBattleMovesPtr() {
        switch (version) {
            default:
                return 0x1CC;
            case BPEE:
                return calcMultiPointer(0x1CC, 0x33CE8, 0x461D0, 0x47520, 0x47F90, 0x514C0);
            case BPRE:
                return calcMultiPointer(0x1CC, 0xE3D8, 0x160F0, 0x17990, 0x19BF0, 0x1A0D0);
            case BPGE:
                return calcMultiPointer(0x1CC, 0xE3D8, 0x15060, 0x160F0, 0x17990, 0x19BF0);
            case AXVE:
                return calcMultiPointer(0xCA54, 0x13380, 0x14460, 0x184C0, 0x191F0);
            case AXPE:
                return calcMultiPointer(0xCA54, 0x13380, 0x14460, 0x184C0, 0x19430);
            case AXVE_REV1:
            case AXVE_REV2:
                return calcMultiPointer(0xCA54, 0x13380, 0x14460, 0x184C0, 0x1B320);
            case AXPE_REV1:
            case AXPE_REV2:
                return calcMultiPointer(0xCA54, 0x13380, 0x14460, 0x184C0, 0x18B80);
            case BPRE_REV1:
                return calcMultiPointer(0x1CC, 0xE3EC, 0x128E0, 0x15FD0, 0x1AB20, 0x1ACF0);
            case BPGE_REV1:
                return calcMultiPointer(0x1CC, 0xE3EC, 0x128E0, 0x15FD0, 0x1AB20, 0x1AEA0);
        }
    }

    /**
     * Only AX versions have entries.
     */
    public int gBattleTowerTrainers() {
        switch (version) {
            default:
                return 0;
            case AXVE:
            case AXPE:
                return accessor.readIntPointer(0x134A14);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x134A34);
        }
    }

    /**
     * Only AX versions group AXVE with AXPE; the others each have their own site.
     */
    public int gBerries() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return accessor.readIntPointer(0x21CA4);
            case BPRE:
                return accessor.readIntPointer(0x9C77C);
            case BPRE_REV1:
                return accessor.readIntPointer(0x9C790);
            case BPGE:
                return accessor.readIntPointer(0x9C750);
            case BPGE_REV1:
                return accessor.readIntPointer(0x9C764);
            case AXVE:
            case AXPE:
                return accessor.readIntPointer(0x525D0);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x525F0);
        }
    }

    /**
     * All six AX constants share one site.
     */
    public int gCastformFrontSpriteCoords() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return accessor.readIntPointer(0x39A00);
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x11F6C);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x11F80);
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x1044C);
        }
    }

    /**
     * Ordinal-based, with the same grouping as CB_ExitFlyMap.
     */
    public int gContestOpponents() {
        int ordinal = version.ordinal();
        switch (ordinal) {
            case 0:
                return accessor.readIntPointer(0xDABE4);
            case 1:
            case 4:
                return accessor.readIntPointer(0xAE470);
            case 2:
            case 3:
            case 5:
            case 6:
                return accessor.readIntPointer(0xAE490);
            default:
                return 0;
        }
    }

    /**
     * Every non-rebuild version gets this address, including versions that other tables leave at
     * 0.
     */
    public int gDecompressionBuffer() {
        if (version.isReBuild()) {
            return sizeComparator.getDecompressionBuffer();
        } else {
            return 0x0201C000;
        }
    }

    /**
     * Non-rebuild versions read through the site from gDecorationsPtr, which is 0 for versions it
     * does not list.
     */
    public int gDecorations() {
        if (version.isReBuild()) {
            return sizeComparator.getDecorations();
        } else {
            return accessor.readIntPointer(gDecorationsPtr());
        }
    }

    public int gDecorationsPtr() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return calcMultiPointer(0x14C, 0xE00E4, 0xE01B8, 0xE0BBC, 0xE92EC);
            case BPRE:
            case BPRE_REV1:
            case BPGE:
            case BPGE_REV1:
                // With one candidate, both the lookup and the fallback give 0x14C, so this always
                // returns 0x14C whatever the ROM holds there.
                return calcMultiPointer(0x14C);
            case AXVE:
            case AXPE:
                return calcMultiPointer(0xB3AC8, 0xB42CC, 0xBBD80, 0xBBF84, 0xFED14);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return calcMultiPointer(0xB3AE8, 0xB42EC, 0xBBDA0, 0xBBFA4, 0xFED34);
        }
    }

    /**
     * Ordinal-based, with the same grouping as CB_ExitFlyMap.
     */
    public int gDefaultContestWinners() {
        int ordinal = version.ordinal();
        switch (ordinal) {
            case 0:
                return accessor.readIntPointer(0xDF07C);
            case 1:
            case 4:
                return accessor.readIntPointer(0xB2D4C);
            case 2:
            case 3:
            case 5:
            case 6:
                return accessor.readIntPointer(0xB2D6C);
            default:
                return 0;
        }
    }

    /**
     * Each site is 0x28 past the GetEggMoves entry for the same version.
     */
    public int gEggMoves() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return accessor.readIntPointer(0x703F0);
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x45C50);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x45C64);
            case AXVE:
            case AXPE:
                return accessor.readIntPointer(0x41B44);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x41B64);
        }
    }

    /**
     * BPES, BPRF and BPRS have their own entries here; BPES shares BPEE's site.
     */
    public int gEnemyMonElevation() {
        switch (version) {
            default:
                return 0;
            case BPEE:
            case BPES:
                return accessor.readIntPointer(0x5EE44);
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x356F8);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x3570C);
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x32974);
            case BPRF:
                return accessor.readIntPointer(0x355D0);
            case BPRS:
                return accessor.readIntPointer(0x355E4);
        }
    }

    /**
     * All six AX constants share one site.
     */
    public int gExperienceTables() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return accessor.readIntPointer(0x592C4);
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x2FFB8);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x2FFCC);
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x2DA30);
        }
    }

    /**
     * Only BPEE and the BPRE/BPGE group have entries.
     */
    public int gFacilityClassToPicIndex() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return accessor.readIntPointer(0x668B8);
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x3C890);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x3C8A4);
        }
    }

    /**
     * Reads at one site for every isEmeraldProject() version.
     */
    public int gFallarborBattleTentTrainers() {
        if (version.isEmeraldProject()) {
            return accessor.readIntPointer(0x165DDC);
        } else {
            return 0;
        }
    }

    /**
     * A fixed RAM address for isRubyProject() versions; 0 otherwise.
     */
    public int gFieldItemUseCallback() {
        if (version.isRubyProject()) {
            return 0x03005D00;
        } else {
            return 0;
        }
    }

    /**
     * Only AX versions have entries.
     */
    public int gFont3LatinGlyphs() {
        switch (version) {
            default:
                return 0;
            case AXVE:
            case AXPE:
                return accessor.readIntPointer(0x95984);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x959A4);
        }
    }

    /**
     * Reads at one site for every isRubyProject() version.
     */
    public int gFontDefaultPalette() {
        if (version.isRubyProject()) {
            return accessor.readIntPointer(0x2A30);
        } else {
            return 0;
        }
    }

    /**
     * Reads 0x84 past DecompressGlyph_Normal, so for a rebuild version the base is the
     * sizeComparator value.
     */
    public int gFontNormalLatinGlyphWidths() {
        return accessor.readIntPointer(DecompressGlyph_Normal() + 0x84);
    }

    /**
     * Reads 0x7C past DecompressGlyph_Normal.
     */
    public int gFontNormalLatinGlyphs() {
        return accessor.readIntPointer(DecompressGlyph_Normal() + 0x7C);
    }

    /**
     * A literal, not read through the accessor, and only for BPEE.
     */
    public int gFrontierPassCursor_Pal() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return 0x00DC1674;
        }
    }

    /**
     * Only the BPRE/BPGE group has entries; these title-screen sites all lie between 0x78A94 and
     * 0x78AC8, with REV1 0x14 higher.
     */
    public int gGraphics_TitleScreen_BackgroundPals() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x78AAC);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x78AC0);
        }
    }

    // Runs the title screen init code on the CPU and captures the two palette addresses
    // it loads into r5 and r0.
    public int[] gGraphics_TitleScreen_BackgroundPals_2() {
        // Both runs start at fixed displacements from the CB2_InitTitleScreen entry, the first at
        // 0x12C and the second at 0x12C + 0x28 = 0x154.
        final int CB2_InitTitleScreen = CB2_InitTitleScreen();
        final int addr = CB2_InitTitleScreen + 0x12C;
        // zero and one receive the two captured register values; curZ counts callbacks and is
        // shared by both lambdas, so it must be reset between the runs.
        final AtomicInteger zero = new AtomicInteger();
        final AtomicInteger one = new AtomicInteger();
        final AtomicInteger curZ = new AtomicInteger(0);
        // Unlike the sRegionMapBg captures, reset() is not called on the stub before this run.
        ThumbCpu cpu = accessor.getStub();
        // r5 is read on the second callback rather than the first, and stop() stops the run once
        // it has been captured.
        cpu.restart(addr, 2, (c, args) -> {
            if (curZ.addAndGet(1) == 2) {
                zero.set(c.readRegister(5));
                c.stop();
            }
        });

        // Without this reset the second run's counter would start at 2 or more, so its test for
        // the fourth callback would be met after fewer calls.
        curZ.set(0);
        cpu = accessor.getStub();
        // The second run begins with r5 set to the value the first run captured; if the first run
        // never reached its second callback, that value is 0.
        cpu.setRegisterChained(5, zero.get());
        // The second run reads r0 at its fourth callback; if fewer callbacks happen, one stays 0.
        cpu.start(addr + 0x28, 4, false, (c, args) -> {
            if (curZ.addAndGet(1) == 4) {
                one.set(c.readRegister(0));
                c.stop();
            }
        });

        // Element 0 comes from r5 of the first run and element 1 from r0 of the second, each
        // passed through RomAccessor.clearFlag.
        return new int[] { RomAccessor.clearFlag(zero.get()), RomAccessor.clearFlag(one.get()) };
    }

    /**
     * Only the BPRE/BPGE group has entries, with REV1 0x14 higher.
     */
    public int gGraphics_TitleScreen_BoxArtMonMap() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x78AA8);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x78ABC);
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with REV1 0x14 higher.
     */
    public int gGraphics_TitleScreen_BoxArtMonPals() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x78AA0);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x78AB4);
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with REV1 0x14 higher.
     */
    public int gGraphics_TitleScreen_BoxArtMonTiles() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x78AA4);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x78AB8);
        }
    }

    /**
     * The BPRE site 0x78AB4 is also the REV1 site of gGraphics_TitleScreen_BoxArtMonPals, so sites
     * must be matched to versions exactly.
     */
    public int gGraphics_TitleScreen_CopyrightPressStartMap() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x78AB4);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x78AC8);
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with REV1 0x14 higher.
     */
    public int gGraphics_TitleScreen_CopyrightPressStartTiles() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x78AB0);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x78AC4);
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with REV1 0x14 higher.
     */
    public int gGraphics_TitleScreen_GameTitleLogoMap() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x78A9C);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x78AB0);
        }
    }

    /**
     * Only the BPRE/BPGE group has entries, with REV1 0x14 higher.
     */
    public int gGraphics_TitleScreen_GameTitleLogoPals() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return accessor.readIntPointer(0x78A94);
            case BPRE_REV1:
            case BPGE_REV1:
                return accessor.readIntPointer(0x78AA8);
        }
    }





    /**
     * Address of gGraphics_TitleScreen_GameTitleLogoTiles.
     */
    public int gGraphics_TitleScreen_GameTitleLogoTiles()
    {
        // The cases that only break behave like a default: those versions fall through to the
        // return 0 below.
        switch (version)
        {
            case BPRE:
            case BPGE: return accessor.readIntPointer(0x078A98);
            case BPRE_REV1:
            case BPGE_REV1: return accessor.readIntPointer(0x078AAC);
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
            case BPEE:
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gHMMoves.
     */
    public int gHMMoves()
    {
        // Only AX versions read a site; the listed BP* constants break out and return 0.
        switch (version)
        {
            case AXVE:
            case AXPE: return accessor.readIntPointer(0x040A24);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return accessor.readIntPointer(0x040A44);
            case BPRE:
            case BPRE_REV1:
            case BPGE:
            case BPGE_REV1:
            case BPEE:
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gIngameTrades.
     */
    public int gIngameTrades()
    {
        // sInGameTrades falls back to this method for versions it does not list, so AX versions
        // reach these sites through it.
        switch (version)
        {
            case AXVE:
            case AXPE: return accessor.readIntPointer(0x04C284);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return accessor.readIntPointer(0x04C2A4);
            case BPRE:
            case BPRE_REV1:
            case BPGE:
            case BPGE_REV1:
            case BPEE:
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of the item icon table.
     */
    public int gItemIconTable()
    {
        // gItemIconTablePtr returns 0 for AX versions and BPES, BPRF and BPRS, so for those the
        // read is at 0.
        return accessor.readIntPointer(gItemIconTablePtr());
    }

    /**
     * Address of the item icon table pointer.
     */
    public int gItemIconTablePtr()
    {
        // The cases that only break end up at the return 0 below.
        switch (version)
        {
            case BPEE: return 0x1B0034;
            case BPRE: return 0x09899C;
            case BPRE_REV1: return 0x0989B0;
            case BPGE: return 0x098970;
            case BPGE_REV1: return 0x098984;
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: break;
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gItems.
     */
    public int gItems()
    {
        // Non-rebuild versions read through the site picked by gItemsPtr.
        if (version.isReBuild())
        {
            return sizeComparator.getItems();
        }
        else
        {
            return accessor.readIntPointer(gItemsPtr());
        }
    }

    /**
     * Address of gItems pointer.
     */
    public int gItemsPtr()
    {
        // 0x1C8 leads the BPEE and BPRE/BPGE lists; the AX lists do not include it.
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x0001C8, 0x0D7490, 0x0D74B4, 0x0D74D8, 0x0D7520, 0x0D75B0);
            case BPRE: return calcMultiPointer(0x0001C8, 0x09A8D8, 0x09A920, 0x09A9B0, 0x09AA40, 0x09AA64);
            case BPRE_REV1: return calcMultiPointer(0x0001C8, 0x09A8EC, 0x09A910, 0x09A97C, 0x09A9A0, 0x09AA30);
            case BPGE: return calcMultiPointer(0x0001C8, 0x09A8AC, 0x09A8D0, 0x09A960, 0x09A9F0, 0x09AA80);
            case BPGE_REV1: return calcMultiPointer(0x0001C8, 0x09A8C0, 0x09A92C, 0x09A950, 0x09A9E0, 0x09AA70);
            case AXVE: return calcMultiPointer(0x0A98F0, 0x0A995C, 0x0A9980, 0x0A9A4C, 0x0A9B00);
            case AXVE_REV1:
            case AXVE_REV2: return calcMultiPointer(0x0A9910, 0x0A99A0, 0x0A9A04, 0x0A9A90, 0x0A9B20);
            case AXPE: return calcMultiPointer(0x0A98F0, 0x0A995C, 0x0A9980, 0x0A9A70, 0x0A9B00);
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x0A9910, 0x0A997C, 0x0A99A0, 0x0A9A90, 0x0A9B20);
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        // Reached by BPES, BPRF, BPRS and any other unlisted version, which then read from 0x1C8
        // directly.
        return 0x0001C8;
    }

    /**
     * Address of level-up learnsets (i.e. gLevelUpLearnsets)
     */
    public int gLevelUpLearnsets()
    {
        // All six AX constants share one site.
        switch (version)
        {
            case BPEE: return accessor.readIntPointer(0x000693A0);

            case BPRE:
            case BPGE: return accessor.readIntPointer(0x0003EA7C);
            case BPRE_REV1:
            case BPGE_REV1: return accessor.readIntPointer(0x0003EA90);

            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: return accessor.readIntPointer(0x0003B7BC);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of the in-game clock.
     */
    public int gLocalTime()
    {
        // Selected by the version's declaration order.
        switch (version.ordinal())
        {
            case 0: return 0x3005CF8;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: return 0x3004038;
        }

        return 0;
    }

    /**
     * Address of gMain.
     */
    public int gMain()
    {
        // These are fixed addresses returned as they are, not read through accessor.
        switch (version)
        {
            case BPEE: return 0x30022C0;

            case BPRE:
            case BPRE_REV1:
            case BPGE:
            case BPGE_REV1: return 0x30030F0;

            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: return 0x3001770;

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of the message box palette.
     */
    public int gMessageBox_Pal()
    {
        // Reads one site for every isEmeraldProject() version; others return 0.
        if (version.isEmeraldProject())
        {
            return accessor.readIntPointer(0x098C68);
        }

        return 0x00;
    }

    /**
     * Address of gMonBackPicCoords.
     */
    public int gMonBackPicCoords()
    {
        // BPES, BPRF and BPRS have their own sites here, unlike most of the table methods around
        // it.
        switch (version)
        {
            case BPEE: return accessor.readIntPointer(0x0A5E8C);

            case BPRE:
            case BPGE: return accessor.readIntPointer(0x074634);
            case BPRE_REV1:
            case BPGE_REV1: return accessor.readIntPointer(0x074648);

            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: return accessor.readIntPointer(0x0319A8);

            case BPES: return accessor.readIntPointer(0x0A5EA0);
            case BPRF: return accessor.readIntPointer(0x074658);
            case BPRS: return accessor.readIntPointer(0x07466C);
        }

        return 0;
    }

    /**
     * Address of gMonBackPicTable.
     */
    public int gMonBackPicTable()
    {
        // Non-rebuild versions read through the site picked by gMonBackPicTablePtr.
        if (version.isReBuild())
        {
            return sizeComparator.getMonBackPicTable();
        }
        else
        {
            return accessor.readIntPointer(gMonBackPicTablePtr());
        }
    }

    /**
     * Address of gMonBackPicTable pointer.
     */
    public int gMonBackPicTablePtr()
    {
        // 0x12C leads the BPEE and BPRE/BPGE lists and is the fallback for unlisted versions.
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x00012C, 0x0346BC, 0x034AA8, 0x05DE24, 0x05E550, 0x0A851C);

            case BPRE: return calcMultiPointer(0x00012C, 0x00ED58, 0x00F19C, 0x034540, 0x034F04, 0x076A58);
            case BPRE_REV1: return calcMultiPointer(0x00012C, 0x00ED6C, 0x00F1B0, 0x034554, 0x034F18, 0x076A6C);

            case BPGE: return calcMultiPointer(0x00012C, 0x00ED58, 0x00F19C, 0x034540, 0x034F04, 0x076AC8);
            case BPGE_REV1: return calcMultiPointer(0x00012C, 0x00ED6C, 0x00F1B0, 0x034554, 0x034F18, 0x076ADC);

            case AXVE: return calcMultiPointer(0x00D3D8, 0x0319A4, 0x0320C4, 0x07A068, 0x0AEACC);
            case AXVE_REV1:
            case AXVE_REV2: return calcMultiPointer(0x00D3D8, 0x0319A4, 0x0320C4, 0x07A088, 0x0AEAEC);

            case AXPE: return calcMultiPointer(0x00D3D8, 0x0319A4, 0x0320C4, 0x07A06C, 0x0AEACC);
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x00D3D8, 0x0319A4, 0x0320C4, 0x07A08C, 0x0AEAEC);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0x12C;
    }

    /**
     * Address of gMonFootprintTable.
     */
    public int gMonFootprintTable()
    {
        // AX versions share one site and their revisions another, 0x20 higher.
        switch (version)
        {
            case BPEE: return accessor.readIntPointer(0x0C0DBC);

            case BPRE: return accessor.readIntPointer(0x105E14);
            case BPRE_REV1: return accessor.readIntPointer(0x105E8C);

            case BPGE: return accessor.readIntPointer(0x105DEC);
            case BPGE_REV1: return accessor.readIntPointer(0x105E64);

            case AXVE:
            case AXPE: return accessor.readIntPointer(0x0917C8);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return accessor.readIntPointer(0x0917E8);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gMonFrontPicCoords.
     */
    public int gMonFrontPicCoords()
    {
        // BPES shares BPEE's site and BPRF shares BPRS's, so those lines can be changed together.
        switch (version)
        {
            case BPEE: return accessor.readIntPointer(0x02DC78);

            case BPRE:
            case BPGE: return accessor.readIntPointer(0x011F4C);
            case BPRE_REV1:
            case BPGE_REV1: return accessor.readIntPointer(0x011F60);

            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2: return accessor.readIntPointer(0x00B2BC);

            case BPES: return accessor.readIntPointer(0x02DC78);
            case BPRF: return accessor.readIntPointer(0x011EBC);
            case BPRS: return accessor.readIntPointer(0x011EBC);
        }

        return 0;
    }

    /**
     * Address of gMonFrontPicTable.
     */
    public int gMonFrontPicTable()
    {
        // Non-rebuild versions read through the site picked by gMonFrontPicTablePtr.
        if (version.isReBuild())
        {
            return sizeComparator.getMonFrontPicTable();
        }
        else
        {
            return accessor.readIntPointer(gMonFrontPicTablePtr());
        }
    }

    /**
     * Address of gMonFrontPicTable pointer.
     */
    public int gMonFrontPicTablePtr()
    {
        // 0x128 leads the BPEE and BPRE/BPGE lists and is the fallback for unlisted versions.
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x000128, 0x03460C, 0x034A24, 0x034BF4, 0x05DCB0, 0x05E794);

            case BPRE: return calcMultiPointer(0x000128, 0x00ECA8, 0x00F0F8, 0x0343C4, 0x034D60, 0x03507C);
            case BPGE: return calcMultiPointer(0x000128, 0x00ECA8, 0x00F0F8, 0x0343C4, 0x034D60, 0x046F64);

            case BPRE_REV1: return calcMultiPointer(0x000128, 0x00ECBC, 0x00F10C, 0x0343D8, 0x034D74, 0x035090);
            case BPGE_REV1: return calcMultiPointer(0x000128, 0x00ECBC, 0x00F10C, 0x0343D8, 0x034D74, 0x046F78);

            case AXVE: return calcMultiPointer(0x00D324, 0x03183C, 0x032310, 0x042C04, 0x04B390);
            case AXVE_REV1:
            case AXVE_REV2: return calcMultiPointer(0x00D324, 0x03183C, 0x032310, 0x042C24, 0x04B3B0);

            case AXPE: return calcMultiPointer(0x00D324, 0x03183C, 0x032310, 0x042C04, 0x079FEC);
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x00D324, 0x03183C, 0x032310, 0x042C24, 0x07A00C);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0x128;
    }

    /**
     * Fixed address of gMonFrontPicTable.
     */
    public int gMonFrontPicTableStatic()
    {
        // Fixed table addresses with no rebuild branch, so unlike gMonFrontPicTable this ignores
        // sizeComparator and never reads accessor.
        switch (version)
        {
            case BPEE: return 0x30A18C;

            case BPRE: return 0x2350AC;
            case BPRE_REV1: return 0x23511C;
            case BPGE: return 0x235088;
            case BPGE_REV1: return 0x2350F8;

            case AXVE: return 0x1E8354;
            case AXVE_REV1:
            case AXVE_REV2: return 0x1E836C;
            case AXPE: return 0x1E82E4;
            case AXPE_REV1:
            case AXPE_REV2: return 0x1E82FC;

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0;
    }

    /**
     * Address of gMonIconPaletteIndices.
     */
    public int gMonIconPaletteIndices()
    {
        // Non-rebuild versions read through the site picked by gMonIconPaletteIndicesPtr.
        if (version.isReBuild())
        {
            return sizeComparator.getMonIconPaletteIndices();
        }
        else
        {
            return accessor.readIntPointer(gMonIconPaletteIndicesPtr());
        }
    }

    /**
     * Address of gMonIconPaletteIndices pointer.
     */
    public int gMonIconPaletteIndicesPtr()
    {
        // 0x13C leads the BPEE and BPRE/BPGE lists; AX lists start elsewhere.
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x00013C, 0x0CC2E4, 0x0D2D6C, 0x0D2DFC, 0x0D2F60, 0x0D2F94);

            case BPRE: return calcMultiPointer(0x00013C, 0x091394, 0x096EC0, 0x096F50, 0x0970D8, 0x097160);
            case BPRE_REV1: return calcMultiPointer(0x00013C, 0x0913A8, 0x096ED4, 0x096F64, 0x0970EC, 0x097120);

            case BPGE: return calcMultiPointer(0x00013C, 0x091368, 0x096E94, 0x096F24, 0x0970AC, 0x0970E0);
            case BPGE_REV1: return calcMultiPointer(0x00013C, 0x09137C, 0x096EA8, 0x096F38, 0x0970C0, 0x0970F4);

            case AXVE:
            case AXPE: return calcMultiPointer(0x099BB0, 0x09D28C, 0x09D398, 0x09D428, 0x09D578, 0x09D600);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x099BD0, 0x09D2AC, 0x09D3B8, 0x09D448, 0x09D598, 0x09D620);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0x13C;
    }

    /**
     * Address of gMonIconPaletteTable.
     */
    public int gMonIconPaletteTable()
    {
        // Non-rebuild versions take two reads, matching calcMultiPointer2, which compared the
        // second-level pointer when choosing the site.
        if (version.isReBuild())
        {
            return sizeComparator.getMonIconPaletteTable();
        }
        else
        {
            // The inner read gives the first-level pointer and the outer one the address returned.
            return accessor.readIntPointer(accessor.readIntPointer(gMonIconPaletteTablePtr()));
        }
    }

    /**
     * Address of gMonIconPaletteTable pointer.
     */
    public int gMonIconPaletteTablePtr()
    {
        // Uses calcMultiPointer2, so the candidates are compared by the pointer two reads away,
        // not by their direct contents.
        switch (version)
        {
            case BPEE: return calcMultiPointer2(0x000140, 0x0D2F24, 0x0D2F64, 0x0D2F98, 0x0D2FBC, 0x0D2FEC);

            case BPRE: return calcMultiPointer2(0x000140, 0x09709C, 0x0970DC, 0x097110, 0x097134, 0x097164);
            case BPRE_REV1: return calcMultiPointer2(0x000140, 0x0970B0, 0x0970F0, 0x097124, 0x097148, 0x097178);

            case BPGE: return calcMultiPointer2(0x000140, 0x097070, 0x0970B0, 0x0970E4, 0x097108, 0x097138);
            case BPGE_REV1: return calcMultiPointer2(0x000140, 0x097084, 0x0970C4, 0x0970F8, 0x09711C, 0x09714C);

            case AXVE:
            case AXPE: return calcMultiPointer2(0x09D53C, 0x09D57C, 0x09D5B0, 0x09D5D4, 0x09D604, 0x09D628);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer2(0x09D55C, 0x09D59C, 0x09D5D0, 0x09D5F4, 0x09D624, 0x09D648);

            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0x140;
    }

    /**
     * Address of gMonIconTable.
     */
    public int gMonIconTable()
    {
        // Non-rebuild versions read through the site picked by gMonIconTablePtr.
        if (version.isReBuild())
        {
            return sizeComparator.getMonIconTable();
        }
        else
        {
            return accessor.readIntPointer(gMonIconTablePtr());
        }
    }

    /**
     * Address of gMonIconTable pointer.
     */
    public int gMonIconTablePtr()
    {
        // BPEE has only two candidates, so with one usable site its vote alone decides.
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x000138, 0x0D3048);
            case BPRE: return calcMultiPointer(0x000138, 0x097050, 0x3D4050);
            case BPRE_REV1: return calcMultiPointer(0x000138, 0x097064, 0x3D40C0);
            case BPGE: return calcMultiPointer(0x000138, 0x097024, 0x3D3E8C);
            case BPGE_REV1: return calcMultiPointer(0x000138, 0x097038, 0x3D3EFC);
            case AXVE:
            case AXPE: return calcMultiPointer(0x099AA0, 0x09D280, 0x09D41C, 0x09D50C);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x099AC0, 0x09D2A0, 0x09D43C, 0x09D52C);
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0x138;
    }

    /**
     * Address of gMonPaletteTable.
     */
    public int gMonPaletteTable()
    {
        // Non-rebuild versions read through the site picked by gMonPaletteTablePtr.
        if (version.isReBuild())
        {
            return sizeComparator.getMonPaletteTable();
        }
        else
        {
            return accessor.readIntPointer(gMonPaletteTablePtr());
        }
    }

    /**
     * Address of gMonPaletteTable pointer.
     */
    public int gMonPaletteTablePtr()
    {
        // 0x130 leads the BPEE and BPRE/BPGE lists and is the fallback for unlisted versions.
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x000130, 0x06E758, 0x06E77C, 0x06E7F0, 0x0B5FD4);

            case BPRE: return calcMultiPointer(0x000130, 0x04410C, 0x044130, 0x0441A4, 0x0839C0);
            case BPGE: return calcMultiPointer(0x000130, 0x04410C, 0x044130, 0x0441A4, 0x083994);

            case BPRE_REV1: return calcMultiPointer(0x000130, 0x044120, 0x044144, 0x0441B8, 0x0839D4);
            case BPGE_REV1: return calcMultiPointer(0x000130, 0x044120, 0x044144, 0x0441B8, 0x0839A8);

            case AXVE: return calcMultiPointer(0x040954, 0x040978, 0x0409EC, 0x085B80, 0x091A40);
            case AXVE_REV1:
            case AXVE_REV2: return calcMultiPointer(0x040974, 0x040998, 0x040A0C, 0x085BA0, 0x091A60);
            case AXPE: return calcMultiPointer(0x040954, 0x040978, 0x0409EC, 0x085B80, 0x0AE9E8);
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x040974, 0x040998, 0x040A0C, 0x085BA0, 0x0AEA08);
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0x130;
    }

    /**
     * Non-rebuild versions read through the site picked by gMonShinyPaletteTablePtr.
     */
    public int gMonShinyPaletteTable()
    {
        if (version.isReBuild())
        {
            return sizeComparator.getMonShinyPaletteTable();
        }
        else
        {
            return accessor.readIntPointer(gMonShinyPaletteTablePtr());
        }
    }

    /**
     * BPRE and BPGE have different lists, but their REV1 builds share one; the AX lists have two
     * candidates and omit 0x134.
     */
    public int gMonShinyPaletteTablePtr()
    {
        switch (version)
        {
            case BPEE: return calcMultiPointer(0x000134, 0x06E790, 0x06E800);
            case BPRE: return calcMultiPointer(0x000134, 0x044144, 0x0441B4);
            case BPGE: return calcMultiPointer(0x000134, 0x044140, 0x0441B0);
            case BPRE_REV1:
            case BPGE_REV1: return calcMultiPointer(0x000134, 0x044158, 0x0441C8);
            case AXVE:
            case AXPE: return calcMultiPointer(0x04098C, 0x0409FC);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2: return calcMultiPointer(0x0409AC, 0x040A1C);
            case BPES:
            case BPRF:
            case BPRS: break;
        }

        return 0x134;
    }

    /**
     * Only BPEE and the BPRE/BPGE group have sites.
     */
    public int gMoveDescriptionPointers()
    {
        switch (version)
        {
            case BPEE:
                return accessor.readIntPointer(0x1C3EFC);
            case BPRE:
                return accessor.readIntPointer(0x0E5440);
            case BPRE_REV1:
                return accessor.readIntPointer(0x0E5454);
            case BPGE:
                return accessor.readIntPointer(0x0E5418);
            case BPGE_REV1:
                return accessor.readIntPointer(0x0E542C);
            default:
                break;
        }
        return 0;
    }

    /**
     * Only AX versions have sites.
     */
    public int gMoveDescriptions()
    {
        switch (version)
        {
            case AXVE:
            case AXPE:
                return accessor.readIntPointer(0x0A0494);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.readIntPointer(0x0A04B4);
            default:
            	break;
        }
        return 0;
    }



	/**
	 * Non-rebuild versions read through the site picked by gMoveNamesPtr.
	 */
	public int gMoveNames() {
		if (version.isReBuild()) {
			return sizeComparator.getMoveNames();
		}
		return accessor.readIntPointer(gMoveNamesPtr());
	}

	/**
	 * The default 0x148 leads the BPEE and BPRE/BPGE lists.
	 */
	public int gMoveNamesPtr() {
		switch (version) {
		case BPEE:
			return calcMultiPointer(0x148, 0x59B14, 0x79B54, 0x9B18C, 0xD85F8, 0xD8F34);
		case BPRE:
			return calcMultiPointer(0x148, 0x308A4, 0x4EF84, 0x6BE8C, 0x9B524, 0xBD830);
		case BPRE_REV1:
			return calcMultiPointer(0x148, 0x308B8, 0x4EF98, 0x6BEA0, 0x9B538, 0xBD844);
		case BPGE:
			return calcMultiPointer(0x148, 0x308A4, 0x4EF84, 0x6BE8C, 0x9B4F8, 0xBD804);
		case BPGE_REV1:
			return calcMultiPointer(0x148, 0x308B8, 0x4EF98, 0x6BEA0, 0x9B50C, 0xBD818);
		case AXVE:
			return calcMultiPointer(0x2E18C, 0x4A3EC, 0x67500, 0x6F120, 0x6F23C, 0x6F52C);
		case AXVE_REV1:
		case AXVE_REV2:
			return calcMultiPointer(0x2E18C, 0x4A40C, 0x67520, 0x6F140, 0x6F25C, 0x6F54C);
		case AXPE:
			return calcMultiPointer(0x2E18C, 0x4A3EC, 0x67504, 0x6F124, 0x6F240, 0x6F530);
		case AXPE_REV1:
		case AXPE_REV2:
			return calcMultiPointer(0x2E18C, 0x4A40C, 0x67524, 0x6F144, 0x6F260, 0x6F550);
		default:
			return 0x148;
		}
	}

	/**
	 * A fixed RAM address for every isEmeraldProject() version.
	 */
	public int gNoOfApproachingTrainers() {
		return version.isEmeraldProject() ? 0x30060A8 : 0;
	}

	/**
	 * Literal addresses, not read through the accessor.
	 */
	public int gObjectEventBaseOam_64x64() {
		switch (version) {
		case BPEE:
			return 0x509524;
		case BPRE:
			return 0x3A3720;
		case BPRE_REV1:
			return 0x3A3790;
		case BPGE:
			return 0x3A3700;
		case BPGE_REV1:
			return 0x3A3770;
		case AXVE:
			return 0x3711FC;
		case AXVE_REV1:
		case AXVE_REV2:
			return 0x371214;
		case AXPE:
			return 0x37118C;
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x3711A4;
		default:
			return 0;
		}
	}

	/**
	 * Literal addresses for the same versions as gObjectEventBaseOam_64x64.
	 */
	public int gObjectEventBaseOam_8x8() {
		switch (version) {
		case BPEE:
			return 0x5094EC;
		case BPRE:
			return 0x3A36E0;
		case BPRE_REV1:
			return 0x3A3750;
		case BPGE:
			return 0x3A36C0;
		case BPGE_REV1:
			return 0x3A3730;
		case AXVE:
			return 0x3711C4;
		case AXVE_REV1:
		case AXVE_REV2:
			return 0x3711DC;
		case AXPE:
			return 0x371154;
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x37116C;
		default:
			return 0;
		}
	}

	/**
	 * AXVE and AXPE differ by 4, each with its own revision group.
	 */
	public int gObjectEventGraphicsInfoPointers() {
		switch (version) {
		case BPEE:
			return accessor.readIntPointer(0x8E6D8);
		case BPRE:
		case BPGE:
			return accessor.readIntPointer(0x5F2F4);
		case BPRE_REV1:
		case BPGE_REV1:
			return accessor.readIntPointer(0x5F308);
		case AXVE:
			return accessor.readIntPointer(0x5BC3C);
		case AXVE_REV1:
		case AXVE_REV2:
			return accessor.readIntPointer(0x5BC5C);
		case AXPE:
			return accessor.readIntPointer(0x5BC40);
		case AXPE_REV1:
		case AXPE_REV2:
			return accessor.readIntPointer(0x5BC60);
		default:
			return 0;
		}
	}

	/**
	 * Fixed RAM addresses; all revisions of each group share one.
	 */
	public int gPaletteFade() {
		switch (version) {
		case BPEE:
			return 0x2037FD4;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x2037AB8;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x202F388;
		default:
			return 0;
		}
	}

	/**
	 * Fixed RAM addresses; all revisions of each group share one.
	 */
	public int gPlayerParty() {
		switch (version) {
		case BPEE:
			return 0x20244EC;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x02024284;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x3004360;
		default:
			return 0;
		}
	}

	/**
	 * Fixed RAM addresses; all revisions of each group share one.
	 */
	public int gPlayerPartyCount() {
		switch (version) {
		case BPEE:
			return 0x20244E9;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x2024029;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x3004350;
		default:
			return 0;
		}
	}

	/**
	 * Chooses by project name, so every revision of a project gets the same buffer address.
	 */
	public int gPlttBufferFaded() {
		switch (version.getProjectName()) {
		case EMERALD:
			return 0x2037B14;
		case RUBY:
			return 0x202EEC8;
		case FIRE_RED:
			return 0x20375F8;
		default:
			return 0;
		}
	}

	/**
	 * Returns the buffer start unchanged; the BG half is the first half.
	 */
	public int gPlttBufferFaded_BG() {
		return gPlttBufferFaded();
	}

	/**
	 * Adds 0x200 to the buffer start; for example a project-name value of 0x20375F8 gives
	 * 0x20377F8.
	 */
	public int gPlttBufferFaded_OBJ() {
		return gPlttBufferFaded() + 0x200;
	}

	/**
	 * Chooses by project name, as gPlttBufferFaded does.
	 */
	public int gPlttBufferUnfaded() {
		switch (version.getProjectName()) {
		case EMERALD:
			return 0x2037714;
		case RUBY:
			return 0x202EAC8;
		case FIRE_RED:
			return 0x20371F8;
		default:
			return 0;
		}
	}

	public int gPlttBufferUnfaded_BG() {
		return gPlttBufferUnfaded();
	}

	/**
	 * Adds 0x200, as gPlttBufferFaded_OBJ does for the faded buffer.
	 */
	public int gPlttBufferUnfaded_OBJ() {
		return gPlttBufferUnfaded() + 0x200;
	}

	/**
	 * Compares against Constants.BPEE with ==, so other versions get 0.
	 */
	public int gPocketNamesStringsTable() {
		if (version == Constants.BPEE) {
			return accessor.readIntPointer(0x1AAF48);
		}
		return 0;
	}

	/**
	 * AX versions share one site and their revisions another, 0x20 higher.
	 */
	public int gPokedexEntries() {
		switch (version) {
		case BPEE:
			return accessor.readIntPointer(0x0BFA20);
		case BPRE:
			return accessor.readIntPointer(0x88E34);
		case BPRE_REV1:
			return accessor.readIntPointer(0x88E48);
		case BPGE:
			return accessor.readIntPointer(0x88E08);
		case BPGE_REV1:
			return accessor.readIntPointer(0x88E1C);
		case AXVE:
		case AXPE:
			return accessor.readIntPointer(0x8F508);
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE_REV1:
		case AXPE_REV2:
			return accessor.readIntPointer(0x8F528);
		default:
			return 0;
		}
	}

	public int gPokedexListUnderlay_Tilemap() {
		switch (version) {
		case BPEE:
			// Unlike most derived reads here, a base of 0 or less returns 0 instead of reading.
			// For a BPEE rebuild the base comes from sizeComparator through LoadPokedexListPage.
			int adr = LoadPokedexListPage();
			if (adr > 0) {
				return accessor.readIntPointer(adr + 0x124);
			} else
				return 0;
		default:
			return 0;
		}
	}

	/**
	 * Ordinal 0 reads 0x11C past LoadPokedexListPage with the same guard as
	 * gPokedexListUnderlay_Tilemap; ordinals 1 to 6 read fixed sites.
	 */
	public int gPokedexMenu_Gfx() {
		// cases are GameVersion ordinals
		switch (version.ordinal()) {
		case 0:
			int adr = LoadPokedexListPage();
			if (adr > 0) {
				return accessor.readIntPointer(adr + 0x11C);
			} else
				return 0;
		case 1:
		case 4:
			return accessor.readIntPointer(0x8D410);
		case 2:
		case 3:
		case 5:
		case 6:
			return accessor.readIntPointer(0x8D430);
		default:
			return 0;
		}
	}

	/**
	 * Fixed RAM addresses; all revisions of each group share one.
	 */
	public int gRamScriptRetAddr() {
		switch (version) {
		case BPEE:
			return 0x20375C0;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x20370A4;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x202E8AC;
		default:
			return 0;
		}
	}

	/**
	 * Two reads: the pointer 0x24 past LoadCityZoomViewGfx, then the pointer stored where that one
	 * points.
	 */
	public int gRegionMapCityZoomText_Gfx() {
		int adr = accessor.readIntPointer(LoadCityZoomViewGfx() + 0x24);
		return accessor.readIntPointer(adr);
	}

	/**
	 * Reads 0xBC past LoadPokenavRegionMapGfx, which is 0 for versions that are not
	 * isEmeraldProject().
	 */
	public int gRegionMapCityZoomTiles_Pal() {
		return accessor.readIntPointer(LoadPokenavRegionMapGfx() + 0xBC);
	}

	/**
	 * Ordinal-based, with the same grouping as CB_ExitFlyMap.
	 */
	public int gRegionMapEntries() {
		// cases are GameVersion ordinals
		switch (version.ordinal()) {
		case 0:
			return accessor.readIntPointer(0x123B44);
		case 1:
		case 4:
			return accessor.readIntPointer(0xFB550);
		case 2:
		case 3:
		case 5:
		case 6:
			return accessor.readIntPointer(0xFB570);
		default:
			return 0;
		}
	}

	/**
	 * BPEE has no entry here; gSaveBlock1Ptr covers it instead.
	 */
	public int gSaveBlock1() {
		switch (version) {
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x202552C;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x2025734;
		default:
			return 0;
		}
	}

	/**
	 * The AX versions have no entry here, while gSaveBlock1 covers them.
	 */
	public int gSaveBlock1Ptr() {
		switch (version) {
		case BPEE:
			return 0x3005D8C;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x3005008;
		default:
			return 0;
		}
	}

	/**
	 * BPEE has no entry here; gSaveBlock2Ptr covers it instead.
	 */
	public int gSaveBlock2() {
		switch (version) {
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x2024588;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x2024EA4;
		default:
			return 0;
		}
	}

	/**
	 * The AX versions have no entry here, while gSaveBlock2 covers them.
	 */
	public int gSaveBlock2Ptr() {
		switch (version) {
		case BPEE:
			return 0x3005D90;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x300500C;
		default:
			return 0;
		}
	}

	/**
	 * Reads one site for every isEmeraldProject() version.
	 */
	public int gSlateportBattleTentTrainers() {
		return version.isEmeraldProject() ? accessor.readIntPointer(0x165D9C) : 0;
	}

	/**
	 * Fixed RAM addresses; all revisions of each group share one.
	 */
	public int gSpecialVar_0x8004() {
		switch (version) {
		case BPEE:
			return 0x20375E0;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x20370C0;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x202E8CC;
		default:
			return 0;
		}
	}

	/**
	 * Chooses by project name, so all revisions of a project share the address.
	 */
	public int gSpecialVar_Result() {
		switch (version.getProjectName()) {
		case EMERALD:
			return 0x20375F0;
		case RUBY:
			return 0x202E8DC;
		case FIRE_RED:
			return 0x20370D0;
		default:
			return 0;
		}
	}

	/**
	 * A rebuild version returns sizeComparator.getSpecials() before the switch.
	 */
	public int gSpecials() {
		if (version.isReBuild()) {
			return sizeComparator.getSpecials();
		}
		switch (version) {
		case BPEE:
			return accessor.readIntPointer(0x099314);
		case BPRE:
		case BPGE:
			return accessor.readIntPointer(0x069F18);
		case BPRE_REV1:
		case BPGE_REV1:
			return accessor.readIntPointer(0x069F2C);
		case AXVE:
			return accessor.readIntPointer(0x0658B4);
		case AXVE_REV1:
		case AXVE_REV2:
			return accessor.readIntPointer(0x0658D4);
		case AXPE:
			return accessor.readIntPointer(0x0658B8);
		case AXPE_REV1:
		case AXPE_REV2:
			return accessor.readIntPointer(0x0658D8);
		default:
			return 0;
		}
	}

	/**
	 * Non-rebuild versions read through the site picked by gSpeciesInfoPtr.
	 */
	public int gSpeciesInfo() {
		if (version.isReBuild()) {
			return sizeComparator.getSpeciesInfo();
		}
		return accessor.readIntPointer(gSpeciesInfoPtr());
	}

	/**
	 * The default 0x1BC leads the BPEE and BPRE/BPGE lists.
	 */
	public int gSpeciesInfoPtr() {
		switch (version) {
		case BPEE:
			return calcMultiPointer(0x1BC, 0x17D7C, 0x3A270, 0x477F8, 0x54890, 0x6307C);
		case BPRE:
			return calcMultiPointer(0x1BC, 0x12754, 0x21C28, 0x300E8, 0x40D58, 0xC84E0);
		case BPRE_REV1:
			return calcMultiPointer(0x1BC, 0x12768, 0x21C3C, 0x300FC, 0x40D6C, 0xC84F4);
		case BPGE:
			return calcMultiPointer(0x1BC, 0x12754, 0x21C28, 0x300E8, 0x40D58, 0xC84B4);
		case BPGE_REV1:
			return calcMultiPointer(0x1BC, 0x12768, 0x21C3C, 0x300FC, 0x40D6C, 0xC84C8);
		case AXVE:
		case AXPE:
			return calcMultiPointer(0x10B64, 0x201D0, 0x363CC, 0x4035C, 0x91D1C);
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE_REV1:
		case AXPE_REV2:
			return calcMultiPointer(0x10B64, 0x201D0, 0x363CC, 0x4037C, 0x91D3C);
		default:
			return 0x1BC;
		}
	}

	/**
	 * Non-rebuild versions read through the site picked by gSpeciesNamesPtr.
	 */
	public int gSpeciesNames() {
		if (version.isReBuild()) {
			return sizeComparator.getSpeciesNames();
		}
		return accessor.readIntPointer(gSpeciesNamesPtr());
	}

	/**
	 * The default 0x144 leads the BPEE and BPRE/BPGE lists; AXPE has five candidates while AXVE
	 * has six.
	 */
	public int gSpeciesNamesPtr() {
		switch (version) {
		case BPEE:
			return calcMultiPointer(0x144, 0x1644C, 0x17BE4, 0x17F28, 0x17F7C, 0x38790);
		case BPRE:
			return calcMultiPointer(0x144, 0x11450, 0x1150C, 0x115A4, 0x34D80, 0x40FEC);
		case BPRE_REV1:
			return calcMultiPointer(0x144, 0x11464, 0x11520, 0x34D94, 0x41000, 0x435F0);
		case BPGE:
			return calcMultiPointer(0x144, 0x11450, 0x1150C, 0x115A4, 0x34D80, 0x435DC);
		case BPGE_REV1:
			return calcMultiPointer(0x144, 0x11464, 0x11520, 0x34D94, 0x41000, 0x4977C);
		case AXVE:
			return calcMultiPointer(0xFA58, 0xFB14, 0xFCC4, 0x3DDBC, 0x3FBB8, 0x40D64);
		case AXVE_REV1:
		case AXVE_REV2:
			return calcMultiPointer(0xFA58, 0xFB14, 0xFCC4, 0x3DDBC, 0x3FBD8, 0x40D84);
		case AXPE:
			return calcMultiPointer(0xFA58, 0xFBAC, 0x3DDBC, 0x3FBB8, 0x40D64);
		case AXPE_REV1:
		case AXPE_REV2:
			return calcMultiPointer(0xFA58, 0xFB14, 0xFCC4, 0x3DDB, 0x3FBD8, 0x4D8FC);
		default:
			return 0x144;
		}
	}

	/**
	 * Fixed RAM addresses; all revisions of each group share one.
	 */
	public int gSprites() {
		switch (version) {
		case BPEE:
			return 0x2020630;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x202063C;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x2020004;
		default:
			return 0;
		}
	}

	/**
	 * Literal offsets, only for the BPRE/BPGE group.
	 */
	public int gStdStringPtrs() {
		switch (version) {
		case BPRE:
			return 0x3e06b8;
		case BPRE_REV1:
			return 0x3e0728;
		case BPGE:
			return 0x3e04f4;
		case BPGE_REV1:
			return 0x3e0564;
		default:
			return 0;
		}
	}

	/**
	 * Ordinal-based, but split differently from CB_ExitFlyMap: ordinals 1 and 4 each get their own
	 * value here.
	 */
	public int gStdStrings() {
		// cases are GameVersion ordinals
		switch (version.ordinal()) {
		case 0:
			return 0x58BAF0;
		case 1:
			return 0x3CE048;
		case 2:
		case 3:
			return 0x3CE064;
		case 4:
			return 0x3CE0A0;
		case 5:
		case 6:
			return 0x3CE0C0;
		default:
			return 0;
		}
	}

	/**
	 * Fixed RAM addresses; all revisions of each group share one.
	 */
	public int gStringVar1() {
		switch (version) {
		case BPEE:
			return 0x2021CC4;
		case BPRE:
		case BPRE_REV1:
		case BPGE:
		case BPGE_REV1:
			return 0x2021CD0;
		case AXVE:
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE:
		case AXPE_REV1:
		case AXPE_REV2:
			return 0x20231CC;
		default:
			return 0;
		}
	}

	/**
	 * Ordinal-based, with the same grouping as CB_ExitFlyMap.
	 */
	public int gTMHMLearnsets() {
		// cases are GameVersion ordinals
		switch (version.ordinal()) {
		case 0:
			return accessor.readIntPointer(0x6E048);
		case 1:
		case 4:
			return accessor.readIntPointer(0x403B0);
		case 2:
		case 3:
		case 5:
		case 6:
			return accessor.readIntPointer(0x403D0);
		default:
			return 0;
		}
	}



    /**
     * Unlike most lookups here, these values are returned as they are and are not passed through
     * accessor.readIntPointer.
     */
    public int gTasks() {
        switch (version) {
            case BPRE, BPGE, BPRE_REV1, BPGE_REV1 -> {
                return 0x3005090;
            }
            case AXVE, AXPE, AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return 0x3004B20;
            }
            case BPEE -> {
                return 0x3005E00;
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Only the BPRE/BPGE group has sites.
     */
    public int gTextWindowPalettes() {
        switch (version) {
            case BPRE -> {
                return accessor.readIntPointer(0x150450);
            }
            case BPRE_REV1 -> {
                return accessor.readIntPointer(0x1504C8);
            }
            case BPGE -> {
                return accessor.readIntPointer(0x15042C);
            }
            case BPGE_REV1 -> {
                return accessor.readIntPointer(0x1504A4);
            }
        }
        return 0;
    }

    /**
     * Text seen when accessing the Player's PC.
     */
    public int gText_AccessedPlayersPC() {
        // Same computation as Text_AccessedPlayersPC, so both always return the same value.
        return accessor.readIntPointer(EventScript_AccessPlayersPC() + 5);
    }

    /**
     * Arrow cases list revisions in mixed order; this does not affect matching.
     */
    public int gText_EggNickname() {
        switch (version) {
            case BPEE -> {
                return accessor.readIntPointer(0x6A8B8);
            }
            case BPRE, BPGE -> {
                return accessor.readIntPointer(0x3FF88);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return accessor.readIntPointer(0x3FF9C);
            }
            case AXVE, AXPE -> {
                return accessor.readIntPointer(0x126654);
            }
            case AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return accessor.readIntPointer(0x126674);
            }
        }
        return 0;
    }

    /**
     * Text used when Storage System is opened.
     *
     * Related Function: EventScript_AccessPokemonStorage
     */
    public int gText_StorageSystemOpened() {
        // Found 0x17 bytes past the start of EventScript_AccessPokemonStorage, then converted with
        // accessor.readIntPointer.
        return accessor.readIntPointer(EventScript_AccessPokemonStorage() + 0x17);
    }

    /**
     * Text seen when booting up the Player's PC.
     */
    public int gText_WhichPCShouldBeAccessed() {
        // Same computation as Text_AccessWhichPC.
        return accessor.readIntPointer(EventScript_PCMainMenu() + 1);
    }

    /**
     * Used on Title Screen
     */
    public int gTitleScreenBgPalettes() {
        // Applies to any version that isEmeraldProject accepts, not only BPEE. The value is
        // returned as it is, without accessor.readIntPointer.
        if (version.isEmeraldProject()) {
            return 0xDDE258;
        }
        return 0;
    }

    /**
     * Used on Title Screen
     */
    public int gTitleScreenCloudsTilemap() {
        // Compares with == against BPEE, so only that exact constant reads the site.
        if (version == Constants.BPEE) {
            return accessor.readIntPointer(0xAA974);
        }
        return 0;
    }

    /**
     * Used on Title Screen
     */
    public int gTitleScreenEmeraldVersionGfx() {
        // Only BPEE reads this site.
        if (version == Constants.BPEE) {
            return accessor.readIntPointer(0x540048);
        }
        return 0;
    }

    /**
     * Used on Title Screen
     */
    public int gTitleScreenEmeraldVersionPal() {
        // Only BPEE reads this site.
        if (version == Constants.BPEE) {
            return accessor.readIntPointer(0xAA98C);
        }
        return 0;
    }

    /**
     * Used to get the colours for Pokemon Logo's Shine Palette
     */
    public int gTitleScreenLogoShinePalette() {
        // Only AX versions have sites.
        switch (version) {
            case AXVE -> {
                return accessor.readIntPointer(0x393F9C);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return accessor.readIntPointer(0x393FB4);
            }
            case AXPE -> {
                return accessor.readIntPointer(0x393DE4);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return accessor.readIntPointer(0x393DFC);
            }
        }
        return 0;
    }

    /**
     * Each site is 0x10 below gTitleScreenLogoShinePalette's site for the same version.
     */
    public int gTitleScreenPressStart_Gfx() {
        switch (version) {
            case AXVE -> {
                return accessor.readIntPointer(0x393F8C);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return accessor.readIntPointer(0x393FA4);
            }
            case AXPE -> {
                return accessor.readIntPointer(0x393DD4);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return accessor.readIntPointer(0x393DEC);
            }
        }
        return 0;
    }

    /**
     * Only BPEE reads this site.
     */
    public int gTitleScreenPressStartPal() {
        if (version == Constants.BPEE) {
            return accessor.readIntPointer(0x540100);
        }
        return 0;
    }

    /**
     * Only BPEE reads this site.
     */
    public int gTitleScreenPokemonLogoGfx() {
        if (version == Constants.BPEE) {
            return accessor.readIntPointer(0xAA94C);
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has sites.
     */
    public int gTitleScreen_BlankSprite_Tiles() {
        switch (version) {
            case BPRE -> {
                return accessor.readIntPointer(0x3BFBAC);
            }
            case BPRE_REV1 -> {
                return accessor.readIntPointer(0x3BFC1C);
            }
            case BPGE -> {
                return accessor.readIntPointer(0x3BF9E8);
            }
            case BPGE_REV1 -> {
                return accessor.readIntPointer(0x3BFA58);
            }
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has sites.
     */
    public int gTitleScreen_Slash_Pal() {
        switch (version) {
            case BPRE -> {
                return accessor.readIntPointer(0x3BFBC4);
            }
            case BPRE_REV1 -> {
                return accessor.readIntPointer(0x3BFC34);
            }
            case BPGE -> {
                return accessor.readIntPointer(0x3BFA00);
            }
            case BPGE_REV1 -> {
                return accessor.readIntPointer(0x3BFA70);
            }
        }
        return 0;
    }

    /**
     * Trainer Back Pic Table
     */
    public int gTrainerBackPicTable() {
        // All six AX constants share one site.
        switch (version) {
            case BPEE -> {
                return accessor.readIntPointer(0x5DFD4);
            }
            case BPRE -> {
                return accessor.readIntPointer(0x10BC58);
            }
            case BPRE_REV1 -> {
                return accessor.readIntPointer(0x10BCD0);
            }
            case BPGE -> {
                return accessor.readIntPointer(0x10BC30);
            }
            case BPGE_REV1 -> {
                return accessor.readIntPointer(0x10BCA8);
            }
            case AXVE, AXPE, AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return accessor.readIntPointer(0x31B60);
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Trainer Class name Table
     */
    public int gTrainerClassNames() {
        // AX versions share one site and their revisions another, 0x20 higher.
        switch (version) {
            case BPEE -> {
                return accessor.readIntPointer(0x183B4);
            }
            case BPRE -> {
                return accessor.readIntPointer(0xD80A0);
            }
            case BPRE_REV1 -> {
                return accessor.readIntPointer(0xD80B4);
            }
            case BPGE -> {
                return accessor.readIntPointer(0xD8074);
            }
            case BPGE_REV1 -> {
                return accessor.readIntPointer(0xD8088);
            }
            case AXVE, AXPE -> {
                return accessor.readIntPointer(0xF7088);
            }
            case AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return accessor.readIntPointer(0xF70A8);
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Trainer Front Pic Palette Table
     */
    public int gTrainerFrontPicPaletteTable() {
        // All six AX constants share one site.
        switch (version) {
            case BPEE -> {
                return accessor.readIntPointer(0x5B784);
            }
            case BPRE, BPGE -> {
                return accessor.readIntPointer(0x3474C);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return accessor.readIntPointer(0x34760);
            }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> {
                return accessor.readIntPointer(0x31AF0);
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Trainer Front Pic Table
     */
    public int gTrainerFrontPicTable() {
        // All six AX constants share one site.
        switch (version) {
            case BPEE -> {
                return accessor.readIntPointer(0x5DF78);
            }
            case BPRE, BPGE -> {
                return accessor.readIntPointer(0x3473C);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return accessor.readIntPointer(0x34750);
            }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> {
                return accessor.readIntPointer(0x31ADC);
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Reads one site for every isRubyProject() version.
     */
    public int gTrainerMoney() {
        if (version.isRubyProject()) {
            return accessor.readIntPointer(0x24120);
        }
        return 0;
    }

    /**
     * Only BPEE and the BPRE/BPGE group have sites.
     */
    public int gTrainerMoneyTable() {
        switch (version) {
            case BPEE -> {
                return accessor.readIntPointer(0x4E6A8);
            }
            case BPRE, BPGE -> {
                return accessor.readIntPointer(0x259CC);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return accessor.readIntPointer(0x259E0);
            }
        }
        return 0;
    }

    /**
     * Only the BPRE/BPGE group has sites.
     */
    public int gTrainerTowerFloors() {
        switch (version) {
            case BPRE -> {
                return accessor.readIntPointer(0x15DD24);
            }
            case BPRE_REV1 -> {
                return accessor.readIntPointer(0x15DD9C);
            }
            case BPGE -> {
                return accessor.readIntPointer(0x15DD00);
            }
            case BPGE_REV1 -> {
                return accessor.readIntPointer(0x15DD78);
            }
        }
        return 0;
    }

    /**
     * The trainers table
     */
    public int gTrainers() {
        // All six AX constants share one site.
        switch (version) {
            case BPEE -> {
                return accessor.readIntPointer(0x3587C);
            }
            case BPRE, BPGE -> {
                return accessor.readIntPointer(0xFC00);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return accessor.readIntPointer(0xFC14);
            }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> {
                return accessor.readIntPointer(0xD890);
            }
            default -> {
                return 0;
            }
        }
    }

    public int gTypeNames() {
        // Converts the value from gTypeNamesPtr; that method's 0 for unlisted versions is passed
        // on to accessor.readIntPointer unchecked.
        return accessor.readIntPointer(gTypeNamesPtr());
    }

    /**
     * A Pointer To a Pointer
     *
     * Related Functions: gTypeNames
     */
    public int gTypeNamesPtr() {
        // The default is 0, not the first candidate as in the other Ptr methods, so gTypeNames
        // reads at 0 for unlisted versions.
        switch (version) {
            case BPEE -> {
                return calcMultiPointer(0x166F4, 0x16730, 0x59C24, 0x14F740, 0x1D2A30);
            }
            case BPRE -> {
                return calcMultiPointer(0x309C8, 0xD8510, 0x11972C, 0x11977C, 0x456E70);
            }
            case BPRE_REV1 -> {
                return calcMultiPointer(0x309DC, 0xD8524, 0x1197A4, 0x1197F4, 0x456ED4);
            }
            case BPGE -> {
                return calcMultiPointer(0x309C8, 0xD84E4, 0x119704, 0x119754, 0x456894);
            }
            case BPGE_REV1 -> {
                return calcMultiPointer(0x309DC, 0xD84F8, 0x11977C, 0x1197CC, 0x456904);
            }
            case AXVE -> {
                return calcMultiPointer(0x2E3A8, 0x121B60, 0x133938, 0x3B59D4);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return calcMultiPointer(0x2E3A8, 0x121B80, 0x133958, 0x3B59F0);
            }
            case AXPE -> {
                return calcMultiPointer(0x2E3A8, 0x121B60, 0x133938, 0x3B5A2C);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return calcMultiPointer(0x2E3A8, 0x121B80, 0x133958, 0x3B5A4C);
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Only AX versions have sites.
     */
    public int gUnknown_08E9D8CC() {
        switch (version) {
            case AXVE -> {
                return accessor.readIntPointer(0x7C270);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return accessor.readIntPointer(0x7C290);
            }
            case AXPE -> {
                return accessor.readIntPointer(0x7C274);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return accessor.readIntPointer(0x7C294);
            }
        }
        return 0;
    }

    /**
     * Each site is 0xC past gUnknown_08E9D8CC's for the same version.
     */
    public int gUnknown_08E9F624() {
        switch (version) {
            case AXVE -> {
                return accessor.readIntPointer(0x7C27C);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return accessor.readIntPointer(0x7C29C);
            }
            case AXPE -> {
                return accessor.readIntPointer(0x7C280);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return accessor.readIntPointer(0x7C2A0);
            }
        }
        return 0;
    }

    /**
     * Steps through CB2_InitTitleScreen on the CPU to capture two addresses it loads,
     * returned as offsets.
     */
    public int[] gUnknown_08E9F624_2() {
        // The second run starts 94 (0x5E) bytes past this offset.
        int offset = CB2_InitTitleScreen() + 0x106;

        // i counts callbacks for both runs; pal and gfx hold the captured registers and stay 0 if
        // a run ends before its second callback.
        AtomicInteger i = new AtomicInteger();

        AtomicInteger pal = new AtomicInteger();

        AtomicInteger gfx = new AtomicInteger();

        // Unlike the sRegionMapBg captures, reset() is not called on the stub first.
        accessor.getStub().restart(offset, 2, (context, event) -> {
            // Acts only on the second callback, then stops the run with context.stop(). pal
            // takes data slot 4 at that moment.
            if (i.addAndGet(1) == 2) {
                pal.set(context.readRegister(4));
                context.stop();
            }
        });

        // The first lambda leaves i at 2, and counting up from 2 never equals 2 again, so without
        // this reset gfx would stay 0.
        i.set(0);

        ThumbCpu stub = accessor.getStub();
        // Both registers are set before start is called; r4 carries the value captured by the
        // first run, and r5 is given 0x1c0.
        stub.setRegisterChained(4, pal.get());
        stub.setRegisterChained(5, 0x1c0);
        stub.start(offset + 94, 2, false, (context, event) -> {
            if (i.addAndGet(1) == 2) {
                gfx.set(context.readRegister(0));
                context.stop();
            }
        });


        // pal comes from r4 of the first run and gfx from r0 of the second.
        return new int[]{
                RomAccessor.clearFlag(pal.get()),
                RomAccessor.clearFlag(gfx.get())
        };
    }

    /**
     * The trainers of the Verdanturf Battle Tent.
     */
    public int gVerdanturfBattleTentTrainers() {
        // Reads one site for every isEmeraldProject() version.
        if (version.isEmeraldProject()) {
            return accessor.readIntPointer(0x165DBC);
        }
        return 0;
    }

    /**
     * Only AX versions have sites.
     */
    public int gVersionTiles() {
        switch (version) {
            case AXVE -> {
                return accessor.readIntPointer(0x393EFC);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return accessor.readIntPointer(0x393F14);
            }
            case AXPE -> {
                return accessor.readIntPointer(0x393D44);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return accessor.readIntPointer(0x393D5C);
            }
        }
        return 0;
    }

    /**
     * AX versions share one site and their revisions another, 0x20 higher.
     */
    public int gWildMonHeaders() {
        switch (version) {
            case BPEE -> {
                return accessor.readIntPointer(0xB4D48);
            }
            case BPRE -> {
                return accessor.readIntPointer(0x82990);
            }
            case BPRE_REV1 -> {
                return accessor.readIntPointer(0x829a4);
            }
            case BPGE -> {
                return accessor.readIntPointer(0x82964);
            }
            case BPGE_REV1 -> {
                return accessor.readIntPointer(0x82978);
            }
            case AXVE, AXPE -> {
                return accessor.readIntPointer(0x84D9C);
            }
            case AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return accessor.readIntPointer(0x84DBC);
            }
        }
        return 0;
    }

    // Service Functions

    public int memcpy() {
        // These values are returned as they are, not through accessor.readIntPointer. The REV1 and REV2
        // builds of AXVE and AXPE share one value.
        switch (version) {
            case BPEE -> {
                return 0x2E93D4;
            }
            case BPRE -> {
                return 0x1E5E78;
            }
            case BPRE_REV1 -> {
                return 0x1E5EE8;
            }
            case BPGE -> {
                return 0x1E5E54;
            }
            case BPGE_REV1 -> {
                return 0x1E5EC4;
            }
            case AXVE -> {
                return 0x1E26FC;
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return 0x1E2714;
            }
            case AXPE -> {
                return 0x1E268C;
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return 0x1E26A4;
            }
            default -> {
                return 0;
            }
        }
    }


	/**
	 * Reads one site for every isEmeraldProject() version; all others get 0.
	 */
	public int sATypeMove_Table( ) {
		if( this.version.isEmeraldProject( ) ) {
			return this.accessor.readIntPointer( 0x14E530 );
		} else {
			return 0x000000; // Unknown
		}
	}
	/**
	 * Only AX versions have sites.
	 */
	public int sBackdropTilemap( ) {
		switch( this.version ) {
			case AXVE:				return this.accessor.readIntPointer( 0x07C290 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.accessor.readIntPointer( 0x07C2B0 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.accessor.readIntPointer( 0x07C294 );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.accessor.readIntPointer( 0x07C2B4 );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Reads 0x104 past LoadRegionMapGfx; for a version with no entry there, the read is at 0x104.
	 */
	public int sBackground_Gfx( ) {
		return this.accessor.readIntPointer( LoadRegionMapGfx( ) + 0x104 );
	}
	/**
	 * Reads 0x188 past LoadRegionMapGfx.
	 */
	public int sBackground_Tilemap( ) {
		return this.accessor.readIntPointer( LoadRegionMapGfx( ) + 0x188 );
	}
	/**
	 * Only the BPRE/BPGE group has sites.
	 */
	public int sBorderBgMap( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x078ABC );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x078AD0 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Each site is 4 below sBorderBgMap's for the same version.
	 */
	public int sBorderBgTiles( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x078AB8 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x078ACC );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * AXVE and AXPE differ by 4, each with its own revision group.
	 */
	public int sCastformBackSpriteYCoords( ) {
		switch( this.version ) {
			case BPEE:				return this.accessor.readIntPointer( 0x0A5EA8 );
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x074650 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x074664 );	// BPRE_REV1, BPGE_REV1
			case AXVE:				return this.accessor.readIntPointer( 0x077CE4 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.accessor.readIntPointer( 0x077D04 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.accessor.readIntPointer( 0x077CE8 );	// AXPE
			case AXPE_REV1: 
			case AXPE_REV2:			return this.accessor.readIntPointer( 0x077D08 );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Same coverage as sCastformBackSpriteYCoords.
	 */
	public int sCastformElevations( ) {
		switch( this.version ) {
			case BPEE:				return this.accessor.readIntPointer( 0x0A5FE0 );
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x074780 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x074794 );	// BPRE_REV1, BPGE_REV1
			case AXVE:				return this.accessor.readIntPointer( 0x077E18 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.accessor.readIntPointer( 0x077E38 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.accessor.readIntPointer( 0x077E1C );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.accessor.readIntPointer( 0x077E3C );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Reads one site for every isEmeraldProject() version.
	 */
	public int sChallengeData( ) {
		if( this.version.isEmeraldProject( ) ) {
			return this.accessor.readIntPointer( 0x1D5700 );
		} else {
			return 0x000000; // Unknown
		}
	}
	/**
	 * A literal for BPEE only.
	 */
	public int sCursor_Gfx( ) {
		switch( this.version ) {
			case BPEE:				return 0x570BA8;
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Literal addresses, not read through the accessor.
	 */
	public int sDiplomaPalettes( ) {
		switch( this.version ) {
			case BPEE:				return 0x5E7088;
			case BPRE:				return 0x415954;	// BPRE
			case BPRE_REV1:			return 0x4159C4;	// BPRE_REV1
			case BPGE:				return 0x415790;	// BPGE
			case BPGE_REV1:			return 0x415800;	// BPGE_REV1
			case AXVE:				return 0x40CB0C;	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return 0x40CB28;	// AXVE_REV1, AXVE_REV2
			case AXPE:				return 0x40CB68;	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return 0x40CB88;	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Literal addresses, not read through the accessor.
	 */
	public int sDiplomaTilemap( ) {
		switch( this.version ) {
			case BPEE:				return 0x5E70C8;
			case BPRE:				return 0x4154E8;	// BPRE
			case BPRE_REV1:			return 0x415558;	// BPRE_REV1
			case BPGE:				return 0x415324;	// BPGE
			case BPGE_REV1:			return 0x415394;	// BPGE_REV1
			case AXVE:				return 0x40CB4C;	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return 0x40CB68;	// AXVE_REV1, AXVE_REV2
			case AXPE:				return 0x40CBA8;	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return 0x40CBC8;	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Literal addresses, not read through the accessor.
	 */
	public int sDiplomaTiles( ) {
		switch( this.version ) {
			case BPEE:				return 0x5E7804;
			case BPRE:				return 0x4147C0;	// BPRE
			case BPRE_REV1:			return 0x414830;	// BPRE_REV1
			case BPGE:				return 0x4145FC;	// BPGE
			case BPGE_REV1:			return 0x41466C;	// BPGE_REV1
			case AXVE:				return 0x40D288;	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return 0x40D2A4;	// AXVE_REV1, AXVE_REV2
			case AXPE:				return 0x40D2E4;	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return 0x40D304;	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * The displacement is 0x20 for isEmeraldProject() versions and 0x18 otherwise; where
	 * GetDoorSoundEffect has no entry it returns 0, so the read is at 0x18 or 0x20 itself.
	 */
	public int sDoorAnimGraphicsTable( ) {
		int function = GetDoorSoundEffect( );
		if( this.version.isEmeraldProject( ) ) {
			return this.accessor.readIntPointer( function + 0x20 );
		} else {
			return this.accessor.readIntPointer( function + 0x18 );
		}
	}
	/**
	 * Reads 0x64 past InitMapIcons, which has entries only for the BPRE/BPGE group.
	 */
	public int sDungeonIcon( ) {
		return this.accessor.readIntPointer( InitMapIcons( ) + 0x64 );
	}
	/**
	 * Only BPRE and BPRE_REV1 have sites.
	 */
	public int sFlames_Gfx( ) {
		switch( this.version ) {
			case BPRE:				return this.accessor.readIntPointer( 0x3BFB9C );	// BPRE
			case BPRE_REV1:			return this.accessor.readIntPointer( 0x3BFC0C );	// BPRE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Each site is 0x20 past sFlames_Gfx's for the same version.
	 */
	public int sFlames_Pal( ) {
		switch( this.version ) {
			case BPRE:				return this.accessor.readIntPointer( 0x3BFBBC );	// BPRE
			case BPRE_REV1:			return this.accessor.readIntPointer( 0x3BFC2C );	// BPRE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Literal addresses for BPEE and the BPRE/BPGE group.
	 */
	public int sFontColorTable_party_menu( ) {
		switch( this.version ) {
			case BPEE:				return 0x6157FC;
			case BPRE:				return 0x459FFC;	// BPRE
			case BPRE_REV1:			return 0x45A05C;	// BPRE_REV1
			case BPGE:				return 0x459A1C;	// BPGE
			case BPGE_REV1:			return 0x459A8C;	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Only the BPRE/BPGE group has sites.
	 */
	public int sFontFemaleLatinGlyphWidths( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x006A38 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x006A4C );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontFemaleLatinGlyphs( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x006A8C );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x006AA0 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Only the BPRE/BPGE group has sites.
	 */
	public int sFontMaleLatinGlyphWidths( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x0068CC );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x0068E0 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontMaleLatinGlyphs( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x006920 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x006934 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Only the BPRE/BPGE group has sites.
	 */
	public int sFontNormalCopy1LatinGlyphWidths( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x006594 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x0065A8 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontNormalCopy1LatinGlyphs( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x00658C );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x0065A0 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Only the BPRE/BPGE group has sites.
	 */
	public int sFontNormalLatinGlyphWidths( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x006698 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x0066AC );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Reads 0x134 past DecompressGlyph_Normal, so for a rebuild version the base is the
	 * sizeComparator value.
	 */
	public int sFontNormalLatinGlyphs( ) {
		return this.accessor.readIntPointer( DecompressGlyph_Normal( ) + 0x134 );
	}
	/**
	 * The cases are not in the usual order; each constant still gets only its own line.
	 */
	public int sHMMoves( ) {
		switch( this.version ) {
			case BPRE:				return this.accessor.readIntPointer( 0x0441DC );	// BPRE
			case BPRE_REV1:			return this.accessor.readIntPointer( 0x0359BC );	// BPRE_REV1
			case BPGE:				return this.accessor.readIntPointer( 0x0359A8 );	// BPGE
			case BPEE:				return this.accessor.readIntPointer( 0x06E828 );
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x03F870 );	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Reads 0x24 past GetHealLocationIndexByMap.
	 */
	public int sHealLocations( ) {
		return this.accessor.readIntPointer( GetHealLocationIndexByMap( ) + 0x24 );
	}
	/**
	 * Unlisted versions, which include the AX versions, get gIngameTrades.
	 */
	public int sInGameTrades( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x050EFC );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x050F10 );	// BPRE_REV1, BPGE_REV1
			case BPEE:				return this.accessor.readIntPointer( 0x07BBB0 );
			default:				return gIngameTrades( );
		}
	}
	/**
	 * A fixed RAM address for isFireRedProject() versions and a second one for all others, with no
	 * 0 case.
	 */
	public int sItemUseOnFieldCB( ) {
		if( this.version.isFireRedProject( ) ) {
			return 0x02039998;
		} else {
			return 0x0203A0F4;
		}
	}
	/**
	 * Reads 0x124 past LoadRegionMapGfx.
	 */
	public int sKanto_Tilemap( ) {
		return this.accessor.readIntPointer( LoadRegionMapGfx( ) + 0x124 );
	}
	/**
	 * Ordinal-based, with ordinals 1 and 4 each getting their own value, unlike CB_ExitFlyMap.
	 */
	public int sLandmarkLists( ) {
		// Selected by the version's declaration index
		switch( this.version.ordinal( ) ) {
			case 0:					return 0x5B91B8;
			case 1:					return 0x3FBA18;
			case 2:
			case 3:					return 0x3FBA34;
			case 4:					return 0x3FBA70;
			case 5:
			case 6:					return 0x3FBA90;
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Only BPGE and BPGE_REV1 have sites.
	 */
	public int sLeaves_Gfx( ) {
		switch( this.version ) {
			case BPGE:				return this.accessor.readIntPointer( 0x3BF9D8 );	// BPGE
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x3BFA48 );	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sLeaves_Pal( ) {
		switch( this.version ) {
			case BPGE:				return this.accessor.readIntPointer( 0x3BF9F8 );	// BPGE
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x3BFA68 );	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Only AX versions have sites.
	 */
	public int sLegendaryMonPalettes( ) {
		switch( this.version ) {
			case AXVE:				return this.accessor.readIntPointer( 0x07C298 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.accessor.readIntPointer( 0x07C2B8 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.accessor.readIntPointer( 0x07C29C );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.accessor.readIntPointer( 0x07C2BC );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	public int sLegendaryMonPixelData( ) {
		switch( this.version ) {
			case AXVE:				return this.accessor.readIntPointer( 0x07C280 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.accessor.readIntPointer( 0x07C2A0 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.accessor.readIntPointer( 0x07C284 );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.accessor.readIntPointer( 0x07C2A4 );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	public int sLegendaryMonTilemap( ) {
		switch( this.version ) {
			case AXVE:				return this.accessor.readIntPointer( 0x07C288 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.accessor.readIntPointer( 0x07C2A8 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.accessor.readIntPointer( 0x07C28C );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.accessor.readIntPointer( 0x07C2AC );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Literal addresses, only for AX versions.
	 */
	public int sLogoShineTiles( ) {
		switch( this.version ) {
			case AXVE:				return 0x393D14;	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return 0x393D2C;	// AXVE_REV1, AXVE_REV2
			case AXPE:				return 0x393B5C;	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return 0x393B74;	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Chooses by project name; only FIRE_RED gets an address.
	 */
	public int sMapCursor( ) {
		switch( this.version.getProjectName( ) ) {
			case FIRE_RED:			return 0x020399E4;
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Three branches: isFireRedProject() reads 0x2C past SetFlyWarpDestination, isRubyProject()
	 * reads 0xC8 past CB_ExitFlyMap, and every other version reads 0xCC past it.
	 */
	public int sMapHealLocations( ) {
		if( this.version.isFireRedProject( ) ) {
			return this.accessor.readIntPointer( SetFlyWarpDestination( ) + 0x2C );
		} else if( this.version.isRubyProject( ) ) {
			return this.accessor.readIntPointer( CB_ExitFlyMap( ) + 0xC8 );
		} else {
			return this.accessor.readIntPointer( CB_ExitFlyMap( ) + 0xCC );
		}
	}
	/**
	 * Only the BPRE/BPGE group has sites.
	 */
	public int sMapNames( ) {
		switch( this.version ) {
			case BPRE:				return this.accessor.readIntPointer( 0x0C0C94 );	// BPRE
			case BPRE_REV1:			return this.accessor.readIntPointer( 0x0C0CA8 );	// BPRE_REV1
			case BPGE:				return this.accessor.readIntPointer( 0x0C0C68 );	// BPGE
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x0C0C7C );	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Reads 0x210 past GetPlayerPositionOnRegionMap.
	 */
	public int sMapSectionDimensions( ) {
		return this.accessor.readIntPointer( GetPlayerPositionOnRegionMap( ) + 0x210 );
	}
	/**
	 * Reads 0x214 past GetPlayerPositionOnRegionMap, 4 bytes after sMapSectionDimensions.
	 */
	public int sMapSectionTopLeftCorners( ) {
		return this.accessor.readIntPointer( GetPlayerPositionOnRegionMap( ) + 0x214 );
	}
	/**
	 * Reads 0x120 past CreateDungeonIconSprite.
	 */
	public int sMiscIcon_Pal( ) {
		return this.accessor.readIntPointer( CreateDungeonIconSprite( ) + 0x120 );
	}
	/**
	 * AXVE and AXPE differ by 4, each with its own revision group.
	 */
	public int sObjectEventSpritePalettes( ) {
		switch( this.version ) {
			case BPEE:				return this.accessor.readIntPointer( 0x08E8BC );
			case BPRE:
			case BPGE:				return this.accessor.readIntPointer( 0x05F4D8 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.accessor.readIntPointer( 0x05F4EC );	// BPRE_REV1, BPGE_REV1
			case AXVE:				return this.accessor.readIntPointer( 0x05BE20 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.accessor.readIntPointer( 0x05BE40 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.accessor.readIntPointer( 0x05BE24 );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.accessor.readIntPointer( 0x05BE44 );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	/**
	 * Reads 0x34 past CreatePlayerIcon.
	 */
	public int sPlayerIcon_Leaf( ) {
		return this.accessor.readIntPointer( CreatePlayerIcon( ) + 0x34 );
	}



    /**
     * The same value for every version; the version is not consulted.
     */
    public int GetGlyphTilePointers() {
        return 0x3A1C;
    }
    /**
     * A constant, independent of version.
     */
    public int MAX_MAP_DATA_SIZE() {
        return 0x2800;
    }
    /**
     * A constant; NUM_METATILES_IN_PRIMARY takes 640 or 512 of this total.
     */
    public int NUM_METATILES_TOTAL() {
        return 1024;
    }
    /**
     * A constant; NUM_PALS_IN_PRIMARY takes 7 or 6 of this total.
     */
    public int NUM_PALS_TOTAL() {
        return 13;
    }
    /**
     * A constant; NUM_TILES_IN_PRIMARY takes 640 or 512 of this total.
     */
    public int NUM_TILES_TOTAL() {
        return 1024;
    }
    /**
     * The same value for every version.
     */
    public int DrawGlyphTile_ShadowedFont() {
        return 0x5680;
    }
    public int DrawGlyphTiles() {
        return 0x6874;
    }
    /**
     * Reads 0xD8 past CreatePlayerIconSprite.
     */
    public int sPlayerIcon_LeafPal() {
        return this.accessor.readIntPointer(CreatePlayerIconSprite() + 0xD8);
    }
    /**
     * Reads 0x64 past CreatePlayerIcon.
     */
    public int sPlayerIcon_Red() {
        return this.accessor.readIntPointer(CreatePlayerIcon() + 0x64);
    }
    /**
     * Reads 0xBC past CreatePlayerIconSprite.
     */
    public int sPlayerIcon_RedPal() {
        return this.accessor.readIntPointer(CreatePlayerIconSprite() + 0xBC);
    }
    /**
     * Reads one fixed site for every version; the version is not consulted.
     */
    public int sRedOutlineFlyDestinations() {
        return this.accessor.readIntPointer(0x124CAC);
    }
    /**
     * A RAM address for isEmeraldProject() versions and another for all others; the sRegionMapBg
     * captures write their block's address here.
     */
    public int sRegionMap() {
        if(this.version.isEmeraldProject()) {
            return 0x203A144;
        }
        return 0x20388CC;
    }
    public int sRegionMapBg_GfxLZ() {
        // reset() is called before the run, as in the other two sRegionMapBg captures.
        var stub = this.accessor.getStub();
        stub.reset();
        // The bl targets are compared in the form with 0x8000000 set, so the offset is ORed with
        // it first. Where LZ77UnCompVram has no entry the target becomes 0x8000000 itself.
        var offset = LZ77UnCompVram() | 0x8000000;
        // The lambda stores the match here, since captured locals must be effectively final; it
        // stays 0 if no call matches.
        AtomicInteger match = new AtomicInteger(0);
        // Runs LoadRegionMapGfx in the stub and captures the source argument of the matching bl call
        stub.start(LoadRegionMapGfx(), 500, false, (state, executor) -> {
            // A call counts only when it is a bl to the decompressor and r1 holds 0x6008000; r0 at
            // that moment is stored after clearFlag, and stop() ends the run at the first match.
            if(executor.getMnemonic().equals("bl")
                    && executor.getFirstValue() == offset
                    && state.readRegister(1) == 0x6008000) {
                match.set(RomAccessor.clearFlag(state.readRegister(0)));
                state.stop();
            }
        });
        return match.get();
    }
    /**
     * Same capture scheme as sRegionMapBg_GfxLZ, but memory is set up first, and the call matched
     * is LoadPalette with r1 equal to 0x70.
     */
    public int sRegionMapBg_Pal() {
        var stub = this.accessor.getStub();
        stub.reset();
        // A 0x100-byte block is allocated in the stub's memory and its address is written at
        // sRegionMap(), so code that loads the pointer stored there reaches this block.
        var base = stub.getMemory().allocate(0x100);
        // The byte at 0x79 in the block is 2 here and 1 in sRegionMapBg_TilemapLZ; it must be
        // written before the run starts.
        stub.writeByte(base + 0x79, 2);
        stub.writeWord(this.sRegionMap(), base);
        var freeTempTileBuffers = FreeTempTileDataBuffersIfPossible();
        // When FreeTempTileDataBuffersIfPossible has an entry, the bytes from
        // ThumbCpu.makeSignature(0) are written over that function's address with 0x8000000 set;
        // with no entry nothing is written.
        if(freeTempTileBuffers != 0x0) {
            stub.writeBytes(freeTempTileBuffers | 0x8000000, ThumbCpu.makeSignature(0));
        }
        // LoadPalette is compared in the same 0x8000000 form as the bl target.
        var offset = LoadPalette() | 0x8000000;
        AtomicInteger match = new AtomicInteger(0);
        // r1 must equal 0x70 for a call to count; r0 at that point is stored after clearFlag.
        stub.start(LoadRegionMapGfx(), 500, false, (state, executor) -> {
            if(executor.getMnemonic().equals("bl")
                    && executor.getFirstValue() == offset
                    && state.readRegister(1) == 0x70) {
                match.set(RomAccessor.clearFlag(state.readRegister(0)));
                state.stop();
            }
        });
        return match.get();
    }
    /**
     * Same setup as sRegionMapBg_Pal but with byte 1 at 0x79 and without the patch, matching
     * decompressor calls whose r1 is 0x600E000.
     */
    public int sRegionMapBg_TilemapLZ() {
        var stub = this.accessor.getStub();
        stub.reset();
        var base = stub.getMemory().allocate(0x100);
        stub.writeByte(base + 0x79, 1);
        stub.writeWord(this.sRegionMap(), base);
        var offset = LZ77UnCompVram() | 0x8000000;
        AtomicInteger match = new AtomicInteger(0);
        stub.start(LoadRegionMapGfx(), 500, false, (state, executor) -> {
            if(executor.getMnemonic().equals("bl")
                    && executor.getFirstValue() == offset
                    && state.readRegister(1) == 0x600E000) {
                match.set(RomAccessor.clearFlag(state.readRegister(0)));
                state.stop();
            }
        });
        return match.get();
    }
    /**
     * Reads 0xB4 past LoadPokenavRegionMapGfx, 8 bytes before gRegionMapCityZoomTiles_Pal.
     */
    public int sRegionMapCityZoomTiles_Gfx() {
        return this.accessor.readIntPointer(LoadPokenavRegionMapGfx() + 0xB4);
    }
    /**
     * Reads 0x58 past CreateRegionMapPlayerIcon; the Pal reader is 4 bytes further on.
     */
    public int sRegionMapPlayerIcon_BrendanGfx() {
        return this.accessor.readIntPointer(CreateRegionMapPlayerIcon() + 0x58);
    }
    public int sRegionMapPlayerIcon_BrendanPal() {
        return this.accessor.readIntPointer(CreateRegionMapPlayerIcon() + 0x5C);
    }
    /**
     * Reads 0xE8 past CreateRegionMapPlayerIcon; the Pal reader is 4 bytes further on.
     */
    public int sRegionMapPlayerIcon_MayGfx() {
        return this.accessor.readIntPointer(CreateRegionMapPlayerIcon() + 0xE8);
    }
    public int sRegionMapPlayerIcon_MayPal() {
        return this.accessor.readIntPointer(CreateRegionMapPlayerIcon() + 0xEC);
    }
    /**
     * Reads 0x30 past GetSelectedMapSection; the Sevii readers use 0x38, 0x40 and 0x68.
     */
    public int sRegionMapSections_Kanto() {
        return this.accessor.readIntPointer(GetSelectedMapSection() + 0x30);
    }
    public int sRegionMapSections_Sevii123() {
        return this.accessor.readIntPointer(GetSelectedMapSection() + 0x38);
    }
    public int sRegionMapSections_Sevii45() {
        return this.accessor.readIntPointer(GetSelectedMapSection() + 0x40);
    }
    public int sRegionMapSections_Sevii67() {
        return this.accessor.readIntPointer(GetSelectedMapSection() + 0x68);
    }
    /**
     * Reads 0xF8 past LoadRegionMapGfx.
     */
    public int sRegionMap_Gfx() {
        return this.accessor.readIntPointer(LoadRegionMapGfx() + 0xF8);
    }
    /**
     * Reads 0x3C past GetMapSecIdAt.
     */
    public int sRegionMap_MapSectionLayout() {
        return this.accessor.readIntPointer(GetMapSecIdAt() + 0x3C);
    }
    /**
     * Reads 0xB4 past LoadRegionMapGfx.
     */
    public int sRegionMap_Pal() {
        return this.accessor.readIntPointer(LoadRegionMapGfx() + 0xB4);
    }
    /**
     * The three Sevii tilemaps read at 0x138, 0x150 and 0x16C past LoadRegionMapGfx.
     */
    public int sSevii123_Tilemap() {
        return this.accessor.readIntPointer(LoadRegionMapGfx() + 0x138);
    }
    public int sSevii45_Tilemap() {
        return this.accessor.readIntPointer(LoadRegionMapGfx() + 0x150);
    }
    public int sSevii67_Tilemap() {
        return this.accessor.readIntPointer(LoadRegionMapGfx() + 0x16C);
    }
    /**
     * Only the BPRE/BPGE group has sites.
     */
    public int sSlash_Gfx() {
        switch(this.version) {
            case BPRE: return this.accessor.readIntPointer(0x3BFBB4);
            case BPRE_REV1: return this.accessor.readIntPointer(0x3BFC24);
            case BPGE: return this.accessor.readIntPointer(0x3BF9F0);
            case BPGE_REV1: return this.accessor.readIntPointer(0x3BFA60);
            default: return 0x0;
        }
    }
    /**
     * Only AX versions have sites.
     */
    public int sSpecialFlyAreas() {
        switch(this.version) {
            case AXVE: case AXPE: return this.accessor.readIntPointer(0xFC54C);
            case AXVE_REV1: case AXVE_REV2: case AXPE_REV1: case AXPE_REV2: return this.accessor.readIntPointer(0xFC56C);
            default: return 0x0;
        }
    }
    /**
     * AXVE and AXPE differ by 4, each with its own revision group.
     */
    public int sStartMenuItems() {
        switch(this.version) {
            case BPEE: return this.accessor.readIntPointer(0x9F818);
            case BPRE: case BPGE: return this.accessor.readIntPointer(0x6EF9C);
            case BPRE_REV1: case BPGE_REV1: return this.accessor.readIntPointer(0x6EFB0);
            case AXVE: return this.accessor.readIntPointer(0x71160);
            case AXVE_REV1: case AXVE_REV2: return this.accessor.readIntPointer(0x71180);
            case AXPE: return this.accessor.readIntPointer(0x71164);
            case AXPE_REV1: case AXPE_REV2: return this.accessor.readIntPointer(0x71184);
            default: return 0x0;
        }
    }
    /**
     * Reads 0x150 past InitSwitchMapMenu.
     */
    public int sSwitchMapMenu_Gfx() {
        return this.accessor.readIntPointer(InitSwitchMapMenu() + 0x150);
    }
    public int sSwitchMap_KantoSevii123_Tilemap() {
        return this.accessor.readIntPointer(InitSwitchMapMenu() + 0xB4);
    }
    public int sSwitchMap_KantoSeviiAll2_Tilemap() {
        return this.accessor.readIntPointer(InitSwitchMapMenu() + 0xD4);
    }
    public int sSwitchMap_KantoSeviiAll_Tilemap() {
        return this.accessor.readIntPointer(InitSwitchMapMenu() + 0x14C);
    }
    /**
     * Only the BPRE/BPGE group has sites.
     */
    public int sTMHMLearnsets() {
        switch(this.version) {
            case BPRE: case BPGE: return this.accessor.readIntPointer(0x43C68);
            case BPRE_REV1: case BPGE_REV1: return this.accessor.readIntPointer(0x43C7C);
            default: return 0x0;
        }
    }
    /**
     * Only BPEE and the BPRE/BPGE group have sites.
     */
    public int sTMHMMoves() {
        switch(this.version) {
            case BPEE: return this.accessor.readIntPointer(0x1B6D10);
            case BPRE: return this.accessor.readIntPointer(0x125A8C);
            case BPRE_REV1: return this.accessor.readIntPointer(0x125B04);
            case BPGE: return this.accessor.readIntPointer(0x125A64);
            case BPGE_REV1: return this.accessor.readIntPointer(0x125ADC);
            default: return 0x0;
        }
    }
    /**
     * A rebuild version returns sizeComparator.getTextOnWindowsInfoNormal() before the table.
     */
    public int sTextOnWindowsInfo_Normal() {
        if(this.version.isReBuild()) {
            return this.sizeComparator.getTextOnWindowsInfoNormal();
        }
        switch(this.version) {
            case BPRE: return this.accessor.readIntPointer(0xD8814);
            case BPRE_REV1: return this.accessor.readIntPointer(0xD8828);
            case BPGE: return this.accessor.readIntPointer(0xD87E8);
            case BPGE_REV1: return this.accessor.readIntPointer(0xD87FC);
            default: return 0x0;
        }
    }
    /**
     * Only BPEE reads this site.
     */
    public int sTitleScreenCloudsGfx() {
        if(this.version == Constants.BPEE) {
            return this.accessor.readIntPointer(0xAA96C);
        }
        return 0x0;
    }
    /**
     * Only BPEE reads this site.
     */
    public int sTitleScreenLogoShineGfx() {
        if(this.version == Constants.BPEE) {
            return this.accessor.readIntPointer(0x54013C);
        }
        return 0x0;
    }
    public int sTitleScreenRayquazaGfx() {
        if(this.version == Constants.BPEE) {
            return this.accessor.readIntPointer(0xAA95C);
        }
        return 0x0;
    }
    public int sTitleScreenRayquazaTilemap() {
        if(this.version == Constants.BPEE) {
            return this.accessor.readIntPointer(0xAA964);
        }
        return 0x0;
    }
    /**
     * Literal addresses, not read through the accessor.
     */
    public int sWindowFrames() {
        switch(this.version) {
            case BPEE: return 0x51021C;
            case BPRE: return 0x471E8C;
            case BPRE_REV1: return 0x471EEC;
            case BPGE: return 0x471768;
            case BPGE_REV1: return 0x4717D8;
            default: return 0x0;
        }
    }
    /**
     * Fixed RAM addresses; all revisions of each group share one.
     */
    public int throughWallFlag() {
        switch(this.version) {
            case BPEE: return 0x20322D6;
            case BPRE: case BPRE_REV1: case BPGE: case BPGE_REV1: return 0x203F465;
            case AXVE: case AXVE_REV1: case AXVE_REV2: case AXPE: case AXPE_REV1: case AXPE_REV2: return 0x2024E6D;
            default: return 0x0;
        }
    }
    /**
     * umodsi3 is 0x78 past this value for every listed version (0x2E7B68 to 0x2E7BE0, 0x1E0E90 to
     * 0x1E0F08).
     */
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
    /**
     * Paired with udivsi3, 0x78 earlier for each version.
     */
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
    /**
     * Writes into the cache map held by sizeComparator; because one RomOffsets is shared by all
     * calls on this object, a stored value is visible to every later lookup that reads that cache.
     */
    public void setCache(String key, int value) {
        sizeComparator.cache.put(key, value);
    }
    /**
     * Only AX versions have entries; the revision group is 0x20 higher.
     */
    public int sub_80451A0() {
        switch(this.version) {
            case AXVE: case AXPE: return 0x451A0;
            case AXVE_REV1: case AXVE_REV2: case AXPE_REV1: case AXPE_REV2: return 0x451C0;
            default: return 0x0;
        }
    }
}
