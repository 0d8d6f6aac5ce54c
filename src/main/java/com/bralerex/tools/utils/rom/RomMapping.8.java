package com.bralerex.tools.utils.rom;

import app.settings.GameVersion;
import app.cache.io.RomReader;
import app.cache.io.RomOffsets;

/**
 * Maps each GameVersion to addresses of game data and variables. Cases that return a constant give
 * the address directly. Cases that use reader.readPointer return the address stored at a fixed ROM
 * location. A version a method does not list gets 0, so 0 means no address for that version.
 */
public class RomMapping {

	public final RomReader reader;
	public final GameVersion version;
	public final RomOffsets offsets;

	/**
	 * Rebuild versions take the address from the offsets table and never read the ROM pointer.
	 * Other versions dereference the location returned by gMoveNamesPtr.
	 */
	public int gMoveNames() {
		if (version.isReBuild()) {
			return offsets.getMoveNames();
		}
		return reader.readPointer(gMoveNamesPtr());
	}

	/**
	 * Returns where the pointer is stored, not the table it points to. Unlisted versions fall back
	 * to 0x148, the first value passed for the BP versions, rather than 0.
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
		// Revisions that share a case label use identical locations. A revision that diverges
		// needs its own case.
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
	 * Only the Emerald project has this address; all others get 0.
	 */
	public int gNoOfApproachingTrainers() {
		return version.isEmeraldProject() ? 0x30060A8 : 0;
	}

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

	public int gObjectEventGraphicsInfoPointers() {
		switch (version) {
		case BPEE:
			return reader.readPointer(0x8E6D8);
		case BPRE:
		case BPGE:
			return reader.readPointer(0x5F2F4);
		case BPRE_REV1:
		case BPGE_REV1:
			return reader.readPointer(0x5F308);
		case AXVE:
			return reader.readPointer(0x5BC3C);
		case AXVE_REV1:
		case AXVE_REV2:
			return reader.readPointer(0x5BC5C);
		case AXPE:
			return reader.readPointer(0x5BC40);
		case AXPE_REV1:
		case AXPE_REV2:
			return reader.readPointer(0x5BC60);
		default:
			return 0;
		}
	}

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
	 * Keyed by project name, so every GameVersion of one project shares a single address.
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

	public int gPlttBufferFaded_BG() {
		return gPlttBufferFaded();
	}

	/**
	 * The OBJ half starts 0x200 bytes after the BG half. On EMERALD, for example, 0x2037B14 +
	 * 0x200 = 0x2037D14.
	 */
	public int gPlttBufferFaded_OBJ() {
		return gPlttBufferFaded() + 0x200;
	}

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

	public int gPlttBufferUnfaded_OBJ() {
		// Same 0x200 split as the faded buffer. On FIRE_RED, for example, 0x20371F8 + 0x200 =
		// 0x20373F8.
		return gPlttBufferUnfaded() + 0x200;
	}

	/**
	 * Only BPEE has a value; every other version returns 0 without reading the ROM.
	 */
	public int gPocketNamesStringsTable() {
		if (version == GameVersion.BPEE) {
			return reader.readPointer(0x1AAF48);
		}
		return 0;
	}

	public int gPokedexEntries() {
		switch (version) {
		case BPEE:
			return reader.readPointer(0x0BFA20);
		case BPRE:
			return reader.readPointer(0x88E34);
		case BPRE_REV1:
			return reader.readPointer(0x88E48);
		case BPGE:
			return reader.readPointer(0x88E08);
		case BPGE_REV1:
			return reader.readPointer(0x88E1C);
		case AXVE:
		case AXPE:
			return reader.readPointer(0x8F508);
		case AXVE_REV1:
		case AXVE_REV2:
		case AXPE_REV1:
		case AXPE_REV2:
			return reader.readPointer(0x8F528);
		default:
			return 0;
		}
	}

	public int gPokedexListUnderlay_Tilemap() {
		switch (version) {
		case BPEE:
			// A non-positive result gives 0, so no pointer is read relative to an address that was
			// not found.
			int adr = LoadPokedexListPage();
			if (adr > 0) {
				return reader.readPointer(adr + 0x124);
			} else
				return 0;
		default:
			return 0;
		}
	}

	/**
	 * The switch depends on GameVersion declaration order. Inserting or reordering enum constants
	 * silently moves versions to other branches, with no compile error.
	 */
	public int gPokedexMenu_Gfx() {
		// cases are GameVersion ordinals
		switch (version.ordinal()) {
		case 0:
			int adr = LoadPokedexListPage();
			if (adr > 0) {
				// Same base as gPokedexListUnderlay_Tilemap, but the slot at 0x11C sits 8 bytes
				// before that method's 0x124.
				return reader.readPointer(adr + 0x11C);
			} else
				return 0;
		case 1:
		case 4:
			return reader.readPointer(0x8D410);
		case 2:
		case 3:
		case 5:
		case 6:
			return reader.readPointer(0x8D430);
		default:
			return 0;
		}
	}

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

	public int gRegionMapCityZoomText_Gfx() {
		// Two dereferences. The word at +0x24 holds the address of a pointer, and that pointer's
		// value is the graphics address.
		int adr = reader.readPointer(LoadCityZoomViewGfx() + 0x24);
		return reader.readPointer(adr);
	}

	public int gRegionMapCityZoomTiles_Pal() {
		return reader.readPointer(LoadPokenavRegionMapGfx() + 0xBC);
	}

	public int gRegionMapEntries() {
		// cases are GameVersion ordinals
		switch (version.ordinal()) {
		case 0:
			return reader.readPointer(0x123B44);
		case 1:
		case 4:
			return reader.readPointer(0xFB550);
		case 2:
		case 3:
		case 5:
		case 6:
			return reader.readPointer(0xFB570);
		default:
			return 0;
		}
	}

	/**
	 * BPEE is not listed and gets 0, while gSaveBlock1Ptr covers it. The AX versions appear only
	 * here, so each version gets a value from just one of the two methods.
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
	 * Same split as gSaveBlock1: BPEE is served only by gSaveBlock2Ptr, and the AX versions only
	 * by this method.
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

	public int gSlateportBattleTentTrainers() {
		// Non-Emerald projects get 0 without any ROM read.
		return version.isEmeraldProject() ? reader.readPointer(0x165D9C) : 0;
	}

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
	 * The rebuild check runs first, so rebuild versions never read the fixed ROM locations below.
	 */
	public int gSpecials() {
		if (version.isReBuild()) {
			return offsets.getSpecials();
		}
		switch (version) {
		case BPEE:
			return reader.readPointer(0x099314);
		case BPRE:
		case BPGE:
			return reader.readPointer(0x069F18);
		case BPRE_REV1:
		case BPGE_REV1:
			return reader.readPointer(0x069F2C);
		case AXVE:
			return reader.readPointer(0x0658B4);
		case AXVE_REV1:
		case AXVE_REV2:
			return reader.readPointer(0x0658D4);
		case AXPE:
			return reader.readPointer(0x0658B8);
		case AXPE_REV1:
		case AXPE_REV2:
			return reader.readPointer(0x0658D8);
		default:
			return 0;
		}
	}

	/**
	 * As in gMoveNames, rebuild versions use the offsets table and the others dereference
	 * gSpeciesInfoPtr.
	 */
	public int gSpeciesInfo() {
		if (version.isReBuild()) {
			return offsets.getSpeciesInfo();
		}
		return reader.readPointer(gSpeciesInfoPtr());
	}

	/**
	 * Unlisted versions fall back to 0x1BC instead of 0.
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
	 * As in gMoveNames, rebuild versions use the offsets table and the others dereference
	 * gSpeciesNamesPtr.
	 */
	public int gSpeciesNames() {
		if (version.isReBuild()) {
			return offsets.getSpeciesNames();
		}
		return reader.readPointer(gSpeciesNamesPtr());
	}

	/**
	 * Unlisted versions fall back to 0x144 instead of 0.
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
	 * Only the BPRE and BPGE versions have a value; BPEE and the AX versions return 0.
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
	 * Only ordinals 0 to 6 are mapped, so any later enum constant returns 0.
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

	public int gTMHMLearnsets() {
		// cases are GameVersion ordinals
		switch (version.ordinal()) {
		case 0:
			return reader.readPointer(0x6E048);
		case 1:
		case 4:
			return reader.readPointer(0x403B0);
		case 2:
		case 3:
		case 5:
		case 6:
			return reader.readPointer(0x403D0);
		default:
			return 0;
		}
	}

}
