package com.bralerex.tools.utils.rom;

import java.util.Arrays;
import java.util.List;
import app.settings.GameVersion;
import app.core.util.cache.io.RomAccessor;
import app.core.util.cache.io.SizeComparator;

/**
 * Maps ROM offsets for projects with different ROM versions.
 * note 0 means that the routine does not exist in the project
 */
public class RomMapping {
    public final RomAccessor accessor;
    public final SizeComparator sizeComparator;
    /**
     * Every switch below throws NullPointerException when version is null;
     * SpriteCB_VersionBannerLeft alone compares with == and returns 0 instead.
     */
    public final GameVersion version;

    /**
     * The REV1 builds of BPRE and BPGE move this routine by 20 bytes (277320 to 277340). Offsets
     * up to about 950,000 in this class move by 20 between revisions, and those from about
     * 1,000,000 up move by 120 (1239896 to 1240016). AX REV1 and REV2 always share one value,
     * usually 32 bytes past the base (341076 to 341108).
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
     * BPRE and BPGE differ here (659516 vs 659472), so each of the four gets its own case instead
     * of the usual shared pair.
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
     * All six AX versions share 1344, so this routine does not move between those revisions.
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

    public int SpriteCB_VersionBannerLeft() {
        if (version == GameVersion.BPEE)
            return 697356;
        return 0;
    }

    /**
     * AXPE sits 4 bytes after AXVE here (507872 vs 507876), so the two cannot share a case.
     * Contrast SpeciesToNationalPokedexNum, where all AX versions share one value.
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
     * Unlike the routine offsets, each value here is passed through accessor.resolve before it is
     * returned. BPEE, BPRE and BPGE versions get 0 without calling the accessor.
     */
    public int TMHMMoves() {
        switch (version) {
            case AXVE:
                return accessor.resolve(454712);
            case AXVE_REV1:
            case AXVE_REV2:
                return accessor.resolve(454744);
            case AXPE:
                return accessor.resolve(454716);
            case AXPE_REV1:
            case AXPE_REV2:
                return accessor.resolve(454748);
        }
        return 0;
    }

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

    /**
     * There are three offsets per version, in a fixed order that callers may index by position.
     * Unlisted versions get an empty list rather than a list holding 0. Arrays.asList gives a
     * fixed-size list, so add and remove throw; each call builds a fresh array, so writes through
     * set stay local to that call.
     */
    public List<Integer> Task_GiveExpToMon()
    {
        // This empty array is what gets returned when no case matches.
        Integer[] offsets = new Integer[0];
        switch(version)
        {
            case BPRE:
                // The first entry is the same for BPRE and BPGE (196268); only the second and
                // third differ between the two.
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
        return Arrays.asList(offsets);
    }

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

    public int Task_NewGameBirchSpeech_Init() {
        switch (version) {
            case BPEE:
                return 198576;
        }
        return 0;
    }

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
     * Every version for which isRubyProject() is true gets the same 41460, with no split by
     * revision.
     */
    public int Task_NewGameSpeech1() {
        if (version.isRubyProject())
            return 41460;
        return 0;
    }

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
     * The order differs from the two Task_GiveExp lists: the entry near 950,000 comes first and
     * the one near 196,000 second. Index each list by its own order.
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
     * Each Text_ getter takes its event script's offset, adds a fixed byte distance, and passes
     * the sum to accessor.resolve. Text_AccessedProfOaksPC and Text_HavePokedexRated use +14 and
     * +22 on the same script, so editing that script's layout affects both.
     */
    public int Text_AccessWhichPC()
    {
        return accessor.resolve(EventScript_PCMainMenu() + 1);
    }

    public int Text_AccessedPlayersPC()
    {
        return accessor.resolve(EventScript_AccessPlayersPC() + 5);
    }

    public int Text_AccessedProfOaksPC()
    {
        return accessor.resolve(EventScript_AccessProfOaksPC() + 14);
    }

    /**
     * FireRed projects use a distance of 45 into the script, all others 14.
     */
    public int Text_BootUpPC()
    {
        if (version.isFireRedProject())
            return accessor.resolve(EventScript_PC() + 45);
        return accessor.resolve(EventScript_PC() + 14);
    }

    public int Text_ClosedLinkToProfOaksPC()
    {
        return accessor.resolve(EventScript_ExitOaksPC() + 2);
    }

    public int Text_HavePokedexRated()
    {
        return accessor.resolve(EventScript_AccessProfOaksPC() + 22);
    }

    /**
     * All six AX versions share 10804 across revisions; every other version gets 0.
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

    public int Text_OpenedPkmnStorage()
    {
        return accessor.resolve(EventScript_AccessPokemonStorage() + 23);
    }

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
     * VarSet sits 28 bytes after VarGet in every listed version (644756 to 644784, 430708 to
     * 430736). Keep the two in step when changing either.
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
     * For rebuild projects the value comes from sizeComparator.getSize(), and neither
     * gAbilityNamesPtr nor the accessor is consulted.
     */
    public int gAbilityNames() {
        if (version.isReBuild())
            return sizeComparator.getSize();
        return accessor.resolve(gAbilityNamesPtr());
    }

    /**
     * BPEE, BPRE and BPGE pass four arguments, all starting with 448; the AX versions pass three
     * with no 448. Unlisted versions fall back to 448 rather than 0, so a zero check does not
     * detect them here.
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
        return 448;
    }

    public int gApprentices()
    {
        // Only versions passing isEmeraldProject() get a value, from one fixed offset resolved
        // through the accessor; all others get 0.
        if(version.isEmeraldProject())
            return accessor.resolve(427568);
        return 0;
    }
}
