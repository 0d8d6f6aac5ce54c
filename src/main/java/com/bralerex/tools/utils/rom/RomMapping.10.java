package com.bralerex.tools.utils.rom;

import app.settings.GameVersion;
import app.core.rom.data.io.RomAccessor;

/**
 * Helper class for handling offsets of a ROM.
 */

public class RomMapping {
	/**
	 * Every lookup goes through this ROM at call time; no result is cached in this class.
	 */
	public final RomAccessor rom;
	/**
	 * Picks the per-version address. A version missing from a method's cases gets 0, so callers
	 * must treat 0 as "no known location", not as an offset.
	 */
	public final GameVersion version;

	/**
	 * Only projects reporting isEmeraldProject have a location here. Every other version gets 0.
	 */
	public int sATypeMove_Table( ) {
		if( this.version.isEmeraldProject( ) ) {
			return this.rom.readPointer( 0x14E530 );
		} else {
			return 0x000000; // Unknown
		}
	}
	public int sBackdropTilemap( ) {
		switch( this.version ) {
			// The revised builds share one location, 0x20 past the base one (0x07C290 + 0x20 =
			// 0x07C2B0). AXPE sits 4 bytes above AXVE in both.
			case AXVE:				return this.rom.readPointer( 0x07C290 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.rom.readPointer( 0x07C2B0 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.rom.readPointer( 0x07C294 );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.rom.readPointer( 0x07C2B4 );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	public int sBackground_Gfx( ) {
		// Derived from the address LoadRegionMapGfx returns, so it follows that method for every
		// version. The offsets 0x104, 0x124 and 0x188 are the distances to the pointers read by
		// sBackground_Gfx, sKanto_Tilemap and sBackground_Tilemap.
		return this.rom.readPointer( LoadRegionMapGfx( ) + 0x104 );
	}
	public int sBackground_Tilemap( ) {
		return this.rom.readPointer( LoadRegionMapGfx( ) + 0x188 );
	}
	public int sBorderBgMap( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x078ABC );	// BPRE, BPGE
			case BPRE_REV1:
			// The REV1 location trails the base one by 0x14 (0x078ABC + 0x14 = 0x078AD0). The same
			// step holds for the font and Castform lookups.
			case BPGE_REV1:			return this.rom.readPointer( 0x078AD0 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sBorderBgTiles( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x078AB8 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x078ACC );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sCastformBackSpriteYCoords( ) {
		switch( this.version ) {
			case BPEE:				return this.rom.readPointer( 0x0A5EA8 );
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x074650 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x074664 );	// BPRE_REV1, BPGE_REV1
			case AXVE:				return this.rom.readPointer( 0x077CE4 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.rom.readPointer( 0x077D04 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.rom.readPointer( 0x077CE8 );	// AXPE
			case AXPE_REV1: 
			case AXPE_REV2:			return this.rom.readPointer( 0x077D08 );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	public int sCastformElevations( ) {
		switch( this.version ) {
			case BPEE:				return this.rom.readPointer( 0x0A5FE0 );
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x074780 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x074794 );	// BPRE_REV1, BPGE_REV1
			case AXVE:				return this.rom.readPointer( 0x077E18 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.rom.readPointer( 0x077E38 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.rom.readPointer( 0x077E1C );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.rom.readPointer( 0x077E3C );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	public int sChallengeData( ) {
		if( this.version.isEmeraldProject( ) ) {
			return this.rom.readPointer( 0x1D5700 );
		} else {
			return 0x000000; // Unknown
		}
	}
	public int sCursor_Gfx( ) {
		switch( this.version ) {
			// Only BPEE has a location, and it is returned directly, not read through readPointer.
			case BPEE:				return 0x570BA8;
			default:				return 0x000000; // Unknown
		}
	}
	public int sDiplomaPalettes( ) {
		switch( this.version ) {
			// These constants are the data addresses themselves, not locations holding a pointer,
			// so they are never passed to readPointer.
			case BPEE:				return 0x5E7088;
			case BPRE:				return 0x415954;	// BPRE
			// Both REV1 builds shift by 0x70 from their base build (0x415954 + 0x70 = 0x4159C4).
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
	public int sDoorAnimGraphicsTable( ) {
		// The stored pointer sits at a different distance from GetDoorSoundEffect's address in
		// Emerald-project builds: 0x20 there, 0x18 otherwise.
		int function = GetDoorSoundEffect( );
		if( this.version.isEmeraldProject( ) ) {
			return this.rom.readPointer( function + 0x20 );
		} else {
			return this.rom.readPointer( function + 0x18 );
		}
	}
	public int sDungeonIcon( ) {
		return this.rom.readPointer( InitMapIcons( ) + 0x64 );
	}
	public int sFlames_Gfx( ) {
		switch( this.version ) {
			case BPRE:				return this.rom.readPointer( 0x3BFB9C );	// BPRE
			case BPRE_REV1:			return this.rom.readPointer( 0x3BFC0C );	// BPRE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFlames_Pal( ) {
		switch( this.version ) {
			case BPRE:				return this.rom.readPointer( 0x3BFBBC );	// BPRE
			case BPRE_REV1:			return this.rom.readPointer( 0x3BFC2C );	// BPRE_REV1
			default:				return 0x000000; // Unknown
		}
	}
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
	public int sFontFemaleLatinGlyphWidths( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x006A38 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x006A4C );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontFemaleLatinGlyphs( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x006A8C );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x006AA0 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontMaleLatinGlyphWidths( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x0068CC );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x0068E0 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontMaleLatinGlyphs( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x006920 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x006934 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontNormalCopy1LatinGlyphWidths( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x006594 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x0065A8 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontNormalCopy1LatinGlyphs( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x00658C );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x0065A0 );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontNormalLatinGlyphWidths( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x006698 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x0066AC );	// BPRE_REV1, BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sFontNormalLatinGlyphs( ) {
		// Unlike the other font lookups, this has no version switch, so every version goes through
		// DecompressGlyph_Normal.
		return this.rom.readPointer( DecompressGlyph_Normal( ) + 0x134 );
	}
	public int sHMMoves( ) {
		switch( this.version ) {
			case BPRE:				return this.rom.readPointer( 0x0441DC );	// BPRE
			// No shared step between revisions here, so each version needs its own entry.
			case BPRE_REV1:			return this.rom.readPointer( 0x0359BC );	// BPRE_REV1
			case BPGE:				return this.rom.readPointer( 0x0359A8 );	// BPGE
			case BPEE:				return this.rom.readPointer( 0x06E828 );
			case BPGE_REV1:			return this.rom.readPointer( 0x03F870 );	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sHealLocations( ) {
		return this.rom.readPointer( GetHealLocationIndexByMap( ) + 0x24 );
	}
	public int sInGameTrades( ) {
		switch( this.version ) {
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x050EFC );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x050F10 );	// BPRE_REV1, BPGE_REV1
			case BPEE:				return this.rom.readPointer( 0x07BBB0 );
			// Versions with no listed location fall back to gIngameTrades instead of returning 0.
			default:				return gIngameTrades( );
		}
	}
	public int sItemUseOnFieldCB( ) {
		// These are returned as-is, never read from the ROM, and lie far above the ROM offsets
		// used elsewhere here. Every project that is not FireRed gets the second value, with no 0
		// fallback.
		if( this.version.isFireRedProject( ) ) {
			return 0x02039998;
		} else {
			return 0x0203A0F4;
		}
	}
	public int sKanto_Tilemap( ) {
		return this.rom.readPointer( LoadRegionMapGfx( ) + 0x124 );
	}
	public int sLandmarkLists( ) {
		// Selected by the version's declaration index
		switch( this.version.ordinal( ) ) {
			// Case labels are enum positions, not constants, so reordering or inserting
			// GameVersion constants silently changes which version gets which address.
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
	public int sLeaves_Gfx( ) {
		switch( this.version ) {
			case BPGE:				return this.rom.readPointer( 0x3BF9D8 );	// BPGE
			case BPGE_REV1:			return this.rom.readPointer( 0x3BFA48 );	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sLeaves_Pal( ) {
		switch( this.version ) {
			case BPGE:				return this.rom.readPointer( 0x3BF9F8 );	// BPGE
			case BPGE_REV1:			return this.rom.readPointer( 0x3BFA68 );	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sLegendaryMonPalettes( ) {
		switch( this.version ) {
			case AXVE:				return this.rom.readPointer( 0x07C298 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.rom.readPointer( 0x07C2B8 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.rom.readPointer( 0x07C29C );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.rom.readPointer( 0x07C2BC );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	public int sLegendaryMonPixelData( ) {
		switch( this.version ) {
			case AXVE:				return this.rom.readPointer( 0x07C280 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.rom.readPointer( 0x07C2A0 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.rom.readPointer( 0x07C284 );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.rom.readPointer( 0x07C2A4 );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	public int sLegendaryMonTilemap( ) {
		switch( this.version ) {
			case AXVE:				return this.rom.readPointer( 0x07C288 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.rom.readPointer( 0x07C2A8 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.rom.readPointer( 0x07C28C );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.rom.readPointer( 0x07C2AC );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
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
	public int sMapCursor( ) {
		switch( this.version.getProjectName( ) ) {
			// Keyed on the project name rather than the version, so every FIRE_RED version shares
			// this value.
			case FIRE_RED:			return 0x020399E4;
			default:				return 0x000000; // Unknown
		}
	}
	public int sMapHealLocations( ) {
		if( this.version.isFireRedProject( ) ) {
			// FireRed projects read 0x2C past SetFlyWarpDestination. Ruby projects read 0xC8 past
			// CB_ExitFlyMap, and every other project reads 0xCC past it.
			return this.rom.readPointer( SetFlyWarpDestination( ) + 0x2C );
		} else if( this.version.isRubyProject( ) ) {
			return this.rom.readPointer( CB_ExitFlyMap( ) + 0xC8 );
		} else {
			return this.rom.readPointer( CB_ExitFlyMap( ) + 0xCC );
		}
	}
	public int sMapNames( ) {
		switch( this.version ) {
			case BPRE:				return this.rom.readPointer( 0x0C0C94 );	// BPRE
			case BPRE_REV1:			return this.rom.readPointer( 0x0C0CA8 );	// BPRE_REV1
			case BPGE:				return this.rom.readPointer( 0x0C0C68 );	// BPGE
			case BPGE_REV1:			return this.rom.readPointer( 0x0C0C7C );	// BPGE_REV1
			default:				return 0x000000; // Unknown
		}
	}
	public int sMapSectionDimensions( ) {
		// The two section tables are consecutive 4-byte slots, 0x210 and 0x214 past
		// GetPlayerPositionOnRegionMap's address.
		return this.rom.readPointer( GetPlayerPositionOnRegionMap( ) + 0x210 );
	}
	public int sMapSectionTopLeftCorners( ) {
		return this.rom.readPointer( GetPlayerPositionOnRegionMap( ) + 0x214 );
	}
	public int sMiscIcon_Pal( ) {
		return this.rom.readPointer( CreateDungeonIconSprite( ) + 0x120 );
	}
	public int sObjectEventSpritePalettes( ) {
		switch( this.version ) {
			case BPEE:				return this.rom.readPointer( 0x08E8BC );
			case BPRE:
			case BPGE:				return this.rom.readPointer( 0x05F4D8 );	// BPRE, BPGE
			case BPRE_REV1:
			case BPGE_REV1:			return this.rom.readPointer( 0x05F4EC );	// BPRE_REV1, BPGE_REV1
			case AXVE:				return this.rom.readPointer( 0x05BE20 );	// AXVE
			case AXVE_REV1:
			case AXVE_REV2:			return this.rom.readPointer( 0x05BE40 );	// AXVE_REV1, AXVE_REV2
			case AXPE:				return this.rom.readPointer( 0x05BE24 );	// AXPE
			case AXPE_REV1:
			case AXPE_REV2:			return this.rom.readPointer( 0x05BE44 );	// AXPE_REV1, AXPE_REV2
			default:				return 0x000000; // Unknown
		}
	}
	public int sPlayerIcon_Leaf( ) {
		return this.rom.readPointer( CreatePlayerIcon( ) + 0x34 );
	}
}
