/*
 * Works out which game build a GBA ROM image holds and turns that build into the ROM offsets and
 * counts the editor's tools need. The constructor finds the build: first by reading known words at
 * fixed offsets, then from the cartridge header, then by checking whether the build was modified.
 * It then builds a RomMapping for that build and copies build-specific values into static fields
 * that other code reads. Most getters then pass through to RomMapping, switching on the project
 * name. Some add a fixed displacement into a function, or decode Thumb instructions to find a
 * value. The slower results are memoized in the per-instance cache map.
 */
package app.cache.rom.tools.io;

import android.util.Size;

import com.bralerex.tools.utils.rom.RomMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.cache.codec.image.raw.SizeCodes;
import app.cache.io.ByteUtils;
import app.settings.Constants;
import app.gba.editor.core.rom.RomAccessor;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;
import app.gfx.tileset.ImageHeader;
import app.util.fn.compare.TileSet;
import app.tools.editor.data.rom.MapSections;

/**
 * Resolves ROM data offsets for the detected game version.
 */
public class ActionListAdapter {
	/**
	 * Every ROM read in this class goes through this accessor; detectVersion depends on it being
	 * assigned before it runs.
	 */
	public final RomAccessor romAccessor;
	public final Constants version;
	public final RomMapping mapping;
	/**
	 * Memo of computed offsets and counts keyed by fixed strings, so each lookup hits RomMapping
	 * or the instruction scanner once per adapter; entries are never removed, and a cached 0 is
	 * returned like any other value.
	 */
	public final Map<String, Integer> cache = new HashMap<>();
	/**
	 * These static values hold until an adapter's initConstants overwrites them. Being static,
	 * they are shared by all instances, so the most recently constructed adapter's build wins.
	 * Several defaults equal the RUBY branch values there; healLocationsSize is not one of them,
	 * since its default is 93 and the RUBY branch sets 83.
	 */
	public static int healLocationsSize = 93;
	public static int speciesCount = 411;
	public static boolean flag;
	public static int fontNormal = 1;
	public static int mapsecNone = 213;
	public static int fontSmall;
	public static int expTableSize = 5;
	public static int itemUse = 348;
	public static int healLocationBase = 57;
	/** Bag pocket number of the Key Items pocket (the pocket byte at +26 of an item entry). */
	public static int keyItemsPocket = 5;
	/**
	 * Entries of the trainer table in the original release, the dummy entry 0 included. Trainer
	 * lists read these without a check and scan on past them for added ones.
	 */
	public static int trainerCount = 694;
	public static final String[] eggGroupNames = {"怪兽组", "水中1组", "虫组", "飞行组", "陆上组", "妖精组", "植物组", "人形组", "水中3组", "性别不明组", "无定形组", "水中2组", "百变怪组", "龙组", "未发现组"};
	public static final String[] activity = {"0: 1000000", "1: 600000", "2: 1640000", "3: 1059860", "4: 800000", "5: 1250000", "6: 1000000", "7: 1000000"};

	/**
	 * The order of steps matters. detectVersion needs romAccessor to be set. RomMapping needs the
	 * detected version. initConstants reads from the mapping, so it must come last.
	 */
	public ActionListAdapter(RomAccessor gameSession) {
		this.romAccessor = gameSession;
		this.version = detectVersion();
		this.mapping = new RomMapping(gameSession, version);

		initConstants();
	}

	/**
	 * Rewrites the list in place, one entry at a time. Each name is upper-cased before the lookup,
	 * so "fire" and "Fire" both become the FIRE translation. A name with no entry, such as one
	 * added by a hack, keeps its original text. The list must support set().
	 */
	public static void translateTypeNames(List<String> typeNames) {
		Map<String, String> translationMap = new HashMap<>();
		translationMap.put("NORMAL", "一般");
		translationMap.put("FIGHT", "格斗");
		translationMap.put("FLYING", "飞行");
		translationMap.put("POISON", "毒");
		translationMap.put("GROUND", "地面");
		translationMap.put("ROCK", "岩石");
		translationMap.put("BUG", "虫");
		translationMap.put("GHOST", "鬼");
		translationMap.put("STEEL", "钢");
		translationMap.put("???", "？？？");
		translationMap.put("FIRE", "火");
		translationMap.put("WATER", "水");
		translationMap.put("GRASS", "草");
		translationMap.put("ELECTR", "电气");
		translationMap.put("PSYCHC", "超能");
		translationMap.put("ICE", "冰");
		translationMap.put("DRAGON", "龙");
		translationMap.put("DARK", "恶");
		translationMap.put("FAIRY", "妖精");
		for (int i = 0; i < typeNames.size(); i++) {
			String key = typeNames.get(i).toUpperCase();
			String translation = translationMap.get(key);
			if (translation != null) {
				typeNames.set(i, translation);
			}
		}
	}

	/**
	 * Returns 0 for builds outside the FIRE_RED project, and callers get 0 as "not present";
	 * otherwise the result is 8 bytes past CreateSlashSprite.
	 */
	public int slashSpriteOffset() {
		if (version.isFireRedProject()) {
			return mapping.CreateSlashSprite() + 8;
		}
		return 0;
	}

	/**
	 * Final, so a subclass cannot replace it while the constructor is still running. The first
	 * matching probe wins and no later probe is read. A ROM smaller than 0x01000000 bytes (16 MiB)
	 * is rejected before any probe could read past its end.
	 */
	public final Constants detectVersion() {
		if (romAccessor.size() < 0x01000000)
			return Constants.UNKNOWN;

		// Each probe compares one 32-bit word at a fixed offset to an exact value; the order
		// decides the result when more than one would match.
		if (romAccessor.readInt(722860) == 135250321) return Constants.BPEE;
		if (romAccessor.readInt(522248) == 134877005) return Constants.BPRE;
		if (romAccessor.readInt(522268) == 134877025) return Constants.BPRE_REV1;
		if (romAccessor.readInt(522204) == 134876961) return Constants.BPGE;
		if (romAccessor.readInt(522224) == 134876981) return Constants.BPGE_REV1;
		if (romAccessor.readInt(439460) == 134655709) return Constants.AXVE;
		// This word alone cannot tell the two AXVE revisions apart, so one byte at 37275 picks
		// REV1 when it equals 221 and REV2 otherwise; the AXPE branch below works the same way.
		if (romAccessor.readInt(439492) == 134655741) {
			if (romAccessor.readUnsignedByte(37275) == 221) {
				return Constants.AXVE_REV1;
			}
			return Constants.AXVE_REV2;
		}
		if (romAccessor.readInt(439464) == 134655713) return Constants.AXPE;
		if (romAccessor.readInt(439496) == 134655745) {
			if (romAccessor.readUnsignedByte(37275) == 221) {
				return Constants.AXPE_REV1;
			}
			return Constants.AXPE_REV2;
		}

		// When no probe matches, the four-character game code at 0xAC and the software version
		// byte at 0xBC from the GBA cartridge header decide the build. Version 1 gives REV1, and
		// version 2 gives REV2 for the AXVE and AXPE codes only.
		String gameCode = romAccessor.readString(0xAC, 4);
		int romVersion = romAccessor.readUnsignedByte(0xBC);

		Constants result = Constants.safeValueOf(gameCode);
		switch (result) {
			case BPRE -> {
				if (romVersion == 1) {
					result = Constants.BPRE_REV1;
				}
			}
			case BPGE -> {
				if (romVersion == 1) {
					result = Constants.BPGE_REV1;
				}
			}
			case AXVE -> {
				if (romVersion == 1) {
					result = Constants.AXVE_REV1;
				} else if (romVersion == 2) {
					result = Constants.AXVE_REV2;
				}
			}
			case AXPE -> {
				if (romVersion == 1) {
					result = Constants.AXPE_REV1;
				} else if (romVersion == 2) {
					result = Constants.AXPE_REV2;
				}
			}
		}

		// Both detection paths end here only for the header path; a probe match returns early and
		// is never checked for modification.
		return resolveVersion(result);
	}

	public int blankSpriteOffset() {
		if (version.isFireRedProject()) {
			return mapping.CreateBlankSprite() + 6;
		}
		return 0;
	}

	/**
	 * Maps each sprite size to the offset of an OAM entry of that size. The first loop walks the
	 * base entries from the 8x8 one to the 64x64 one inclusive. If those two are 24 bytes apart,
	 * it adds four entries. The second loop adds the pointer each image header holds at +16; a
	 * null pointer is skipped.
	 */
	public LinkedHashMap<Size, Integer> buildSizeToOamOffsets(Map<Integer, ImageHeader> imageInfo) {
		LinkedHashMap<Size, Integer> result = new LinkedHashMap<>();
		int oamOffset = mapping.gObjectEventBaseOam_8x8();
		int lastOamOffset = mapping.gObjectEventBaseOam_64x64();
		// the base OAM entries are laid out 8 bytes apart
		for (; oamOffset <= lastOamOffset; oamOffset += 8) {
			result.put(SizeCodes.readSize(romAccessor, oamOffset), oamOffset);
		}
		// A size already in the map keeps its first position, but put replaces its offset, so an
		// image's own OAM pointer overrides a base entry of the same size and the last image read
		// wins.
		for (ImageHeader imageHeader : imageInfo.values()) {
			int ptr = romAccessor.readIntPointer(imageHeader.offset + 16);
			if (ptr != 0) {
				result.put(SizeCodes.readSize(romAccessor, ptr), ptr);
			}
		}
		return result;
	}

	public int copyrightPressStartTiles() {
		switch (version.getProjectName()) {
			case FIRE_RED -> {
				return mapping.gGraphics_TitleScreen_CopyrightPressStartTiles();
			}
		}
		return 0;
	}

	/**
	 * A null input gives UNKNOWN. For a known build, one halfword at a build-specific offset is
	 * compared to the same expected value. On a mismatch the method looks up the build's name with
	 * "_X" appended; for example BPRE becomes BPRE_X. Builds not listed in the switch are returned
	 * unchanged.
	 */
	public final Constants resolveVersion(Constants detected) {
		if (detected == null) {
			return Constants.UNKNOWN;
		}
		// a changed halfword at these offsets marks a modified ("_X") build
		boolean modified = false;
		switch (detected) {
			case BPRE -> modified = romAccessor.readShortValue(1981292) != 57106;
			case BPGE -> modified = romAccessor.readShortValue(1981256) != 57106;
			case AXVE -> modified = romAccessor.readShortValue(1968112) != 57106;
			case AXPE -> modified = romAccessor.readShortValue(1968000) != 57106;
			case BPEE -> modified = romAccessor.readShortValue(3043468) != 57106;
			case BPRE_REV1 -> modified = romAccessor.readShortValue(1981404) != 57106;
			case BPGE_REV1 -> modified = romAccessor.readShortValue(1981368) != 57106;
			case AXVE_REV1, AXVE_REV2 -> modified = romAccessor.readShortValue(1968136) != 57106;
			case AXPE_REV1, AXPE_REV2 -> modified = romAccessor.readShortValue(1968024) != 57106;
		}
		return modified ? Constants.safeValueOf(detected.name() + "_X") : detected;
	}

	public int SetUpItemUseOnFieldCallback() {
		return mapping.SetUpItemUseOnFieldCallback();
	}

	/**
	 * Picks the palette by project: EMERALD, FIRE_RED, RUBY in that order, with 0 for anything
	 * else.
	 */
	public int titleScreenPal() {
		if (version.isEmeraldProject()) {
			return mapping.gTitleScreenPressStartPal();
		} else if (version.isFireRedProject()) {
			return mapping.gTitleScreen_Slash_Pal();
		} else if (version.isRubyProject()) {
			return mapping.gTitleScreenLogoShinePalette();
		}
		return 0;
	}

	/**
	 * Memoized under "MonIconPaletteOffset"; monIconPaletteCount builds on this value.
	 */
	public int monIconPaletteOffset() {
		Integer offset = cache.get("MonIconPaletteOffset");
		if (offset != null) {
			return offset;
		}
		int gMonIconPaletteTable = mapping.gMonIconPaletteTable();
		cache.put("MonIconPaletteOffset", gMonIconPaletteTable);
		return gMonIconPaletteTable;
	}

	/**
	 * RUBY-project builds use the gender flag as the pic id directly. Other builds read a facility
	 * class byte from inside PlayerGenderToFrontTrainerPicId, then use it as an index into the
	 * gFacilityClassToPicIndex byte table. For a male FIRE_RED player that is the byte 34 bytes
	 * past the function start.
	 */
	public int trainerPicId(boolean female) {
		if (version.isRubyProject()) return female ? 1 : 0;

		int offset = mapping.PlayerGenderToFrontTrainerPicId();
		// Project names other than EMERALD and FIRE_RED add no displacement and read the
		// function's first byte.
		switch (version.getProjectName()) {
			case EMERALD -> offset += female ? 12 : 8;
			case FIRE_RED -> offset += female ? 20 : 34;
		}
		int facilityClass = romAccessor.readUnsignedByte(offset);

		return romAccessor.readUnsignedByte(mapping.gFacilityClassToPicIndex() + facilityClass);
	}

	public int healLocations() {
		return mapping.sHealLocations();
	}

	/** healLocations under the name the fly-point save uses: the fly point table. */
	public int flyPointsOffset() {
		return healLocations();
	}

	/** healLocations under the name the world map editor uses. */
	public int getHealLocationTable() {
		return healLocations();
	}

	/**
	 * Points 156 bytes into GetEggMoves, unlike eggMoves(), which returns the table symbol itself.
	 */
	public int eggMovesOffset() {
		return mapping.GetEggMoves() + 156;
	}

	/**
	 * Collects instruction addresses inside experience-handling functions, each at a fixed
	 * displacement from its function start. Only FIRE_RED-project builds get entries; every other
	 * build gets an empty list. The three Task_ functions can map to more than one address, so
	 * each of their addresses is offset the same way.
	 */
	public List<Integer> expHandlerOffsets() {
		List<Integer> verifyOffsets = new ArrayList<>();
		if (version.isFireRedProject()) {
			for (Integer offset : mapping.Task_GiveExpToMon()) {
				verifyOffsets.add(offset + 136);
			}
			for (Integer offset : mapping.Task_PrepareToGiveExpWithExpBar()) {
				verifyOffsets.add(offset + 112);
			}
			for (Integer offset : mapping.Task_GiveExpWithExpBar()) {
				verifyOffsets.add(offset + 168);
			}
			verifyOffsets.add(mapping.CreateBoxMon() + 308);
			verifyOffsets.add(mapping.GetLevelFromMonExp() + 46);
			verifyOffsets.add(mapping.GetLevelFromBoxMonExp() + 46);
			verifyOffsets.add(mapping.PokemonUseItemEffects() + 1148);
			verifyOffsets.add(mapping.SetMonExpWithMaxLevelCheck() + 22);
			verifyOffsets.add(mapping.TryIncrementMonLevel() + 80);
			verifyOffsets.add(mapping.UpdateHealthboxAttribute() + 316);
			verifyOffsets.add(mapping.BufferMonSkills() + 858);
			verifyOffsets.add(mapping.UpdateExpBarObjs() + 96);
		}
		return verifyOffsets;
	}

	public int tmHmLearnsets() {
		if (version.isFireRedProject()) {
			return mapping.sTMHMLearnsets();
		} else {
			return mapping.gTMHMLearnsets();
		}
	}

	/**
	 * REBUILD builds always count as expanded. Otherwise, the bytes at CreateMonIcon are compared
	 * with the per-build reference string, and any difference means expanded. The answer is cached
	 * as 1 or 0, because the map holds only Integers.
	 */
	public boolean isMonExpansion() {
		if (version.isReBuild()) return true;

		Integer cached = cache.get("isMonExpansion");
		if (cached != null) {
			return cached == 1;
		}

		// original CreateMonIcon code of each version; any difference means an expanded species table
		String monExpansionCode = switch (version) {
			case BPRE ->
					"F0B54F464646C0B48CB0041C0E1C13981499159D2404240C1204120C90461B041F0C0006000E81461C480690201C2A1C00F004F907901A4808901A4809900A961948201819490D1C007829180BA8018006A9684618224FF103F8CE204000844201D9684685824046010409143A04121468464B4600F038FA041C2406240E2001001980000A49401800F0C2F9201C0CB018BC9846A146F0BC02BC0847";
			case BPRE_REV1 ->
					"F0B54F464646C0B48CB0041C0E1C13981499159D2404240C1204120C90461B041F0C0006000E81461C480690201C2A1C00F004F907901A4808901A4809900A961948201819490D1C007829180BA8018006A9684618224FF131F8CE204000844201D9684685824046010409143A04121468464B4600F038FA041C2406240E2001001980000A49401800F0C2F9201C0CB018BC9846A146F0BC02BC0847";
			case BPEE ->
					"F0B54F464646C0B48CB0041C0E1C13981499159D2404240C1204120C90461B041F0C0006000E81461C480690201C2A1C00F0F2F807901A4808901A4809900A961948201819490D1C007829180BA8018006A96846182216F25BFBCE204000844201D9684685824046010409143A04121468464B4600F03CFA041C2406240E2001001980000A49401800F0C6F9201C0CB018BC9846A146F0BC02BC0847";
			case BPGE ->
					"F0B54F464646C0B48CB0041C0E1C13981499159D2404240C1204120C90461B041F0C0006000E81461C480690201C2A1C00F004F907901A4808901A4809900A961948201819490D1C007829180BA8018006A9684618224FF107F8CE204000844201D9684685824046010409143A04121468464B4600F038FA041C2406240E2001001980000A49401800F0C2F9201C0CB018BC9846A146F0BC02BC0847";
			case BPGE_REV1 ->
					"F0B54F464646C0B48CB0041C0E1C13981499159D2404240C1204120C90461B041F0C0006000E81461C480690201C2A1C00F004F907901A4808901A4809900A961948201819490D1C007829180BA8018006A9684618224FF135F8CE204000844201D9684685824046010409143A04121468464B4600F038FA041C2406240E2001001980000A49401800F0C2F9201C0CB018BC9846A146F0BC02BC0847";
			case AXVE -> "F0B5474680B48CB0041C0D1C129813992404240C1204170C1B041E0C0006000E80461B480690201C00F0E6F8079019480890194809900A951848201818490D1C007829180BA8018006A96846182245F1D7F9CE204000844201D96846858239040914320412146846434600F0D3F9041C2406240E2001001980000A49401800F05DF9201C0CB008BC9846F0BC02BC0847";
			case AXVE_REV1, AXVE_REV2 ->
					"F0B5474680B48CB0041C0D1C129813992404240C1204170C1B041E0C0006000E80461B480690201C00F0E6F8079019480890194809900A951848201818490D1C007829180BA8018006A96846182245F1D3F9CE204000844201D96846858239040914320412146846434600F0D3F9041C2406240E2001001980000A49401800F05DF9201C0CB008BC9846F0BC02BC0847";
			case AXPE -> "F0B5474680B48CB0041C0D1C129813992404240C1204170C1B041E0C0006000E80461B480690201C00F0E6F8079019480890194809900A951848201818490D1C007829180BA8018006A96846182245F19FF9CE204000844201D96846858239040914320412146846434600F0D3F9041C2406240E2001001980000A49401800F05DF9201C0CB008BC9846F0BC02BC0847";
			case AXPE_REV1, AXPE_REV2 ->
					"F0B5474680B48CB0041C0D1C129813992404240C1204170C1B041E0C0006000E80461B480690201C00F0E6F8079019480890194809900A951848201818490D1C007829180BA8018006A96846182245F19BF9CE204000844201D96846858239040914320412146846434600F0D3F9041C2406240E2001001980000A49401800F05DF9201C0CB008BC9846F0BC02BC0847";
			default -> "";
		};

		// A build without a reference string in the switch is reported as expanded without reading
		// the ROM.
		if (monExpansionCode.isEmpty()) return true;

		int offset = mapping.CreateMonIcon();
		// Reading exactly patch.length bytes makes the comparison come down to content only, not
		// to a length mismatch.
		byte[] patch = ByteUtils.hexToBytes(monExpansionCode);
		byte[] current = romAccessor.readBytes(offset, patch.length);

		boolean monExpansion = !Arrays.equals(patch, current);
		cache.put("isMonExpansion", monExpansion ? 1 : 0);
		return monExpansion;
	}

	public int wildMonHeaders() {
		return mapping.gWildMonHeaders();
	}

	public int speciesNamesOffset() {
		Integer offset = cache.get("PokemonNameOffset");
		if (offset != null) return offset;
		int nameOffset = mapping.gSpeciesNames();
		cache.put("PokemonNameOffset", nameOffset);
		return nameOffset;
	}

	public int versionBannerLeft() {
		if (version.isEmeraldProject()) {
			return mapping.SpriteCB_VersionBannerLeft();
		} else if (version.isRubyProject()) {
			return mapping.SpriteCallback_VersionBannerLeft();
		}
		return 0;
	}

	public int trainerClassNames() {
		return mapping.gTrainerClassNames();
	}

	/**
	 * Groups each image's pointer at header +20 by the size read from +8 (width) and +10 (height);
	 * null pointers are skipped. Keys keep first-seen order, and TileSet.mode reduces each group
	 * to one value.
	 */
	public LinkedHashMap<Size, Integer> buildSizeToPicIds(Map<Integer, ImageHeader> imageInfo) {
		LinkedHashMap<Size, List<Integer>> sizeMapping = new LinkedHashMap<>();
		imageInfo.values().forEach(imageHeader -> {
			int ptr = romAccessor.readIntPointer(imageHeader.offset + 20);
			// Returning from the lambda skips this header, like continue in a loop.
			if (ptr == 0) return;
			Size size = new Size(
					romAccessor.readShortValue(imageHeader.offset + 8),
					romAccessor.readShortValue(imageHeader.offset + 10));
			List<Integer> list = sizeMapping.get(size);
			if (list == null) {
				list = new ArrayList<>();
				sizeMapping.put(size, list);
			}
			list.add(ptr);
		});

		LinkedHashMap<Size, Integer> result = new LinkedHashMap<>();
		for (Map.Entry<Size, List<Integer>> entry : sizeMapping.entrySet()) {
			result.put(entry.getKey(), TileSet.mode(entry.getValue()));
		}
		return result;
	}

	/**
	 * The choice is made from the accessor's own version instead of the version field, so the
	 * result follows whatever getGameVersion reports.
	 */
	public int scriptContextSetup() {
		if (romAccessor.getGameVersion().isRubyProject()) {
			return mapping.ScriptContext1_SetupScript();
		}
		return mapping.ScriptContext_SetupScript();
	}

	public int blankSprite4Offset() {
		if (version.isFireRedProject()) {
			return mapping.CreateBlankSprite() + 4;
		}
		return 0;
	}

	/**
	 * Returns 3 when the first instruction of GiveBoxMonInitialMoveset is an ldr directly followed
	 * by a bx, and 2 in every other case. The result is cached under "LarnDataByteSize".
	 */
	public int larnDataByteSize() {
		Integer gLarnData = cache.get("LarnDataByteSize");
		if (gLarnData != null) {
			return gLarnData;
		}

		int gLarnData_p = mapping.GiveBoxMonInitialMoveset();
		int byteSize = 2; // default
		ThumbDecoder.Instruction instr = romAccessor.decodeOp(gLarnData_p);
		if ("ldr".equals(instr.getMnemonic())) {
			// The next instruction sits at the decoded address, after clearFlag, plus the ldr's
			// byte length.
			ThumbDecoder.Instruction next = romAccessor.decodeOp(RomAccessor.clearFlag(instr.getAddress()) + instr.getByteLength());
			if ("bx".equals(next.getMnemonic())) {
				byteSize = 3;
			}
		}

		cache.put("LarnDataByteSize", byteSize);
		return byteSize;
	}

	/**
	 * Follows the pointer stored 24 bytes into SpeciesToNationalPokedexNum.
	 */
	public int speciesPicPointer() {
		return romAccessor.readIntPointer(mapping.SpeciesToNationalPokedexNum() + 24);
	}

	public int checkTrainer() {
		return mapping.CheckTrainer();
	}

	public int monBackPicTableOffset() {
		Integer offset = cache.get("getMonBackPicTableOffset");
		if (offset != null) return offset;
		int backPicTable = mapping.gMonBackPicTable();
		cache.put("getMonBackPicTableOffset", backPicTable);
		return backPicTable;
	}

	public int frontTrainerPicId() {
		return trainerPicId(false);
	}

	public int titleScreenCallback() {
		return mapping.CB2_InitTitleScreen();
	}

	public int tmHmMoves() {
		if (version.isRubyProject()) {
			return mapping.TMHMMoves();
		}
		return mapping.sTMHMMoves();
	}

	public int titleScreenGfx() {
		switch (version.getProjectName()) {
			case EMERALD -> {
				return mapping.sTitleScreenRayquazaGfx();
			}
			case FIRE_RED -> {
				return mapping.gGraphics_TitleScreen_BoxArtMonTiles();
			}
			case RUBY -> {
				return mapping.sLegendaryMonPixelData();
			}
		}
		return 0;
	}

	public int battleMoveInfoOffset() {
		Integer offset = cache.get("BattleMoveInfoOffset");
		if (offset != null) return offset;
		int battleMoveInfoOffset = mapping.gBattleMoves();
		cache.put("BattleMoveInfoOffset", battleMoveInfoOffset);
		return battleMoveInfoOffset;
	}

	public RomMapping getMapping() {
		return mapping;
	}

	public int trainersOffset() {
		return mapping.gTrainers();
	}

	public int hmMovesOffset() {
		if (version.isRubyProject()) {
			return mapping.gHMMoves();
		}
		return mapping.sHMMoves();
	}

	public int objectEventSpritePalettes() {
		return mapping.sObjectEventSpritePalettes();
	}

	/**
	 * FIRE_RED and RUBY point a fixed distance into their string pointer tables, 96 and 56 bytes;
	 * EMERALD has its own table symbol.
	 */
	public int stdStringsOffset() {
		switch (version.getProjectName()) {
			case EMERALD -> {
				return mapping.gPocketNamesStringsTable();
			}
			case FIRE_RED -> {
				return mapping.gStdStringPtrs() + 96;
			}
			case RUBY -> {
				return mapping.gStdStrings() + 56;
			}
		}
		return 0;
	}

	/**
	 * Dereferences the pointer stored 168 bytes into GetEvolutionTargetSpecies. evosPerMon uses
	 * this result as the lower bound for its scan.
	 */
	public int evolutionTargetOffset() {
		return romAccessor.readIntPointer(mapping.GetEvolutionTargetSpecies() + 168);
	}

	public int titleScreenBoxArtPals() {
		switch (version.getProjectName()) {
			case FIRE_RED -> {
				return mapping.gGraphics_TitleScreen_BoxArtMonPals();
			}
			case RUBY -> {
				return mapping.sLegendaryMonPalettes();
			}
		}
		return 0;
	}

	public int trainersWantingBattle() {
		return mapping.CheckForTrainersWantingBattle();
	}

	public int blankSpriteTiles() {
		if (version.isFireRedProject()) {
			return mapping.gTitleScreen_BlankSprite_Tiles();
		}
		return 0;
	}

	public int messageBoxPal() {
		switch (version.getProjectName()) {
			case EMERALD -> {
				return mapping.gMessageBox_Pal();
			}
			case FIRE_RED -> {
				return mapping.gTextWindowPalettes();
			}
			case RUBY -> {
				return mapping.gFontDefaultPalette();
			}
		}
		return 0;
	}

	/**
	 * Starts from 3 and switches to 6 when the address 96 bytes past the icon palette table
	 * differs from the value the unmodified build has there. Builds missing from the switch, such
	 * as the _X and REBUILD ones, keep 3. The count is cached under "MonIconPaletteCount".
	 */
	public int monIconPaletteCount() {
		Integer monIconPalCount = cache.get("MonIconPaletteCount");
		if (monIconPalCount != null) {
			return monIconPalCount;
		}

		int numMonPals = 3;
		int iconPal6 = monIconPaletteOffset() + 32 * 3;
		switch (version) {
			case BPEE -> {
				if (iconPal6 != 14541400) numMonPals = 6;
			}
			case BPRE -> {
				if (iconPal6 != 4011936) numMonPals = 6;
			}
			case BPRE_REV1 -> {
				if (iconPal6 != 4012048) numMonPals = 6;
			}
			case BPGE -> {
				if (iconPal6 != 4011484) numMonPals = 6;
			}
			case BPGE_REV1 -> {
				if (iconPal6 != 4011596) numMonPals = 6;
			}
			case AXVE, AXPE, AXVE_REV1, AXVE_REV2, AXPE_REV1, AXPE_REV2 -> {
				if (iconPal6 != 15296312) numMonPals = 6;
			}
		}
		cache.put("MonIconPaletteCount", numMonPals);
		return numMonPals;
	}

	public int itemDataOffset() {
		Integer offset = cache.get("ItemDataOffset");
		if (offset != null) return offset;
		int sItemsOffset = mapping.gItems();
		cache.put("ItemDataOffset", sItemsOffset);
		return sItemsOffset;
	}

	public int destroyTask() {
		return mapping.DestroyTask();
	}

	public int pokemonLogoGfx() {
		switch (version.getProjectName()) {
			case EMERALD -> {
				return mapping.gTitleScreenPokemonLogoGfx();
			}
			case FIRE_RED -> {
				return mapping.gGraphics_TitleScreen_GameTitleLogoTiles();
			}
			case RUBY -> {
				return mapping.gUnknown_08E9D8CC();
			}
		}
		return 0;
	}

	/**
	 * FIRE_RED-project builds take names from sMapNames; the others use gRegionMapEntries. The
	 * result is memoized either way.
	 */
	public int mapNameDataOffset() {
		Integer mapName = cache.get("MapNameDataOffset");
		if (mapName != null) return mapName;
		int result;
		if (version.isFireRedProject()) {
			result = mapping.sMapNames();
		} else {
			result = mapping.gRegionMapEntries();
		}
		cache.put("MapNameDataOffset", result);
		return result;
	}

	public int experienceTables() {
		return mapping.gExperienceTables();
	}

	public int titleScreenSlashPal() {
		if (version.isFireRedProject()) {
			return mapping.gTitleScreen_Slash_Pal();
		}
		return 0;
	}

	public int itemIconTableOffset() {
		Integer offset = cache.get("ItemIconTableOffset");
		if (offset != null) return offset;
		int sItemIconTable = mapping.gItemIconTable();
		cache.put("ItemIconTableOffset", sItemIconTable);
		return sItemIconTable;
	}

	public int titleScreenTilemap() {
		switch (version.getProjectName()) {
			case EMERALD -> {
				return mapping.sTitleScreenRayquazaTilemap();
			}
			case FIRE_RED -> {
				return mapping.gGraphics_TitleScreen_BoxArtMonMap();
			}
			case RUBY -> {
				return mapping.sLegendaryMonTilemap();
			}
		}
		return 0;
	}

	public int titleScreenLogoMap() {
		switch (version.getProjectName()) {
			case FIRE_RED -> {
				return mapping.gGraphics_TitleScreen_GameTitleLogoMap();
			}
		}
		return 0;
	}

	/**
	 * Like expHandlerOffsets, returns fixed displacements into FIRE_RED functions, and an empty
	 * list for other builds. Cmd_getexp contributes two entries.
	 */
	public List<Integer> battleExpOffsets() {
		List<Integer> offsets = new ArrayList<>();
		if (version.isFireRedProject()) {
			offsets.add(mapping.MoveBattleBarGraphically() + 322);
			int Cmd_getexp = mapping.Cmd_getexp();
			offsets.add(Cmd_getexp + 658);
			offsets.add(Cmd_getexp + 1358);
			offsets.add(mapping.ApplyDaycareExperience() + 64);
			offsets.add(mapping.TakeSelectedPokemonFromDaycare() + 40);
			offsets.add(mapping.ItemUseCB_RareCandy() + 38);
			offsets.add(mapping.GetLevelFromMonExp() + 66);
			offsets.add(mapping.GetLevelFromBoxMonExp() + 66);
			offsets.add(mapping.PokemonUseItemEffects() + 1104);
			offsets.add(mapping.PokemonItemUseNoEffect() + 826);
		}
		return offsets;
	}

	public int typeNameOffset() {
		Integer typeNameOffset = cache.get("TypeNameOffset");
		if (typeNameOffset != null) return typeNameOffset;
		int sTypeNames = mapping.gTypeNames();
		cache.put("TypeNameOffset", sTypeNames);
		return sTypeNames;
	}

	/**
	 * FIRE_RED-only list; PSA_PrintMessage contributes two entries, 12 bytes apart.
	 */
	public List<Integer> expUpdateOffsets() {
		List<Integer> offsets = new ArrayList<>();
		if (version.isFireRedProject()) {
			offsets.add(mapping.OakOldManHandleExpUpdate() + 34);
			offsets.add(mapping.PlayerHandleExpUpdate() + 34);
			offsets.add(mapping.PokedudeHandleExpUpdate() + 34);

			int PSA_PrintMessage = mapping.PSA_PrintMessage();
			offsets.add(PSA_PrintMessage + 194);
			offsets.add(PSA_PrintMessage + 206);
			offsets.add(mapping.TryIncrementMonLevel() + 56);
			offsets.add(mapping.BufferMonSkills() + 820);
			offsets.add(mapping.UpdateExpBarObjs() + 72);
		}
		return offsets;
	}

	public int versionGfx() {
		switch (version.getProjectName()) {
			case EMERALD -> {
				return mapping.gTitleScreenEmeraldVersionGfx();
			}
			case RUBY -> {
				return mapping.gVersionTiles();
			}
		}
		return 0;
	}

	/**
	 * BPEE, and BPRE builds whose GetEggSpecies starts with the expected halfword, read the count
	 * as one more than the byte 50 bytes into GetEggSpecies. Other BPRE builds find it by running
	 * the Thumb scanner. Every other build, and any scan that finds nothing, ends up at 0, which
	 * becomes the default of 5.
	 */
	public int evosPerMon() {
		Integer evoSize = cache.get("EVOS_PER_MON");
		if (evoSize != null) return evoSize;

		// An AtomicInteger is used because the scanner's lambda can only capture effectively final
		// locals, so it needs a mutable holder.
		AtomicInteger evoPerMon = new AtomicInteger();
		int gEggSpecies = mapping.GetEggSpecies();
		switch (version) {
			case BPEE -> evoPerMon.set(1 + romAccessor.readUnsignedByte(gEggSpecies + 50));
			case BPRE -> {
				if (romAccessor.readShortValue(gEggSpecies) != 46576) {
					// look for the ldrh that reads the evolution table and derive the entry count from its offset
					int evoTable = speciesCount * 5 * 6;
					int evolutionTargetOffset2 = evolutionTargetOffset();
					ThumbCpu scanner = romAccessor.getStub();
					// The scanner is shared through getStub, so it is reset before a new run.
					scanner.reset();
					scanner.setRegisterChained(0, 2);
					// Emulates up to 100 steps from the start of GetEggSpecies; the callback sees
					// each instruction with the emulated register state.
					scanner.start(gEggSpecies, 100, false, (context, instruction) -> {
						List<ThumbDecoder.Operand> operands = instruction.getOperands();
						if (instruction.getMnemonic().equals("ldrh")) {
							int pointerToOffset = RomAccessor.clearFlag(context.readRegister(operands.get(1).value));
							// Both bounds are strict, so a load from the table's first byte is
							// ignored.
							if (pointerToOffset > evolutionTargetOffset2 && pointerToOffset < evolutionTargetOffset2 + evoTable) {
								// The offset into the table divided by 8 gives the count: an ldrh
								// reading 40 bytes past the table start yields 5.
								evoPerMon.set((pointerToOffset - evolutionTargetOffset2) / 8);
								context.stop();
							}
						}
					});
				} else {
					evoPerMon.set(1 + romAccessor.readUnsignedByte(gEggSpecies + 50));
				}
			}
		}
		Integer result = evoPerMon.get();
		if (result == 0) {
			result = 5;
		}
		cache.put("EVOS_PER_MON", result);
		return result;
	}

	/**
	 * Returns 387 when the mapping has no positive address for GetNationalPokedexCount; otherwise
	 * it returns one more than the halfword 24 bytes in.
	 */
	public int nationalDexPicOffset() {
		int nationalPokedexMax = mapping.GetNationalPokedexCount();
		if (nationalPokedexMax <= 0)
			return 387;
		return romAccessor.readShortValue(nationalPokedexMax + 24) + 1;
	}

	public int trainerMoneyOffset() {
		if (version.isRubyProject()) {
			return mapping.gTrainerMoney();
		}
		return mapping.gTrainerMoneyTable();
	}

	public int titleScreenRubyOffset() {
		switch (version.getProjectName()) {
			case RUBY -> {
				return mapping.CB2_InitTitleScreen() + 744;
			}
		}
		return 0;
	}

	public int speciesInfoOffset() {
		Integer offset = cache.get("MonBaseStatsOffset");
		if (offset != null) return offset;
		int sSpeciesInfo = mapping.gSpeciesInfo();
		cache.put("MonBaseStatsOffset", sSpeciesInfo);
		return sSpeciesInfo;
	}

	public int frontPicTableOffset() {
		Integer offset = cache.get("MonFrontPicTableOffset");
		if (offset != null) return offset;
		int monFrontPicTable = mapping.gMonFrontPicTable();
		cache.put("MonFrontPicTableOffset", monFrontPicTable);
		return monFrontPicTable;
	}

	public int battleMoveDescOffset() {
		Integer offset = cache.get("BattleMoveDescOffset");
		if (offset != null) return offset;
		int index = romAccessor.getGameVersion().isRubyProject() ? mapping.gMoveDescriptions() : mapping.gMoveDescriptionPointers();
		cache.put("BattleMoveDescOffset", index);
		return index;
	}

	public int titleScreenBgPalettes() {
		switch (version.getProjectName()) {
			case EMERALD -> {
				return mapping.gTitleScreenBgPalettes();
			}
			case FIRE_RED -> {
				return mapping.gGraphics_TitleScreen_GameTitleLogoPals();
			}
			case RUBY -> {
				return mapping.gUnknown_08E9F624();
			}
		}
		return 0;
	}

	public int abilityNameOffset() {
		Integer index = cache.get("AbilityNameOffset");
		if (index != null) return index;
		int sAbilityNames = mapping.gAbilityNames();
		cache.put("AbilityNameOffset", sAbilityNames);
		return sAbilityNames;
	}

	public int flamesOrLeavesPal() {

		if (version.isFireRed())
			return mapping.sFlames_Pal();
		if (version.isLeafGreen()) {
			return mapping.sLeaves_Pal();
		}
		return 0;
	}

	public int legendaryMarkingColor() {
		if (version.isGemstone()) {
			return mapping.UpdateLegendaryMarkingColor();
		}
		return 0;
	}

	public int levelUpLearnsets() {
		return mapping.gLevelUpLearnsets();
	}

	public int pokedexEntries() {
		return mapping.gPokedexEntries();
	}

	public int flamesOrLeavesGfx() {
		if (version.isFireRed())
			return mapping.sFlames_Gfx();
		if (version.isLeafGreen()) {
			return mapping.sLeaves_Gfx();
		}
		return 0;
	}

	/**
	 * Only EMERALD reads its value from the ROM, as a word 28 bytes into GetTrainerNameFromId. The
	 * FIRE_RED and RUBY values, and the fallback, equal the trainerCount that initConstants sets
	 * for FIRE_RED, RUBY and EMERALD.
	 */
	public int trainerNameOffset() {
		switch (version.getProjectName()) {
			case EMERALD -> {
				return romAccessor.readInt(mapping.GetTrainerNameFromId() + 28);
			}
			case FIRE_RED -> {
				return 743;
			}
			case RUBY -> {
				return 694;
			}
		}
		return 855;
	}

	public int trainerFrontPicTable() {
		return mapping.gTrainerFrontPicTable();
	}

	public int moveNameOffset() {
		Integer index = cache.get("MoveNameOffset");
		if (index != null) return index;
		int sMoveNames = mapping.gMoveNames();
		cache.put("MoveNameOffset", sMoveNames);
		return sMoveNames;
	}

	public int borderBgTiles() {
		if (version.isFireRedProject()) {
			return mapping.sBorderBgTiles();
		}
		return 0;
	}

	public int objectEventGraphicsInfoPointers() {
		return mapping.gObjectEventGraphicsInfoPointers();
	}

	public int trainerApproachDistance() {
		return mapping.GetTrainerApproachDistance();
	}

	public int itemUseOnFieldCb() {
		if (version.isRubyProject()) {
			return mapping.gFieldItemUseCallback();
		}
		return mapping.sItemUseOnFieldCB();
	}

	/** The level-cap patch's address lists (ActivityGMaxLv), in the order it writes them. */
	public List<Integer> getLevelAddresses() {
		return expHandlerOffsets();
	}

	/**
	 * Forwards to battleExpOffsets, so it is empty for builds outside the FIRE_RED project.
	 */
	public List<Integer> getCapAddresses() {
		return battleExpOffsets();
	}

	/**
	 * Forwards to expUpdateOffsets.
	 */
	public List<Integer> getCapMinusOneAddresses() {
		return expUpdateOffsets();
	}

	/**
	 * Forwards to setMonExpList, which has a single entry for FIRE_RED builds and no entries
	 * otherwise.
	 */
	public List<Integer> getStatAddresses() {
		return setMonExpList();
	}

	/** The bytes of the ROM this adapter describes. */
	public byte[] getRomData() {
		return romAccessor.getBytes();
	}

	/**
	 * One address, 28 bytes into SetMonExpWithMaxLevelCheck; the level list uses 22 bytes into the
	 * same function.
	 */
	public List<Integer> setMonExpList() {
		List<Integer> result = new ArrayList<>();
		if (version.isFireRedProject()) {
			result.add(mapping.SetMonExpWithMaxLevelCheck() + 28);
		}
		return result;
	}

	public int monIconPaletteIndicesOffset() {
		Integer offset = cache.get("MonIconPaletteIndicesOffset");
		if (offset != null) return offset;
		int index = mapping.gMonIconPaletteIndices();
		cache.put("MonIconPaletteIndicesOffset", index);
		return index;
	}

	public int borderBgMap() {
		if (version.isFireRedProject()) {
			return mapping.sBorderBgMap();
		}
		return 0;
	}

	public int[] backgroundPals2() {
		return mapping.gGraphics_TitleScreen_BackgroundPals_2();
	}

	public int logoShineGfx() {

		if (version.isEmeraldProject()) {
			return mapping.sTitleScreenLogoShineGfx();
		}
		if (version.isFireRedProject()) {
			return mapping.sSlash_Gfx();
		}
		if (version.isRubyProject()) {
			return mapping.sLogoShineTiles();
		}
		return 0;
	}

	/**
	 * Final for the same reason as detectVersion: the constructor calls it. It writes shared
	 * statics, and also MapSections.MAPSEC_NONE, so every reader sees values for the build of the
	 * most recently constructed adapter.
	 */
	public final void initConstants() {
		mapsecNone = mapping.MAPSEC_NONE();
		MapSections.MAPSEC_NONE = mapsecNone;
		fontNormal = mapping.FONT_NORMAL();
		fontSmall = mapping.FONT_SMALL();
		// REBUILD builds get 386 and all others 411; this is set before the switch, regardless of
		// project name.
		speciesCount = version.isReBuild() ? 386 : 411;

		// Project names other than these three leave the remaining statics as they were, which may
		// be values an earlier adapter wrote.
		switch (version.getProjectName()) {
			case EMERALD -> {
				expTableSize = 5;
				itemUse = 376;
				healLocationBase = 65;
				keyItemsPocket = 5;
				healLocationsSize = 93;
				trainerCount = 855;
			}
			case FIRE_RED -> {
				expTableSize = 2;
				itemUse = 374;
				healLocationBase = 106;
				keyItemsPocket = 2;
				healLocationsSize = 148;
				trainerCount = 743;
			}
			case RUBY -> {
				expTableSize = 5;
				itemUse = 348;
				healLocationBase = 57;
				healLocationsSize = 83;
				keyItemsPocket = 5;
				trainerCount = 694;
			}
		}
	}

	public int copyrightPressStartMap() {
		switch (version.getProjectName()) {
			case FIRE_RED -> {
				return mapping.gGraphics_TitleScreen_CopyrightPressStartMap();
			}
		}
		return 0;
	}

	public int backdropTilemap() {
		switch (version.getProjectName()) {
			case RUBY -> {
				return mapping.sBackdropTilemap();
			}
		}
		return 0;
	}

	/**
	 * Reads the byte 44 bytes into GetHealLocationIndexByMap and adds one.
	 */
	public int healLocationIndex() {
		int GetHealLocationIndexByMap = mapping.GetHealLocationIndexByMap();
		return romAccessor.readUnsignedByte(GetHealLocationIndexByMap + 44) + 1;
	}

	public int titleScreenPhase1() {
		if (version.isGemstone()) {
			return mapping.Task_TitleScreenPhase1();
		}
		return 0;
	}

	public int monShinyPalOffset() {
		Integer index = cache.get("MonShinyPalTableOffset");
		if (index != null) return index;
		int gMonShinyPaletteTable = mapping.gMonShinyPaletteTable();
		cache.put("MonShinyPalTableOffset", gMonShinyPaletteTable);
		return gMonShinyPaletteTable;
	}

	public int monPalOffset() {
		Integer index = cache.get("MonNormalPalTableOffset");
		if (index != null) return index;
		int gMonPaletteTable = mapping.gMonPaletteTable();
		cache.put("MonNormalPalTableOffset", gMonPaletteTable);
		return gMonPaletteTable;
	}

	public int trainerFrontPicPalOffset() {
		return mapping.gTrainerFrontPicPaletteTable();
	}

	/**
	 * The cache is checked first. A mapping result of 1 or below returns 0 without caching, so
	 * later calls try again. A scan that finds no match caches 0.
	 */
	public int mapGroupsOffset() {
		Integer offset = cache.get("gMapGroups");
		if (offset != null) return offset;
		int mapHeadersOffset = mapping.Overworld_GetMapHeaderByGroupAndId();
		if (mapHeadersOffset <= 1) {
			return 0;
		}

		// the first word-aligned ROM pointer loaded by ldr is the map group table
		AtomicInteger gMapGroups = new AtomicInteger();
		// Runs the shared scanner from the start of the map header lookup for at most 50 steps,
		// then stops at the first match.
		romAccessor.getStub().restart(mapHeadersOffset, 50, (context, instruction) -> {
			if ("ldr".equals(instruction.getMnemonic())) {
				int value = instruction.lastValue();
				// Requiring a 4-byte-aligned value above 0x08000000 keeps constants below the
				// GBA's ROM mapping and misaligned values from being taken as the table address.
				if (value % 4 == 0 && value > 0x08000000) {
					gMapGroups.set(RomAccessor.clearFlag(value));
					context.stop();
				}
			}
		});

		// clearFlag is applied to the value before it is stored and cached.
		Integer result = gMapGroups.get();
		cache.put("gMapGroups", result);
		return result;
	}

	public int monIconOffset() {
		Integer index = cache.get("MonIconTableOffset");
		if (index != null) return index;
		int gMonIconTable = mapping.gMonIconTable();
		cache.put("MonIconTableOffset", gMonIconTable);
		return gMonIconTable;
	}

	public int eggMoves() {
		return mapping.gEggMoves();
	}

}
