/*
 * Stores picture favorites in a FAVORITES table inside romPicFavorites.dat in the configs
 * directory, and turns them into Chapter and Page lists for a ROM. Every reader and writer goes
 * through openFavoritesDb. It creates the file and table when they are missing, and it rebuilds
 * the table when the first row's columns don't match the nine expected ones. It also copies in the
 * bundled default rows when the file is new or the stored default-data version is below 22.
 * Display order comes from indexes in the "romPicFavorites" preferences: saveChapters writes them,
 * and sortPages and sortPagesByName read them.
 */
package app.evolution.custom.util.rom.pic;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.shared.editor.common.util.sort.SortUtils;
import app.app.core.core.core.util.StringUtils;
import app.cache.ExtensionFragment;
import app.cache.JsonList;
import app.settings.Constants;
import app.util.PrefsHelper;
import app.assets.io.TileFormat;
import app.core.tools.settings.AppPaths;
import app.assets.io.FileDeleter;
import app.assets.io.FileUtils2;
import app.gba.editor.core.rom.RomAccessor;
import app.cache.model.page.Page;
import app.db.insert.CustomDatabase;
import app.db.insert.InsertBuilder;
import app.db.insert.TableBuilder;
import app.db.insert.TableEditor;
import app.cache.model.page.Chapter;

public class TileSet {
	/**
	 * Copies every FAVORITES row into the target as child inserts of one builder, which is
	 * executed once at the end. Missing width and height default to 1 and color count to 16, the
	 * same defaults loadChapters uses. It does not create the target table itself.
	 */
	public static void copyFavorites(CustomDatabase fromDatabase, CustomDatabase toDatabase) {
		JsonList rows = fromDatabase.select("FAVORITES").execute();
		InsertBuilder toInsert = toDatabase.insert("FAVORITES");
		for(int iRow = 0; iRow < rows.length(); iRow++) {
			ExtensionFragment values = rows.optWrapper(iRow);
			InsertBuilder insert = toDatabase.insert("FAVORITES");
			insert.withValue("_uuid", values.getString("_uuid"));
			insert.withValue("_rom_group", values.getString("_rom_group"));
			insert.withValue("_pic_group", values.getString("_pic_group"));
			insert.withValue("_name", values.getString("_name"));
			insert.withValue("_pic_formula", values.getString("_pic_formula"));
			insert.withValue("_pal_formula", values.getString("_pal_formula"));
			insert.withNumber("_width", values.getInt("_width", 1));
			insert.withNumber("_height", values.getInt("_height", 1));
			insert.withNumber("_color_count", values.getInt("_color_count", 16));
			toInsert.addChild(insert);
		}
		toInsert.execute();
	}
	public static void createFavoritesTable(CustomDatabase db) {
		TableBuilder tb = db.builder("FAVORITES");
		// The column order here must stay in step with the columns array in openFavoritesDb, which
		// compares the stored keys with this layout on every open.
		tb.addColumn("_uuid", String.class, true);
		tb.column("_rom_group", String.class);
		tb.column("_pic_group", String.class);
		tb.column("_name", String.class);
		tb.column("_pic_formula", String.class);
		tb.column("_pal_formula", String.class);
		tb.column("_width", Integer.class);
		tb.column("_height", Integer.class);
		tb.column("_color_count", Integer.class);
		tb.create();
	}
	/**
	 * Sorts the chapters in place by the index stored under each chapter title and returns the
	 * same list.
	 */
	public static List<Chapter> sortPages(List<Chapter> pages) {
		PrefsHelper prefs = PrefsHelper.forName("romPicFavorites");
		SortUtils.sort(pages, (p0, p1) -> compareChapters(prefs, p0, p1));
		return pages;
	}

	/**
	 * A title with no stored index counts as Integer.MAX_VALUE, so it sorts after all indexed
	 * titles. For example, indexes 0 and 3 compare as -1, and two unindexed titles compare as
	 * equal.
	 */
	public static int compareChapters(PrefsHelper prefs, Chapter p0, Chapter p1) {
		int i0 = prefs.getInt(p0.getTitle(), Integer.MAX_VALUE);
		int i1 = prefs.getInt(p1.getTitle(), Integer.MAX_VALUE);
		return Integer.compare(i0, i1);
	}

	/**
	 * Orders pages by the index stored under each page id, not by page name. Pages with no index
	 * go last.
	 */
	public static List<Page> sortPagesByName(List<Page> pages) {
		PrefsHelper prefs = PrefsHelper.forName("romPicFavorites");
		SortUtils.sort(pages, (p0, p1) -> comparePages(prefs, p0, p1));
		return pages;
	}

	public static List<Chapter> loadChapters(RomAccessor romAccessor2) {
		LinkedHashMap groupFragmentMap = new LinkedHashMap();
		PrefsHelper prefs = PrefsHelper.forName("romPicFavorites");
		// On the first call only, this seeds indexes 0 to 8 for nine default group titles so those
		// chapters lead in that order. Everything is committed with one apply.
		boolean hasDefSorted = prefs.getBoolean("initDefSort");
		if(!hasDefSorted) {
			prefs.putBoolean("initDefSort", true);
			String[] firstGroups = new String[]{"属性图标", "投球图", "启动页面", "背包", "战斗页面", "战斗背景", "精灵概况", "训练师卡片", "图鉴列表"};
			for(int iFirstGroup = 0; iFirstGroup < firstGroups.length; iFirstGroup++) {
				prefs.putInt(firstGroups[iFirstGroup], iFirstGroup);
			}
			prefs.apply();
		}
		// Rows are selected when _rom_group equals any of the keys (ROM file, game version,
		// "ALL"), joined with OR conditions.
		LinkedHashSet<String> ROM_GROUP_NAMES = buildSourceKeys(romAccessor2);
		CustomDatabase db = openFavoritesDb();
		app.db.insert.TileSet<JsonList> favorites = db.select("FAVORITES");
		for (String string : ROM_GROUP_NAMES) {
			favorites.where.or("_rom_group", string);
		}
		JsonList rowsList = favorites.execute();
		for(int iRow = 0; iRow < rowsList.length(); iRow++) {
			ExtensionFragment values = rowsList.optWrapper(iRow);
			String uuid = values.getString("_uuid");
			String romGroup = values.getString("_rom_group");
			String picGroup = values.getString("_pic_group");
			String name = values.getString("_name");
			String picFormula = values.getString("_pic_formula");
			String palFormula = values.getString("_pal_formula");
			int width = values.getInt("_width", 1);
			int height = values.getInt("_height", 1);
			int colorCount = values.getInt("_color_count", 16);
			Page page = new Page(name);
			page.id = uuid;
			page.type = romGroup;
			page.label = picGroup;
			// Stored formulas contain a literal backslash followed by n. The regex matches that
			// pair and turns each one into a real newline.
			page.layout = picFormula.replaceAll("\\\\n", "\n");
			page.tag = palFormula.replaceAll("\\\\n", "\n");
			// Width, height and color count are kept in the page fields version, revision and
			// bits. savePage writes them back from the same fields.
			page.version = width;
			page.revision = height;
			page.bits = colorCount;
			// Groups are kept in the order they first appear in the query result until sortPages
			// reorders the chapters.
			List<Page> pageList = (List) groupFragmentMap.get(picGroup);
			if (pageList == null) {
				pageList = new ArrayList();
				groupFragmentMap.put(picGroup, pageList);
			}
			pageList.add(page);
		}
		List<Chapter> chapters = new ArrayList();
		Iterator iterator = groupFragmentMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, List<Page>> entry = (Map.Entry) iterator.next();
			Chapter chapter = new Chapter((String) entry.getKey());
			List<Page> page = (List) entry.getValue();
			sortPagesByName(page);
			chapter.setPages(page);
			chapters.add(chapter);
		}
		db.close();
		sortPages(chapters);
		return chapters;
	}
	/**
	 * Copies the bundled asset "rom_pic_def_favorites.db" to a temp file, opens it, and appends
	 * all of its rows to toDatabase. It then closes and deletes the temp file.
	 */
	public static void writeFavorites(CustomDatabase toDatabase) {
		File createdFile = FileUtils2.createTempFile("db");
		TileFormat.copyAssetToFile("rom_pic_def_favorites.db", createdFile);
		CustomDatabase fromDatabase = new CustomDatabase(createdFile, true);
		copyFavorites(fromDatabase, toDatabase);
		fromDatabase.close();
		FileDeleter.deleteFile(createdFile);
	}

	/**
	 * Inserts one row built from the page's fields. A null page or one with a blank id is ignored.
	 * The database is opened and closed for each call.
	 */
	public static void savePage(Page page) {
		if(page != null) {
			if (!StringUtils.isBlank(page.id)) {
				CustomDatabase db = openFavoritesDb();
				InsertBuilder ib = db.insert("FAVORITES");
				ib.withValue("_uuid", page.id);
				ib.withValue("_rom_group", page.type);
				ib.withValue("_pic_group", page.label);
				ib.withValue("_name", page.text);
				ib.withValue("_pic_formula", page.layout);
				ib.withValue("_pal_formula", page.tag);
				ib.withNumber("_width", page.version);
				ib.withNumber("_height", page.revision);
				ib.withNumber("_color_count", page.bits);
				ib.execute();
				db.close();
			}
		}
	}
	/**
	 * Returns an open database that the caller must close, as savePage, deletePage and
	 * loadChapters do.
	 */
	public static CustomDatabase openFavoritesDb() {
		File dbFile = new File(AppPaths.configsDir, "romPicFavorites.dat");
		boolean exists = dbFile.exists();
		int dbVersion = 22;
		CustomDatabase db;
		if(!exists) {
			try {
				dbFile.createNewFile();
			} catch (Exception e) {
			}
			db = new CustomDatabase(dbFile, true);
			createFavoritesTable(db);
		} else {
			db = new CustomDatabase(dbFile, true);
		}

		// Only the first row is read, and its key list is compared with the expected columns by
		// count and then by position. An empty table skips the check.
		app.db.insert.TileSet favorites = db.select("FAVORITES");
		favorites.first();
		favorites.limit(1);
		ExtensionFragment fragment = (ExtensionFragment)favorites.execute();
		if(fragment.isNotEmpty()) {
			boolean refresh = false;
			List keyList = fragment.keyList();
			String[] columns = new String[]{"_uuid", "_rom_group", "_pic_group", "_name", "_pic_formula", "_pal_formula", "_width", "_height", "_color_count"};
			if(keyList.size() != 9) {
				refresh = true;
			} else {
				for(int notEqual = 0; notEqual < 9; notEqual++) {
					if(!columns[notEqual].equals(keyList.get(notEqual))) {
						refresh = true;
						break;
					}
				}
			}

			// Stored columns differ from the expected layout: rebuild the table and copy the rows over
			if(refresh) {
				// The old file is copied to a temp file, then recreated with a fresh table. Its
				// rows are copied back through copyFavorites, which keeps only the nine known
				// columns and fills in defaults. The temp copy is then deleted.
				db.close();
				File file = FileUtils2.createTempFile("db");
				FileUtils2.copyFile(dbFile, file);

				try {
					dbFile.delete();
					dbFile.createNewFile();
				} catch (Exception e) {
				}

				CustomDatabase fromDatabase = new CustomDatabase(file, true);
				db = new CustomDatabase(dbFile, true);
				createFavoritesTable(db);
				copyFavorites(fromDatabase, db);
				fromDatabase.close();
				file.delete();
			}
		}

		// Default favorites are loaded for a new file or when the stored default data version is older
		if(exists) {
			// Suppose the stored version is 22: this returns without reloading. A stored value of
			// 0 (never set) or 21 falls through, and the defaults are appended to the existing
			// table again.
			if(dbVersion <= PrefsHelper.getDefault().getInt("RomPicFavoritesDefDataVersion", 0)) {
				return db;
			}
		}

		PrefsHelper prefs = PrefsHelper.getDefault();
		// The new version is stored before writeFavorites runs, so the defaults are not copied
		// again on the next open.
		prefs.putInt("RomPicFavoritesDefDataVersion", dbVersion);
		prefs.apply();
		writeFavorites(db);
		return db;
	}

	public static void deletePage(Page page) {
		// Removes the row whose _uuid matches the page id. A null page or a blank id does nothing.
		if(page != null && !StringUtils.isBlank(page.id)) {
			CustomDatabase db = openFavoritesDb();
			TableEditor updateEditor = db.edit("FAVORITES");
			updateEditor.where("_uuid", page.id);
			updateEditor.delete();
			db.close();
		}
	}

	/**
	 * Builds three match keys in order: the layer name plus ".file", the project name with any
	 * digits from the version name, and "ALL". For example, project P with version name "V2" gives
	 * "P_2", and a version name without digits gives just "P".
	 */
	public static LinkedHashSet<String> buildSourceKeys(RomAccessor romAccessor) {
		LinkedHashSet<String> names = new LinkedHashSet();
		Constants version = romAccessor.getGameVersion();
		String verName = version.getProjectName().name();
		String full = StringUtils.isNotEmpty(version.name().replaceAll("\\D", "")) ? verName + "_" + version.name().replaceAll("\\D", "") : verName;
		// Strips a trailing "(patched)" or "(patched-N)", so "Game(patched-2)" becomes
		// "Game.file".
		names.add(romAccessor.getLayerName().replaceFirst("\\(patched(-\\d+)?\\)$", "") + ".file");
		names.add(full);
		names.add("ALL");
		return names;
	}

	/**
	 * Same rule as compareChapters, but keyed by page id.
	 */
	public static int comparePages(PrefsHelper prefs, Page p0, Page p1) {
		int i0 = prefs.getInt(p0.id, Integer.MAX_VALUE);
		int i1 = prefs.getInt(p1.id, Integer.MAX_VALUE);
		return Integer.compare(i0, i1);
	}

	/**
	 * Writes each chapter's list position under its title and each page's position within its
	 * chapter under its id. These are the indexes that sortPages and sortPagesByName read, and
	 * titles and ids share one preference store.
	 */
	public static void saveChapters(List<Chapter> chapters) {
		PrefsHelper prefs = PrefsHelper.forName("romPicFavorites");
		for(int iChapter = 0; iChapter < chapters.size(); iChapter++) {
			Chapter chapter = (Chapter)chapters.get(iChapter);
			prefs.putInt(chapter.getTitle(), iChapter);
			List<Page> pages = chapter.getPages();
			for (int iPage = 0; iPage < pages.size(); iPage++) {
				prefs.putInt((pages.get(iPage)).id, iPage);
			}
		}
		prefs.apply();
	}
}
