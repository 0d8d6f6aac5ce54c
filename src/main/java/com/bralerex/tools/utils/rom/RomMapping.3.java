package com.bralerex.tools.utils.rom;

import app.settings.GameVersion;
import app.cache.io.RomOffsets;

/**
 * Holds one fixed value per game version for each named entry, keyed on gameVersion. Every method
 * returns 0 when the version has no entry, so callers have to treat 0 as "not available" rather
 * than as a real value.
 */
public class RomMapping {
    public final GameVersion gameVersion;
    public final RomOffsets romOffsets;

    /**
     * AXVE and AXPE get different values here, while other methods give them one shared case.
     * Check each method's grouping before copying case labels from one method to another.
     */
    public int GetDoorSoundEffect(){
        switch (gameVersion) {
            // Each revision has its own value. The gap between revisions is not fixed: 0x5b364 to
            // 0x5b378 here is 0x14, but in ItemIdToBallId 0xef52c to 0xef5a4 is 0x78. New entries
            // must be written out, not computed from a neighbour.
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
        // gameVersion throws NullPointerException at the switch.
        return 0;
    }

    /**
     * Only the BPRE and BPGE families have an entry. Every other version returns 0.
     */
    public int GetDungeonMapsecType(){
        switch (gameVersion) {
            case BPRE -> { return 0xc3878; }
            case BPRE_REV1 -> { return 0xc388c; }
            case BPGE -> { return 0xc384c; }
            case BPGE_REV1 -> { return 0xc3860; }
        }
        return 0;
    }
    
    public int GetEggMoves(){
        switch (gameVersion) {
            case BPEE -> { return 0x703c8; }
            case BPRE, BPGE -> { return 0x45c28; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x45c3c; }
            case AXVE, AXPE -> { return 0x41b1c; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0x41b3c; }
        }
        return 0;
    }

    public int GetEggSpecies(){
        switch (gameVersion) {
            case BPEE -> { return 0x70004; }
            case BPRE, BPGE -> { return 0x45970; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x45984; }
            case AXVE, AXPE -> { return 0x41870; }
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> { return 0x41890; }
        }
        return 0;
    }

    public int GetEvolutionTargetSpecies(){
        switch (gameVersion) {
            case BPEE -> { return 0x6d098; }
            case BPRE, BPGE -> { return 0x42ec4; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x42ed8; }
            // All six AXVE/AXPE variants share one value for this entry, unlike
            // GetDoorSoundEffect.
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3f48c; }
        }
        return 0;
    }

    public int GetHealLocation(){
        switch (gameVersion) {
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

    public int GetHealLocationByMap(){
        switch (gameVersion) {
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

    public int GetHealLocationIndexByMap(){
        switch (gameVersion) {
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

    public int GetLevelFromBoxMonExp(){
        switch (gameVersion) {
            case BPEE -> { return 0x690c0; }
            case BPRE, BPGE -> { return 0x3e830; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x3e844; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3b570; }
        }
        return 0;
    }

    public int GetLevelFromMonExp(){
        switch (gameVersion) {
            case BPEE -> { return 0x69054; }
            case BPRE, BPGE -> { return 0x3e7c4; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x3e7d8; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3b504; }
        }
        return 0;
    }

    /**
     * No table of its own. The value is whatever Overworld_GetMapHeaderByGroupAndId returns.
     */
    public int GetMapHeaderByGroupAndId(){
        return Overworld_GetMapHeaderByGroupAndId();
    }

    public int GetMapName(){
        switch (gameVersion) {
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
     * This depends on the declaration order of the GameVersion constants, not on their names.
     * Reordering or inserting a constant before position 6 silently changes which value a version
     * gets.
     */
    public int GetMapSecIdAt(){
        // Looked up by the version's ordinal position
        return switch (gameVersion.ordinal()) {
            case 0 -> 0x12386c;
            // Positions 1 and 4 share a value, and positions 2, 3, 5 and 6 share another. These
            // groups must stay in step with the enum order.
            case 1, 4 -> 0xfb2ec;
            case 2, 3, 5, 6 -> 0xfb30c;
            // Any ordinal of 7 or above returns 0.
            default -> 0;
        };
    }
    
    public int GetMapsecType(){
        return switch (gameVersion) {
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

    public int GetMonData() {
        return switch (gameVersion) {
            case BPEE -> 0x6a518; 
            case BPRE, BPGE -> 0x3fbe8; 
            case BPRE_REV1, BPGE_REV1 -> 0x3fbfc;
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> 0x3cb60;
            default -> 0;
        };
    }

    public int GetNationalPokedexCount(){
        switch (gameVersion) {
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

    public int GetObjectEventScriptPointerByObjectEventId(){
        switch (gameVersion) {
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
     * This method and the region-map methods below cover only the BPRE and BPGE families.
     */
    public int GetPlayerCurrentMapSectionId(){
        switch (gameVersion) {
            case BPRE -> { return 0xc3b00; }
            case BPRE_REV1 -> { return 0xc3b14; }
            case BPGE -> { return 0xc3ad4; }
            case BPGE_REV1 -> { return 0xc3ae8; }
        }
        return 0;
    }

    public int GetPlayerIDAsU32() {
        return switch (gameVersion) {
            case BPEE -> 0xf0020;
            case BPRE -> 0xcc1e4;
            case BPRE_REV1 -> 0xcc1f8;
            case BPGE -> 0xcc1b8;
            case BPGE_REV1 -> 0xcc1cc;
            // These values use upper-case hex digits, unlike their neighbours. The case of the
            // digits does not change the value.
            case AXVE, AXPE -> 0xBFB94;
            case AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> 0xBFBB4;
            default -> 0;
        };
    }

    public int GetPlayerPositionOnRegionMap(){
        switch (gameVersion) {
            case BPRE -> { return 0xc3b28; }
            case BPRE_REV1 -> { return 0xc3b3c; }
            case BPGE -> { return 0xc3afc; }
            case BPGE_REV1 -> { return 0xc3b10; }
        }
        return 0;
    }

    public int GetPlayerPositionOnRegionMap_HandleOverrides(){
        switch (gameVersion) {
            case BPRE -> { return 0xc3d40; }
            case BPRE_REV1 -> { return 0xc3d54; }
            case BPGE -> { return 0xc3d14; }
            case BPGE_REV1 -> { return 0xc3d28; }
        }
        return 0;
    }

    public int GetRegionMapPermission(){
        switch (gameVersion) {
            case BPRE -> { return 0xc0e04; }
            case BPRE_REV1 -> { return 0xc0e18; }
            case BPGE -> { return 0xc0dd8; }
            case BPGE_REV1 -> { return 0xc0dec; }
        }
        return 0;
    }

    public int GetSelectedMapSection(){
        switch (gameVersion) {
            case BPRE -> { return 0xc4164; }
            case BPRE_REV1 -> { return 0xc4178; }
            case BPGE -> { return 0xc4138; }
            case BPGE_REV1 -> { return 0xc414c; }
        }
        return 0;
    }

    public int GetSelectedRegionMap(){
        switch (gameVersion) {
            case BPRE -> { return 0xc0e20; }
            case BPRE_REV1 -> { return 0xc0e34; }
            case BPGE -> { return 0xc0df4; }
            case BPGE_REV1 -> { return 0xc0e08; }
        }
        return 0;
    }

    public int GetSetPokedexFlag(){
        switch (gameVersion) {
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

    /**
     * Uses the same ordinal grouping as GetMapSecIdAt (0 / 1,4 / 2,3,5,6), so it breaks in the
     * same way if the enum order changes.
     */
    public int GetStarterPokemon(){
        // Looked up by the version's ordinal position
        return switch (gameVersion.ordinal()) {
            case 0 -> 0x133EDC;
            case 1, 4 -> 0x109E50;
            case 2, 3, 5, 6 -> 0x109E70;
            default -> 0;
        };
    }

    public int GetStringWidth(){
        switch (gameVersion) {
            case BPEE -> { return 0x05ed8; }
            case BPRE, BPGE -> { return 0x05ed4; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x05ee8; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x04bcc; }
        }
        return 0;
    }

    /**
     * Only BPEE has an entry. Every other version gets 0.
     */
    public int GetTrainerApproachDistance() {
        switch (gameVersion) {
            case BPEE -> { return 0xb3df0; }
        }
        return 0;
    }

    public int GetTrainerNameFromId(){
        switch (gameVersion) {
            case BPEE -> { return 0x6f0b0; }
        }
        return 0;
    }

    public int GiveBoxMonInitialMoveset(){
        switch (gameVersion) {
            case BPEE -> { return 0x69270; }
            case BPRE, BPGE -> { return 0x3e9e0; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x3e9f4; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3b720; }
        }
        return 0;
    }

    public int GiveMonToPlayer(){
        switch (gameVersion) {
            case BPEE -> { return 0x6b414; }
            case BPRE, BPGE -> { return 0x40b14; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x40b28; }
            case AXVE, AXVE_REV1, AXVE_REV2, AXPE, AXPE_REV1, AXPE_REV2 -> { return 0x3d91c; }
        }
        return 0;
    }

    public int HealPlayerParty() {
        return switch (gameVersion) {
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
     * Written as a switch expression with a default, so unlisted versions return 0 just like the
     * statement-style methods.
     */
    public int HelpSystemRenderText() {
        return switch (gameVersion) {
            case BPRE -> 0x13c078;
            case BPRE_REV1 -> 0x13c0f0;
            case BPGE -> 0x13c050;
            case BPGE_REV1 -> 0x13c0c8;
            default -> 0x0;
        };
    }

    /**
     * The AXVE/AXPE versions fall to the default and get 0 here, even though most other tables
     * list them.
     */
    public int InitBgsFromTemplates() {
        return switch (gameVersion) {
            case BPEE -> 0x17E8;
            case BPRE, BPGE -> 0x1658;
            case BPRE_REV1, BPGE_REV1 -> 0x166c;
            default -> 0;
        };
    }

    public int InitMapIcons(){
        switch (gameVersion) {
            case BPRE -> { return 0xc4398; }
            case BPRE_REV1 -> { return 0xc43ac; }
            case BPGE -> { return 0xc436c; }
            case BPGE_REV1 -> { return 0xc4380; }
        }
        return 0;
    }

    public int InitMenuWindow() {
        switch (gameVersion) {
            case AXVE -> { return 0x071C4C; }
            case AXVE_REV1, AXVE_REV2 -> { return 0x071C6C; }
            case AXPE -> { return 0x071C50; }
            case AXPE_REV1, AXPE_REV2 -> { return 0x071C70; }
        }
        return 0;
    }

    public int InitSwitchMapMenu(){
        switch (gameVersion) {
            case BPRE -> { return 0xc0e70; }
            case BPRE_REV1 -> { return 0xc0e84; }
            case BPGE -> { return 0xc0e44; }
            case BPGE_REV1 -> { return 0xc0e58; }
        }
        return 0;
    }

    /**
     * The leading zeros do not change the value. 0x000031c0 is the same as 0x31c0.
     */
    public int InitWindows(){
        switch (gameVersion) {
            case BPEE -> { return 0x000031c0; }
            case BPRE, BPGE -> { return 0x0003b24; }
            case BPRE_REV1, BPGE_REV1 ->  { return 0x0003b38; }
        }
        return 0;
    }

    public int ItemIdToBallId(){
        switch (gameVersion) {
            case BPEE -> { return 0x170D84; }
            case BPRE -> { return 0xef52c; }
            case BPRE_REV1 -> { return 0xef5a4; }
            case BPGE -> { return 0xef504; }
            case BPGE_REV1 -> { return 0xef57c; }
        }
        return 0;
    }

    public int ItemIdToBerryType(){
        switch (gameVersion) {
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

    public int ItemUseCB_RareCandy() {
        switch (gameVersion) {
            case BPEE -> { return 0x1b7404; }
            case BPRE -> { return 0x1262ac; }
            case BPRE_REV1 -> { return 0x126324; }
            case BPGE -> { return 0x126284; }
            case BPGE_REV1 -> { return 0x1262fc; }
            // Unlike the other methods, unlisted versions do not get 0 here. They take whatever
            // DoRareCandyItemEffect returns, so this method can return a nonzero value for every
            // version.
            default -> { return DoRareCandyItemEffect(); }
        }
    }

    public int ItemUseOutOfBattle_Repel() {
        return switch (gameVersion) {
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
     * AXVE and AXPE differ here, and each has its own revision value, so there are seven separate
     * values for this entry.
     */
    public int LZ77UnCompVram(){
        switch (gameVersion) {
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

    public int LoadBgTiles(){
        switch (gameVersion) {
            case BPEE -> { return 0x1944; }
            case BPRE, BPGE -> { return 0x17D0; }
            case BPRE_REV1, BPGE_REV1 -> { return 0x17E4; }
        }
        return 0;
    }

    public int LoadCityZoomViewGfx() {
        switch (gameVersion){
            case BPEE -> { return 0x1CC9C0; }
        }
        return 0;
    }

    public int LoadMonIconPalettes() {
        return switch (gameVersion) {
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

    public int LoadPalette(){
        switch (gameVersion) {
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
        // This check runs before the table. For any version where isReBuild() is true, romOffsets
        // decides the value, and the BPEE case below is never reached for it.
        if (gameVersion.isReBuild()) {
            // The result comes from romOffsets, so it can differ between runs, unlike the fixed
            // values elsewhere in this class.
            return romOffsets.getPokedexListPage();
        }
        switch (gameVersion){
            case BPEE -> { return 0xBC514; }
        }
        return 0;
    }

    public int LoadPokenavRegionMapGfx(){
        // Chosen by isEmeraldProject() rather than by specific versions. Every version for which
        // it returns true gets the same value, and all others get 0.
        if (gameVersion.isEmeraldProject()) {
            return 0x1cca1c;
        }
        return 0;
    }

}
