package com.bralerex.tools.utils.rom;

import app.settings.GameVersion;
import app.cache.io.RomOffsets;

/**
 * Maps the selected game version to one fixed integer per named entry. Every lookup returns 0 for
 * a version it has no case for, and none of them throws for such a version. The switch-based
 * lookups do throw NullPointerException if gameVersion is null.
 */
public class RomMapping {
    /**
     * Every lookup reads this. The result depends only on this value, except in the three lookups
     * that first test isReBuild.
     */
    public final GameVersion gameVersion;
    /**
     * Read only by CreateInterfaceSprites, DecompressGlyphTile and DecompressGlyph_Normal, and
     * only when the version is a rebuild.
     */
    public final RomOffsets romOffsets;

    /**
     * This has no per-version table. Rebuild versions take their value from romOffsets,
     * Emerald-project versions share one constant, and everything else gets 0.
     */
    public int CreateInterfaceSprites() {
        // This is tested before the Emerald check, so when both hold, the romOffsets value wins.
        if(gameVersion.isReBuild())
            return romOffsets.getInterfaceSpritesRebuild();

        if(gameVersion.isEmeraldProject())
            return 0xBDB7C;

        return 0;
    }
    /**
     * BPRE and BPGE share one value, and their REV1 releases share another that is 0x14 higher
     * (0x3DA54 versus 0x3DA68). All six AXVE and AXPE releases share a single value.
     */
    public int CreateMon() {
        switch (gameVersion) {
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
     * Unlike CreateMon, BPRE and BPGE have separate values here. AXVE and AXPE pair up instead:
     * the first releases share one value, and REV1/REV2 share another.
     */
    public int CreateMonIcon() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE lines have values; BPEE and every AXVE or AXPE release get 0.
     */
    public int CreateNidoranFSprite() {
        switch (gameVersion) {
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
     * This covers the same versions as CreateNidoranFSprite, and all others get 0.
     */
    public int CreatePikachuOrPlatformSprites() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE releases have values.
     */
    public int CreatePlayerIcon() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE releases have values.
     */
    public int CreatePlayerIconSprite() {
        switch (gameVersion) {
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
     * Only BPEE has a value; every other version gets 0.
     */
    public int CreateRegionMapPlayerIcon() {
        switch (gameVersion) {
            case BPEE:
                return 0x124288;
            default:
                return 0;
        }
    }

    /**
     * Only the BPRE and BPGE releases have values.
     */
    public int CreateSlashSprite() {
        switch (gameVersion) {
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
     * This follows the CreateMon grouping: BPRE/BPGE pair by revision, and all AXVE/AXPE releases
     * share one value.
     */
    public int CreateSprite() {
        switch (gameVersion) {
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
     * Here AXVE and AXPE differ by 4 in both the first release (0x7AA88 versus 0x7AA8C) and
     * REV1/REV2 (0x7AAA8 versus 0x7AAAC), and REV1 and REV2 share a value within each line.
     */
    public int CreateTask() {
        switch (gameVersion) {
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
     * BPEE, BPRE and BPGE only; AXVE and AXPE releases get 0.
     */
    public int DeactivateAllTextPrinters() {
        switch (gameVersion) {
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
     * BPEE plus each BPRE and BPGE release, each with a separate value.
     */
    public int DecompressAndCopyTileDataToVram() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE releases have values.
     */
    public int DecompressAndRenderGlyph() {
        switch (gameVersion) {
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
     * The rebuild test runs before the switch, so a rebuild version never reaches the table below,
     * even if it also matches one of its cases.
     */
    public int DecompressGlyphTile() {
        if(gameVersion.isReBuild())
            return romOffsets.getGlyphTileRebuild();

        switch (gameVersion) {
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
     * As in DecompressGlyphTile, the rebuild test takes precedence over the table.
     */
    public int DecompressGlyph_Normal() {
        if(gameVersion.isReBuild())
            return romOffsets.getGlyphNormalRebuild();

        switch (gameVersion) {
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
     * BPEE, BPRE and BPGE only, with BPRE and BPGE paired by revision.
     */
    public int DecompressPicFromTable() {
        switch (gameVersion) {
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

    /**
     * This depends on the enum's constant order, not on its names. Reordering GameVersion, or
     * inserting a constant, silently changes which version gets which value. Ordinal 0 has its own
     * value, ordinals 1 to 6 share one, and any later ordinal gets 0.
     */
    public int DecompressPicFromTable_2() {
        // selects by the version's declaration order
        int i = gameVersion.ordinal();
        switch (i) {
            case 0:
                return 0x34A08;
            default:
                // Reached only when the ordinal is not 0, so this inner list starts at 1.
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
     * This uses the same grouping as CreateMon and EncryptBoxMon.
     */
    public int DecryptBoxMon() {
        switch (gameVersion) {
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
     * This uses the same grouping as CreateTask, with AXVE and AXPE again 4 apart.
     */
    public int DestroyTask() {
        switch (gameVersion) {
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
     * BPEE plus each BPRE and BPGE release; AXVE and AXPE get 0.
     */
    public int DisplayPartyPokemonHP() {
        switch (gameVersion) {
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
     * This covers the same versions as DisplayPartyPokemonHP.
     */
    public int DisplayPartyPokemonMaxHP() {
        switch (gameVersion) {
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
     * Only AXVE and AXPE releases have values; BPEE, BPRE and BPGE get 0.
     */
    public int DoRareCandyItemEffect() {
        switch (gameVersion) {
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
     * Every listed version has a value here. AXVE and AXPE share by revision, not by line.
     */
    public int DoWarp() {
        switch (gameVersion) {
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
     * BPEE plus each BPRE and BPGE release.
     */
    public int DrawLevelUpWindowPg2() {
        switch (gameVersion) {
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
     * BPEE plus each BPRE and BPGE release.
     */
    public int DrawStdFrameWithCustomTileAndPalette() {
        switch (gameVersion) {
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
     * This uses the same grouping as CreateTask.
     */
    public int EnableNationalPokedex() {
        switch (gameVersion) {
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
     * This uses the same grouping as CreateMon and DecryptBoxMon.
     */
    public int EncryptBoxMon() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE releases have values.
     */
    public int EventScript_AccessBillsPC() {
        switch (gameVersion) {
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

    /**
     * Also order-dependent, like DecompressPicFromTable_2. Ordinals 0, 1 and 4 each have their own
     * value, 2 and 3 share one, 5 and 6 share one, and anything above 6 gets 0.
     */
    public int EventScript_AccessLanettesPC() {
        // selects by the version's declaration order
        int i = gameVersion.ordinal();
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
     * Every listed version has a separate value, except that REV1 and REV2 share within AXVE and
     * within AXPE.
     */
    public int EventScript_AccessPlayersPC() {
        switch (gameVersion) {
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
     * This uses the same grouping as EventScript_AccessPlayersPC.
     */
    public int EventScript_AccessPokemonStorage() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE releases have values.
     */
    public int EventScript_AccessProfOaksPC() {
        switch (gameVersion) {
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

    /**
     * This uses the same grouping as EventScript_AccessPlayersPC.
     */
    public int EventScript_AccessSomeonesPC() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE releases have values.
     */
    public int EventScript_ExitOaksPC() {
        switch (gameVersion) {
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
     * This uses the same grouping as EventScript_AccessPlayersPC.
     */
    public int EventScript_PC() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE releases have values.
     */
    public int EventScript_PCDisabled() {
        switch (gameVersion) {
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
     * This uses the same grouping as EventScript_AccessPlayersPC.
     */
    public int EventScript_PCMainMenu() {
        switch (gameVersion) {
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
     * Only the BPRE and BPGE releases have values.
     */
    public int EventScript_ReleaseEnd() {
        switch (gameVersion) {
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
     * AXVE and AXPE share by revision, as in DoWarp.
     */
    public int ExpandBattleTextBuffPlaceholders() {
        switch (gameVersion) {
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
     * This is keyed on the project name rather than the exact version, so every release of a
     * project gets the same value. Projects other than FIRE_RED and RUBY get 1. A null project
     * name throws NullPointerException when switched on.
     */
    public int FONT_NORMAL() {
        switch (gameVersion.getProjectName()) {
            case FIRE_RED:
                return 2;
            case RUBY:
                return 3;

            default:
                return 1;
        }
    }

    /**
     * Only Ruby projects get 4; every other project gets 0.
     */
    public int FONT_SMALL() {
        if(gameVersion.isRubyProject())
            return 4;

        return 0;
    }

    /**
     * BPEE, BPRE and BPGE only, with BPRE and BPGE paired by revision.
     */
    public int FillWindowPixelBuffer() {
        switch (gameVersion) {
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
     * This covers the same versions as FillWindowPixelBuffer.
     */
    public int FillWindowPixelRect() {
        switch (gameVersion) {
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
     * This uses the same grouping as CreateTask.
     */
    public int FlagGet() {
        switch (gameVersion) {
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
     * BPEE, BPRE and BPGE only; AXVE and AXPE get 0.
     */
    public int Free() {
        switch (gameVersion) {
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
     * This uses the same grouping as CreateSprite.
     */
    public int FreeAllSpritePalettes() {
        switch (gameVersion) {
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
     * BPEE, BPRE and BPGE only.
     */
    public int FreeAllWindowBuffers() {
        switch (gameVersion) {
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
     * BPEE plus each BPRE and BPGE release.
     */
    public int FreeTempTileDataBuffersIfPossible() {
        switch (gameVersion) {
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
     * This uses the same grouping as CreateMon.
     */
    public int GetAbilityBySpecies() {
        switch (gameVersion) {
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
}
