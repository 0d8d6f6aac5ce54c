package com.bralerex.tools.utils.rom;

import java.util.concurrent.atomic.AtomicInteger;
import app.settings.GameVersion;
import app.disasm.thumb.ThumbCpu;
import app.cache.io.RomReader;

/**
 * Maps named tables, texts and routines to their locations for one GameVersion. Every lookup
 * returns 0 when the version has no entry, so callers must check for 0 before using the result. A
 * null version makes each switch throw NullPointerException.
 */
public class RomMapping {

    public final RomReader rom;
    public final GameVersion version;

    /**
     * Unlike most lookups here, these values are returned as they are and are not passed through
     * rom.toAddress.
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

    public int gTextWindowPalettes() {
        switch (version) {
            case BPRE -> {
                return rom.toAddress(0x150450);
            }
            case BPRE_REV1 -> {
                return rom.toAddress(0x1504C8);
            }
            case BPGE -> {
                return rom.toAddress(0x15042C);
            }
            case BPGE_REV1 -> {
                return rom.toAddress(0x1504A4);
            }
        }
        // Reached by every version not listed above, since this switch has no default branch.
        return 0;
    }

    /**
     * Text seen when accessing the Player's PC.
     */
    public int gText_AccessedPlayersPC() {
        // Derived from the script's own location: the text is found 5 bytes past the start of
        // EventScript_AccessPlayersPC. It therefore moves with that script for every version it
        // supports.
        return rom.toAddress(EventScript_AccessPlayersPC() + 5);
    }

    public int gText_EggNickname() {
        switch (version) {
            case BPEE -> {
                return rom.toAddress(0x6A8B8);
            }
            case BPRE, BPGE -> {
                return rom.toAddress(0x3FF88);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return rom.toAddress(0x3FF9C);
            }
            case AXVE, AXPE -> {
                return rom.toAddress(0x126654);
            }
            case AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return rom.toAddress(0x126674);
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
        // rom.toAddress.
        return rom.toAddress(EventScript_AccessPokemonStorage() + 0x17);
    }

    /**
     * Text seen when booting up the Player's PC.
     */
    public int gText_WhichPCShouldBeAccessed() {
        // Found 1 byte past the start of EventScript_PCMainMenu.
        return rom.toAddress(EventScript_PCMainMenu() + 1);
    }

    /**
     * Used on Title Screen
     */
    public int gTitleScreenBgPalettes() {
        // Applies to any version that isEmeraldProject accepts, not only BPEE. The value is
        // returned as it is, without rom.toAddress.
        if (version.isEmeraldProject()) {
            return 0xDDE258;
        }
        return 0;
    }

    /**
     * Used on Title Screen
     */
    public int gTitleScreenCloudsTilemap() {
        if (version == GameVersion.BPEE) {
            return rom.toAddress(0xAA974);
        }
        return 0;
    }

    /**
     * Used on Title Screen
     */
    public int gTitleScreenEmeraldVersionGfx() {
        if (version == GameVersion.BPEE) {
            return rom.toAddress(0x540048);
        }
        return 0;
    }

    /**
     * Used on Title Screen
     */
    public int gTitleScreenEmeraldVersionPal() {
        if (version == GameVersion.BPEE) {
            return rom.toAddress(0xAA98C);
        }
        return 0;
    }

    /**
     * Used to get the colours for Pokemon Logo's Shine Palette
     */
    public int gTitleScreenLogoShinePalette() {
        switch (version) {
            case AXVE -> {
                return rom.toAddress(0x393F9C);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return rom.toAddress(0x393FB4);
            }
            case AXPE -> {
                return rom.toAddress(0x393DE4);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return rom.toAddress(0x393DFC);
            }
        }
        return 0;
    }

    public int gTitleScreenPressStart_Gfx() {
        switch (version) {
            case AXVE -> {
                return rom.toAddress(0x393F8C);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return rom.toAddress(0x393FA4);
            }
            case AXPE -> {
                return rom.toAddress(0x393DD4);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return rom.toAddress(0x393DEC);
            }
        }
        return 0;
    }

    public int gTitleScreenPressStartPal() {
        if (version == GameVersion.BPEE) {
            return rom.toAddress(0x540100);
        }
        return 0;
    }

    public int gTitleScreenPokemonLogoGfx() {
        if (version == GameVersion.BPEE) {
            return rom.toAddress(0xAA94C);
        }
        return 0;
    }

    public int gTitleScreen_BlankSprite_Tiles() {
        switch (version) {
            case BPRE -> {
                return rom.toAddress(0x3BFBAC);
            }
            case BPRE_REV1 -> {
                return rom.toAddress(0x3BFC1C);
            }
            case BPGE -> {
                return rom.toAddress(0x3BF9E8);
            }
            case BPGE_REV1 -> {
                return rom.toAddress(0x3BFA58);
            }
        }
        return 0;
    }

    public int gTitleScreen_Slash_Pal() {
        switch (version) {
            case BPRE -> {
                return rom.toAddress(0x3BFBC4);
            }
            case BPRE_REV1 -> {
                return rom.toAddress(0x3BFC34);
            }
            case BPGE -> {
                return rom.toAddress(0x3BFA00);
            }
            case BPGE_REV1 -> {
                return rom.toAddress(0x3BFA70);
            }
        }
        return 0;
    }

    /**
     * Trainer Back Pic Table
     */
    public int gTrainerBackPicTable() {
        switch (version) {
            case BPEE -> {
                return rom.toAddress(0x5DFD4);
            }
            case BPRE -> {
                return rom.toAddress(0x10BC58);
            }
            case BPRE_REV1 -> {
                return rom.toAddress(0x10BCD0);
            }
            case BPGE -> {
                return rom.toAddress(0x10BC30);
            }
            case BPGE_REV1 -> {
                return rom.toAddress(0x10BCA8);
            }
            case AXVE, AXPE, AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return rom.toAddress(0x31B60);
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
        switch (version) {
            case BPEE -> {
                return rom.toAddress(0x183B4);
            }
            case BPRE -> {
                return rom.toAddress(0xD80A0);
            }
            case BPRE_REV1 -> {
                return rom.toAddress(0xD80B4);
            }
            case BPGE -> {
                return rom.toAddress(0xD8074);
            }
            case BPGE_REV1 -> {
                return rom.toAddress(0xD8088);
            }
            case AXVE, AXPE -> {
                return rom.toAddress(0xF7088);
            }
            case AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return rom.toAddress(0xF70A8);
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
        switch (version) {
            case BPEE -> {
                return rom.toAddress(0x5B784);
            }
            case BPRE, BPGE -> {
                return rom.toAddress(0x3474C);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return rom.toAddress(0x34760);
            }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> {
                return rom.toAddress(0x31AF0);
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
        switch (version) {
            case BPEE -> {
                return rom.toAddress(0x5DF78);
            }
            case BPRE, BPGE -> {
                return rom.toAddress(0x3473C);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return rom.toAddress(0x34750);
            }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> {
                return rom.toAddress(0x31ADC);
            }
            default -> {
                return 0;
            }
        }
    }

    public int gTrainerMoney() {
        // Gated on isRubyProject, so it covers every version that predicate accepts.
        if (version.isRubyProject()) {
            return rom.toAddress(0x24120);
        }
        return 0;
    }

    public int gTrainerMoneyTable() {
        switch (version) {
            case BPEE -> {
                return rom.toAddress(0x4E6A8);
            }
            case BPRE, BPGE -> {
                return rom.toAddress(0x259CC);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return rom.toAddress(0x259E0);
            }
        }
        return 0;
    }

    public int gTrainerTowerFloors() {
        switch (version) {
            case BPRE -> {
                return rom.toAddress(0x15DD24);
            }
            case BPRE_REV1 -> {
                return rom.toAddress(0x15DD9C);
            }
            case BPGE -> {
                return rom.toAddress(0x15DD00);
            }
            case BPGE_REV1 -> {
                return rom.toAddress(0x15DD78);
            }
        }
        return 0;
    }

    /**
     * The trainers table
     */
    public int gTrainers() {
        switch (version) {
            case BPEE -> {
                return rom.toAddress(0x3587C);
            }
            case BPRE, BPGE -> {
                return rom.toAddress(0xFC00);
            }
            case BPRE_REV1, BPGE_REV1 -> {
                return rom.toAddress(0xFC14);
            }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> {
                return rom.toAddress(0xD890);
            }
            default -> {
                return 0;
            }
        }
    }

    public int gTypeNames() {
        // Converts the value from gTypeNamesPtr; that method's 0 for unlisted versions is passed
        // on to rom.toAddress unchecked.
        return rom.toAddress(gTypeNamesPtr());
    }

    /**
     * A Pointer To a Pointer
     *
     * Related Functions: gTypeNames
     */
    public int gTypeNamesPtr() {
        // Each branch gives calcMultiPointer the offsets for one version. The AXVE and AXPE
        // branches pass four offsets and the others pass five, so the lists are not
        // interchangeable between families.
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

    public int gUnknown_08E9D8CC() {
        switch (version) {
            case AXVE -> {
                return rom.toAddress(0x7C270);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return rom.toAddress(0x7C290);
            }
            case AXPE -> {
                return rom.toAddress(0x7C274);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return rom.toAddress(0x7C294);
            }
        }
        return 0;
    }

    public int gUnknown_08E9F624() {
        switch (version) {
            case AXVE -> {
                return rom.toAddress(0x7C27C);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return rom.toAddress(0x7C29C);
            }
            case AXPE -> {
                return rom.toAddress(0x7C280);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return rom.toAddress(0x7C2A0);
            }
        }
        return 0;
    }

    /**
     * Steps through CB2_InitTitleScreen on the CPU to capture two addresses it loads,
     * returned as offsets.
     */
    public int[] gUnknown_08E9F624_2() {
        // Both listeners are anchored on CB2_InitTitleScreen. The second one sits at offset + 94,
        // which is 0x106 + 94 = 0x164 past the routine's start.
        int offset = CB2_InitTitleScreen() + 0x106;

        // AtomicInteger holders let the lambdas below update state, because Java lambdas can only
        // capture effectively final locals.
        AtomicInteger i = new AtomicInteger();

        AtomicInteger pal = new AtomicInteger();

        AtomicInteger gfx = new AtomicInteger();

        rom.isPcInRange().addTaskListener(offset, 2, (context, event) -> {
            // Acts only on the second callback, then stops the run with context.finish(). pal
            // takes data slot 4 at that moment.
            if (i.addAndGet(1) == 2) {
                pal.set(context.getData(4));
                context.finish();
            }
        });

        // Resets the hit counter so the second listener also counts its callbacks from zero.
        i.set(0);

        ThumbCpu stub = rom.isPcInRange();
        // Seeds data slot 4 with whatever the first listener stored. If that listener never
        // reached its second hit, this is 0. Both setData calls must come before the listener run
        // so the CPU starts from these values.
        stub.setData(4, pal.get());
        stub.setData(5, 0x1c0);
        // Also acts on the second callback only, taking data slot 0 as gfx before finishing.
        stub.addTaskListenerWithFlag(offset + 94, 2, false, (context, event) -> {
            if (i.addAndGet(1) == 2) {
                gfx.set(context.getData(0));
                context.finish();
            }
        });


        // Both captured values are converted with RomReader.toOffset, so callers receive offsets
        // rather than addresses. A value that was never captured stays 0.
        return new int[]{
                RomReader.toOffset(pal.get()),
                RomReader.toOffset(gfx.get())
        };
    }

    /**
     * The trainers of the Verdanturf Battle Tent.
     */
    public int gVerdanturfBattleTentTrainers() {
        if (version.isEmeraldProject()) {
            return rom.toAddress(0x165DBC);
        }
        return 0;
    }

    public int gVersionTiles() {
        switch (version) {
            case AXVE -> {
                return rom.toAddress(0x393EFC);
            }
            case AXVE_REV1, AXVE_REV2 -> {
                return rom.toAddress(0x393F14);
            }
            case AXPE -> {
                return rom.toAddress(0x393D44);
            }
            case AXPE_REV1, AXPE_REV2 -> {
                return rom.toAddress(0x393D5C);
            }
        }
        return 0;
    }

    public int gWildMonHeaders() {
        switch (version) {
            case BPEE -> {
                return rom.toAddress(0xB4D48);
            }
            case BPRE -> {
                return rom.toAddress(0x82990);
            }
            case BPRE_REV1 -> {
                return rom.toAddress(0x829a4);
            }
            case BPGE -> {
                return rom.toAddress(0x82964);
            }
            case BPGE_REV1 -> {
                return rom.toAddress(0x82978);
            }
            case AXVE, AXPE -> {
                return rom.toAddress(0x84D9C);
            }
            case AXVE_REV1, AXPE_REV1, AXVE_REV2, AXPE_REV2 -> {
                return rom.toAddress(0x84DBC);
            }
        }
        return 0;
    }

    // Service Functions

    public int memcpy() {
        // These values are returned as they are, not through rom.toAddress. The REV1 and REV2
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

}
