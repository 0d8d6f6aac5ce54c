package com.bralerex.tools.utils.rom;

import app.settings.GameVersion;
import app.core.model.cache.io.SizeComparator;

/**
 * Provides in memory access to a collection of addresses such as function pointers.
 */
public class RomMapping {
    /**
     * Every lookup switches on or queries this value, so a null version makes each method throw a
     * NullPointerException.
     */
    public final GameVersion version;
    /**
     * Only read by RenderText, PrintMonDexNumAndName and SaveStatToString, and only when
     * version.isReBuild() is true. No other lookup depends on it.
     */
    public final SizeComparator offsets;

    /**
     * Each lookup returns the address for the current version, or 0 when that version has none.
     * Callers must treat 0 as "not available", not as a location. Addresses are not derived from
     * one another. Here the revision 1 shift is 0x14 for BPRE and BPGE (0x54A60 to 0x54A74) and
     * 0x20 for AXVE and AXPE (0x52E6C to 0x52E8C). In LoadTrainerPic it is 0x78 (0x1311f4 to
     * 0x13126c), so each entry has to be checked on its own.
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
     * AXVE and AXPE sit 4 bytes apart (0x655b8 and 0x655bc). Within each, REV1 and REV2 share one
     * address 0x20 higher, so REV2 needs no entry of its own.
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
     * Like the other Menu_ lookups, this one only has addresses for AXVE and AXPE builds, and
     * every other version returns 0. AXPE is 4 bytes past AXVE, and REV1 and REV2 share an address
     * 0x20 higher.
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
     * BPRE and BPGE have separate addresses here, while in NewGameInitData they share one. A case
     * grouping in one method says nothing about another.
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
     * Only the four BPRE and BPGE builds are listed here. Each has its own address, and the
     * revision 1 shift is 0x14.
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
     * All six AXVE and AXPE builds share one address here, including the unrevised ones. This
     * differs from most lookups, where the revisions are offset.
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

    public int NUM_PALS_IN_PRIMARY() {
        // Only the FireRed-project check decides this value, so revision and version never matter.
        // The count is 7 for that project and 6 for every other project, rebuilt ones included.
        return version.isFireRedProject() ? 7 : 6;
    }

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
     * hard-coded address or 0 instead of the one from offsets.
     */
    public int RenderText() {
        // Rebuilt projects supply their own address
        if (version.isReBuild()) return offsets.RenderText();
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

        // This switch has no default label. Unlisted versions leave the switch and reach this
        // return, so the result matches the 0 fallback used everywhere else.
        return 0;
    }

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
     * BPRE and BPGE differ here (0x842C8 against 0x8429C), while the AXVE and AXPE builds share
     * their addresses.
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
     * Addresses follow the same layout as PlayBGM: AXPE is 4 bytes past AXVE, and REV1 and REV2
     * share a value 0x20 higher.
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
     * The BPEE, BPRE and BPGE addresses are here, and the AXVE and AXPE ones come from
     * ScriptContext1_SetupScript. Adding a version to that method therefore also changes this one.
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
                // Versions not listed above fall back to ScriptContext1_SetupScript, which only
                // has addresses for the AXVE and AXPE builds. Every other version still ends up
                // with 0.
                return ScriptContext1_SetupScript();
        }
    }

    /**
     * Only the four BPRE and BPGE builds are listed, with a revision 1 shift of 0x78 (0x158ED0 to
     * 0x158F48).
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
     * As in PokemonUseItemEffects, one address covers every AXVE and AXPE build.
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

    public int MAPSEC_NONE() {
        // Keyed by project name rather than by version, so every revision of a project gets the
        // same value. Any project other than RUBY or FIRE_RED, including ones added later, gets
        // 0xd5.
        switch (version.getProjectName()) {
            case RUBY:
                return 0x58;
            case FIRE_RED:
                return 0xc5;
            default:
                return 0xd5;
        }
    }

    public int NUM_METATILES_IN_PRIMARY() {
        // Uses the same project check as NUM_PALS_IN_PRIMARY: 640 for the FireRed project and 512
        // otherwise. NUM_TILES_IN_PRIMARY returns the same pair, so changing one count does not
        // change the other.
        return version.isFireRedProject() ? 640 : 512;
    }

    /**
     * The cases match on GameVersion.ordinal(), not on named constants. Inserting, removing or
     * reordering constants in GameVersion therefore silently moves versions between these
     * branches. Ordinal 0 gets one address, ordinals 1 through 6 share another, and every later
     * ordinal gets 0.
     */
    public int RtcInitLocalTimeOffset() {
        // switches on the declaration order of the game versions
        int ordinal = version.ordinal();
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

    public int NUM_TILES_IN_PRIMARY() {
        // Kept separate from NUM_METATILES_IN_PRIMARY even though both give 640 or 512. Each can
        // change without affecting the other.
        return version.isFireRedProject() ? 640 : 512;
    }

    /**
     * Both SetMainCallback2 and ResetSpriteData use a single address for all AXVE and AXPE builds.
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
     * Only BPEE has an address, so every other version returns 0.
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
     * Only BPEE has an address, so every other version returns 0.
     */
    public int NewGameBirchSpeech_CreateLotadSprite() {
        switch (version) {
            case BPEE:
                return 0x318f4;
            default:
                return 0;
        }
    }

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
     * The address is 0x0 for any version not listed, including rebuilt projects, since there is no
     * rebuild check here.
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
     * Outside rebuilt projects only BPEE has an address. Moving the rebuild check below the switch
     * would make rebuilt projects return 0 or the BPEE address.
     */
    public int PrintMonDexNumAndName() {
        // Rebuilt projects supply their own address
        if (version.isReBuild()) return offsets.PrintMonDexNumAndName();
        switch (version) {
            case BPEE:
                return 0xBCE2C;
            default:
                return 0;
        }
    }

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
     * Same ordering rule as RenderText. Outside rebuilt projects only the four BPRE and BPGE
     * builds have addresses, and each one is distinct.
     */
    public int SaveStatToString() {
        // Rebuilt projects supply their own address
        if (version.isReBuild()) return offsets.SaveStatToString();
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
}
