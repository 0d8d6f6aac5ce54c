package com.bralerex.tools.utils.rom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import LordaLia.LordaLia.BlockHeader.BlockHeader.BlockHeader.tiles.TileSet;
import LordaLia.Common.BlockHeader.Journal.GameVersion;
import LordaLia.Common.BlockHeader.FileUtils.ByteSource.RomAccessor;
import LordaLia.Common.BlockHeader.FileUtils.ByteSource.SizeComparator;

/**
 * Holds one fixed address per GameVersion for each lookup method. Every lookup returns 0 for
 * versions it does not list, so 0 means no entry. A null version makes the lookups throw
 * NullPointerException, because switching on a null enum or calling a method on it does.
 */
public class RomMapping {

    // Picks the address whose pointer target is shared by most of the given addresses.
    private int calcMultiPointer(int... addresses) {

        // Addresses that are zero or negative are skipped, and so are pointers read as zero or
        // negative. When several addresses share a target, the first one in argument order is
        // kept. Example: addresses A, B, C reading targets P, Q, P give the list [P, Q, P] and the
        // map {P→A, Q→B}, so A is returned.
        Map<Integer, Integer> pointerToAddr = new HashMap<>();
        List<Integer> pointerList = new ArrayList<>();

        for (int addr : addresses) {
            if (addr > 0) {
                int pointer = accessor.readPointer(addr);
                if (pointer > 0) {
                    pointerList.add(pointer);
                    if (!pointerToAddr.containsKey(pointer)) {
                        pointerToAddr.put(pointer, addr);
                    }
                }
            }
        }

        Integer mostFrequentPointer = TileSet.mostFrequent(pointerList);
        if (mostFrequentPointer == null) {
            // Falls back to the first argument even if the loop skipped it for being zero or
            // negative. Calling with no arguments throws ArrayIndexOutOfBoundsException here.
            return addresses[0];
        }

        Integer result = pointerToAddr.get(mostFrequentPointer);
        return result == null ? addresses[0] : result;
    }

    // Same as calcMultiPointer, but follows each pointer twice.
    private int calcMultiPointer2(int... addresses) {

        Map<Integer, Integer> pointerToAddr = new HashMap<>();
        List<Integer> pointerList = new ArrayList<>();

        for (int addr : addresses) {
            if (addr > 0) {
                int pointer = accessor.readPointer(addr);
                if (pointer > 0) {
                    // The intermediate pointer has to be positive before it is followed again.
                    // Otherwise the address is dropped from the vote.
                    pointer = accessor.readPointer(pointer);
                    if (pointer > 0) {
                        pointerList.add(pointer);
                        if (!pointerToAddr.containsKey(pointer)) {
                            // The key is the second-level target, but the value stays the original
                            // address. The method therefore returns one of its arguments, never a
                            // pointer.
                            pointerToAddr.put(pointer, addr);
                        }
                    }
                }
            }
        }

        Integer mostFrequentPointer = TileSet.mostFrequent(pointerList);
        if (mostFrequentPointer == null) {
            return addresses[0];
        }

        Integer result = pointerToAddr.get(mostFrequentPointer);
        return result == null ? addresses[0] : result;
    }


    public final RomAccessor accessor;
    public final GameVersion version;
    public final SizeComparator sizeComparator;

    public RomMapping(RomAccessor accessor, GameVersion version) {
        this.accessor = accessor;
        this.version = version;
        // The comparator reads through the same accessor and version as this mapping. It supplies
        // the offsets for rebuilt ROMs.
        this.sizeComparator = new SizeComparator(accessor, version);
    }


    public int AddBagItem() {
        switch (version) {
            case BPEE:
                return 0x000D6928;
            case BPRE:
                return 0x0009A084;
            // The REV1 entry is 0x14 above the base build: 0x0009A084 + 0x14 = 0x0009A098. BPGE
            // and BPGE_REV1 differ by the same amount.
            case BPRE_REV1:
                return 0x0009A098;
            case BPGE:
                return 0x0009A058;
            case BPGE_REV1:
                return 0x0009A06C;
            case AXVE:
            case AXPE:
                // Base AXVE and AXPE share one address here, and all their revisions share another
                // 0x20 higher.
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

    public int AddNewGameBirchObject() {
        // Only BPEE has an entry, so every other version gets 0.
        switch (version) {
            case BPEE:
                return 0x000B5F44;
            default:
                return 0;
        }
    }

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

    public int AddTextPrinterParameterized3() {
        switch (version) {
            // BPEE is listed here, but ApplyDaycareExperience, Cmd_getexp and CheckTrainer list
            // only the BPRE and BPGE builds, so BPEE gets 0 from them.
            case BPEE:
                return 0x00199E64;
            case BPRE:
                return 0x0012E51C;
            // REV1 sits 0x78 above the base build here (0x0012E51C to 0x0012E594), not 0x14 as in
            // most entries. The offset between builds is not the same across lookups.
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

    public int AddTextPrinterParameterized4() {
        // Checked before the switch, so a rebuilt ROM gets the offset measured by sizeComparator
        // instead of a fixed table entry, whatever constant its version has.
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
                // AXVE and AXPE split here, with AXPE 4 above AXVE (0x00073BF4 vs 0x00073BF8).
                // Each revision is 0x20 above its base, and REV1 and REV2 share a value.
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

    public int BufferLeftColumnStats() {
        switch (version) {
            case BPEE:
                return 0x001C3710;
            default:
                return 0;
        }
    }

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
                // Versions not listed above take the PlayMapMusic variant's address instead of 0.
                // They end up with 0 only if that method has no entry for them either.
                return CB2_ReturnToFieldContinueScriptPlayMapMusic();
        }
    }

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

    public int CB_ExitFlyMap() {
        // Switches on the declaration position of GameVersion rather than on named constants.
        // Reordering or inserting constants in that enum changes which address each version gets
        // here, and any position above 6 gets 0.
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

    public int ChangeBgX() {
        switch (version) {
            case BPEE:
                return 0x00001D04;
            // BPRE and BPGE share one address here, and their REV1 builds share another 0x14
            // higher.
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

    public int ChooseStarter() {
        // Ordinal-based like CB_ExitFlyMap, so it depends on the same enum order. Positions 1 and
        // 4 share one address, and positions 2, 3, 5 and 6 share another 0x20 higher.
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

    public int CopyGlyphToWindow() {
        // As in AddTextPrinterParameterized4, a rebuilt ROM bypasses the table. Here the value
        // comes from baseOffset() instead of textPrinterOffset().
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
        // Decided by isRubyProject rather than by the enum constant. Every version that reports
        // true gets the same single address.
        if (version.isRubyProject()) {
            return 0x0000B25C;
        }
        return 0;
    }

    public int CreateBirchSprite() {
        switch (version) {
            // Only the AXVE and AXPE builds have entries, so the B-prefixed versions get 0.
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

    public int CreateFlyDestIcons() {
        // Ordinal-based, with the same grouping of positions as CB_ExitFlyMap and ChooseStarter.
        // The second group is 0x20 above the first: 0x000FC374 + 0x20 = 0x000FC394.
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

}
