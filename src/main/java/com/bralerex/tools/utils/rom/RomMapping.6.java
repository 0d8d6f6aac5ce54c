package com.bralerex.tools.utils.rom;

import java.util.concurrent.atomic.AtomicInteger;

import app.settings.GameVersion;
import app.disasm.thumb.ThumbCpu;
import app.core.engine.cache.io.RomAccessor;
import app.core.engine.cache.io.SizeComparator;

// Resolves ROM and RAM addresses of game data for each supported game version.
public class RomMapping {

    public final GameVersion version;
    public final RomAccessor romAccessor;
    public final SizeComparator sizeComparator;

    /**
     * Each lookup below returns 0 for versions that do not have the item. Callers must treat 0 as
     * absent, not as an address.
     */
    public int gApproachingTrainerId() {
        if (version.isEmeraldProject()) {
            return 0x02038BFC;
        }
        return 0;
    }

    /**
     * This is a fixed address returned as-is, not read from the ROM, and it applies only to the
     * six AXVE/AXPE versions.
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

    public int gBattleAnims_Moves() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                // The table address is read from a pointer stored at a per-version ROM offset.
                // Revisions of the same game use different offsets, so they cannot share a case.
                return romAccessor.readPointer(0xA3A44);
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x725D0);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x725E4);
            case AXVE:
                return romAccessor.readPointer(0x75734);
            case AXVE_REV1:
            case AXVE_REV2:
                return romAccessor.readPointer(0x75754);
            case AXPE:
                return romAccessor.readPointer(0x75738);
            case AXPE_REV1:
            case AXPE_REV2:
                return romAccessor.readPointer(0x75758);
        }
    }

    public int gBattleFrontierTrainers() {
        if (version.isEmeraldProject()) {
            return romAccessor.readPointer(0x165C78);
        }
        return 0;
    }

    public int gBattleMoves() {
        // Rebuild versions get the table from sizeComparator and skip the ROM pointer lookup
        // entirely.
        if (version.isReBuild()) {
            return sizeComparator.getBattleMoves();
        } else {
            return romAccessor.readPointer(gBattleMovesPtr());
        }
    }

    public int gBattleMovesPtr() {
        switch (version) {
            default:
                // Unlike the other lookups, an unlisted version falls back to 0x1CC instead of 0,
                // so gBattleMoves still reads a pointer for it.
                return 0x1CC;
            case BPEE:
                // Each version passes its own list of offsets to calcMultiPointer, and the lists
                // differ in length between versions.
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

    public int gBattleTowerTrainers() {
        switch (version) {
            default:
                return 0;
            case AXVE:
            case AXPE:
                return romAccessor.readPointer(0x134A14);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return romAccessor.readPointer(0x134A34);
        }
    }

    public int gBerries() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return romAccessor.readPointer(0x21CA4);
            case BPRE:
                return romAccessor.readPointer(0x9C77C);
            case BPRE_REV1:
                return romAccessor.readPointer(0x9C790);
            case BPGE:
                return romAccessor.readPointer(0x9C750);
            case BPGE_REV1:
                return romAccessor.readPointer(0x9C764);
            case AXVE:
            case AXPE:
                return romAccessor.readPointer(0x525D0);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return romAccessor.readPointer(0x525F0);
        }
    }

    public int gCastformFrontSpriteCoords() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return romAccessor.readPointer(0x39A00);
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x11F6C);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x11F80);
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return romAccessor.readPointer(0x1044C);
        }
    }

    public int gContestOpponents() {
        // This switch uses the enum's declaration order, not named constants. Reordering or
        // inserting GameVersion constants changes which offset each version reads.
        int ordinal = version.ordinal();
        switch (ordinal) {
            case 0:
                return romAccessor.readPointer(0xDABE4);
            case 1:
            case 4:
                return romAccessor.readPointer(0xAE470);
            case 2:
            case 3:
            case 5:
            case 6:
                return romAccessor.readPointer(0xAE490);
            default:
                return 0;
        }
    }

    public int gDecompressionBuffer() {
        // Rebuild versions take the buffer from sizeComparator; all others use the fixed RAM
        // address.
        if (version.isReBuild()) {
            return sizeComparator.getDecompressionBuffer();
        } else {
            return 0x0201C000;
        }
    }

    public int gDecorations() {
        // Rebuild versions bypass gDecorationsPtr; all others dereference the location it
        // computes.
        if (version.isReBuild()) {
            return sizeComparator.getDecorations();
        } else {
            return romAccessor.readPointer(gDecorationsPtr());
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
                // The BPRE/BPGE versions and their revisions all pass a single offset.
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

    public int gDefaultContestWinners() {
        // Like gContestOpponents, this relies on GameVersion ordinals 0 to 6; any other ordinal
        // returns 0.
        int ordinal = version.ordinal();
        switch (ordinal) {
            case 0:
                return romAccessor.readPointer(0xDF07C);
            case 1:
            case 4:
                return romAccessor.readPointer(0xB2D4C);
            case 2:
            case 3:
            case 5:
            case 6:
                return romAccessor.readPointer(0xB2D6C);
            default:
                return 0;
        }
    }

    public int gEggMoves() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return romAccessor.readPointer(0x703F0);
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x45C50);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x45C64);
            case AXVE:
            case AXPE:
                return romAccessor.readPointer(0x41B44);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return romAccessor.readPointer(0x41B64);
        }
    }

    public int gEnemyMonElevation() {
        switch (version) {
            default:
                return 0;
            case BPEE:
            // BPES, BPRF and BPRS get their own offsets only in this lookup; the other lookups
            // shown return 0 for them.
            case BPES:
                return romAccessor.readPointer(0x5EE44);
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x356F8);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x3570C);
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return romAccessor.readPointer(0x32974);
            case BPRF:
                return romAccessor.readPointer(0x355D0);
            case BPRS:
                return romAccessor.readPointer(0x355E4);
        }
    }

    public int gExperienceTables() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return romAccessor.readPointer(0x592C4);
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x2FFB8);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x2FFCC);
            case AXVE:
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE:
            case AXPE_REV1:
            case AXPE_REV2:
                return romAccessor.readPointer(0x2DA30);
        }
    }

    public int gFacilityClassToPicIndex() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                return romAccessor.readPointer(0x668B8);
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x3C890);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x3C8A4);
        }
    }

    public int gFallarborBattleTentTrainers() {
        if (version.isEmeraldProject()) {
            return romAccessor.readPointer(0x165DDC);
        } else {
            return 0;
        }
    }

    public int gFieldItemUseCallback() {
        // This RAM address is returned only for the Ruby project; every other version gets 0.
        if (version.isRubyProject()) {
            return 0x03005D00;
        } else {
            return 0;
        }
    }

    public int gFont3LatinGlyphs() {
        switch (version) {
            default:
                return 0;
            case AXVE:
            case AXPE:
                return romAccessor.readPointer(0x95984);
            case AXVE_REV1:
            case AXVE_REV2:
            case AXPE_REV1:
            case AXPE_REV2:
                return romAccessor.readPointer(0x959A4);
        }
    }

    public int gFontDefaultPalette() {
        if (version.isRubyProject()) {
            return romAccessor.readPointer(0x2A30);
        } else {
            return 0;
        }
    }

    public int gFontNormalLatinGlyphWidths() {
        // The widths pointer is read 8 bytes past the glyphs pointer, both relative to
        // DecompressGlyph_Normal(). For example, a result of 0x1000 reads the glyphs pointer at
        // 0x107C and the widths pointer at 0x1084.
        return romAccessor.readPointer(DecompressGlyph_Normal() + 0x84);
    }

    public int gFontNormalLatinGlyphs() {
        return romAccessor.readPointer(DecompressGlyph_Normal() + 0x7C);
    }

    public int gFrontierPassCursor_Pal() {
        switch (version) {
            default:
                return 0;
            case BPEE:
                // This value is returned directly instead of being read through readPointer, so it
                // is not adjusted by the ROM contents.
                return 0x00DC1674;
        }
    }

    public int gGraphics_TitleScreen_BackgroundPals() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                // Across the title screen lookups, each REV1 offset is 0x14 above its non-REV
                // counterpart. For example, 0x78AAC becomes 0x78AC0 and 0x78AA8 becomes 0x78ABC.
                return romAccessor.readPointer(0x78AAC);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x78AC0);
        }
    }

    // Runs the title screen init code on the CPU and captures the two palette addresses
    // it loads into r5 and r0.
    public int[] gGraphics_TitleScreen_BackgroundPals_2() {
        // Everything is located relative to CB2_InitTitleScreen(): the first run starts 0x12C
        // bytes past it, and the second starts 0x28 bytes after that.
        final int CB2_InitTitleScreen = CB2_InitTitleScreen();
        final int addr = CB2_InitTitleScreen + 0x12C;
        // The lambdas cannot assign local variables, so their results go through AtomicIntegers;
        // one counter, curZ, serves both runs.
        final AtomicInteger zero = new AtomicInteger();
        final AtomicInteger one = new AtomicInteger();
        final AtomicInteger curZ = new AtomicInteger(0);
        ThumbCpu cpu = romAccessor.isPcInRange();
        // r5 is read on the second callback rather than the first, and finish() stops the run once
        // it has been captured.
        cpu.runTask(addr, 2, (c, args) -> {
            if (curZ.addAndGet(1) == 2) {
                zero.set(c.getInt(5));
                c.finish();
            }
        });

        // The counter must be reset here, because the second run stops on its fourth callback
        // counted from zero; without the reset it would stop at the wrong point.
        curZ.set(0);
        // This is a new CPU, so r5 from the first run is not present here and is set by hand
        // before the second block runs.
        cpu = romAccessor.isPcInRange();
        cpu.setRegister(5, zero.get());
        cpu.scheduleTask(addr + 0x28, 4, false, (c, args) -> {
            if (curZ.addAndGet(1) == 4) {
                one.set(c.getInt(0));
                c.finish();
            }
        });

        // Both captured register values are converted with RomAccessor.toPointer before they are
        // returned; index 0 holds r5 from the first run and index 1 holds r0 from the second.
        return new int[] { RomAccessor.toPointer(zero.get()), RomAccessor.toPointer(one.get()) };
    }

    public int gGraphics_TitleScreen_BoxArtMonMap() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x78AA8);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x78ABC);
        }
    }

    public int gGraphics_TitleScreen_BoxArtMonPals() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x78AA0);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x78AB4);
        }
    }

    public int gGraphics_TitleScreen_BoxArtMonTiles() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x78AA4);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x78AB8);
        }
    }

    public int gGraphics_TitleScreen_CopyrightPressStartMap() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x78AB4);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x78AC8);
        }
    }

    public int gGraphics_TitleScreen_CopyrightPressStartTiles() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x78AB0);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x78AC4);
        }
    }

    public int gGraphics_TitleScreen_GameTitleLogoMap() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x78A9C);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x78AB0);
        }
    }

    public int gGraphics_TitleScreen_GameTitleLogoPals() {
        switch (version) {
            default:
                return 0;
            case BPRE:
            case BPGE:
                return romAccessor.readPointer(0x78A94);
            case BPRE_REV1:
            case BPGE_REV1:
                return romAccessor.readPointer(0x78AA8);
        }
    }

}
