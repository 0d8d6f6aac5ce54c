package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import app.cache.HexByte;
import app.cache.io.CoverSection;
import app.cache.model.page.Chapter;
import app.cache.model.page.Page;
import app.core.tools.settings.AppPaths;
import app.evolution.custom.util.rom.pic.TileSet;
import app.gba.editor.core.rom.RomAccessor;
import app.tools.core.settings.AppContext;
import app.util.PrefsHelper;
import app.util.RomLogStore;
import com.bralerex.tools.activity.ActivityGMaxLv;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.RomLogDetailsActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What the app keeps about a ROM in files of its own: the image screen's favourites database
 * (romPicFavorites.dat) and the ROM edit log (one file per logged save).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RomDataStoreTest {
    /**
     * A favourites file of an older layout (no _color_count column) is rebuilt in the current
     * layout with its rows kept and the colour count set to its default, 16. A ROM sees the rows
     * of its file name (a "(patched)" suffix left out) and of "ALL", not another ROM's; a
     * formula's stored "\n" is a line break.
     */
    @Test
    public void anOldFileIsRebuiltAndARomSeesItsOwnAndSharedRows() throws Exception {
        File opened = new File(AppPaths.externalStorageDir, "fav/game(patched).gba");
        opened.getParentFile().mkdirs();
        Files.copy(TestRom.write(null).toPath(), opened.toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        RomAccessor rom = TestRom.openTool(TestRom.openInMain(opened), "等级上限", ActivityGMaxLv.class).rom;

        File file = new File(AppPaths.configsDir, "romPicFavorites.dat");
        file.delete();
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("create table `FAVORITES` (_uuid TEXT UNIQUE PRIMARY KEY, _rom_group TEXT,"
                + " _pic_group TEXT, _name TEXT, _pic_formula TEXT, _pal_formula TEXT,"
                + " _width INTEGER, _height INTEGER)");
            String insert = "insert into `FAVORITES` values (?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(insert, new Object[] {"a", "game.file", "背包", "mine", "0x100\\n0x200", "0x300", 2, 3});
            db.execSQL(insert, new Object[] {"b", "other.file", "其他", "theirs", "0x100", "0x300", 1, 1});
            db.execSQL(insert, new Object[] {"c", "ALL", "背包", "shared", "0x400", "0x500", 4, 5});
        }
        // The defaults (rom_pic_def_favorites.db, which holds no rows) count as loaded.
        PrefsHelper.getDefault().putInt("RomPicFavoritesDefDataVersion", 22);
        PrefsHelper.getDefault().apply();

        List<Chapter> chapters = TileSet.loadChapters(rom);
        assertEquals(1, chapters.size());
        assertEquals("背包", chapters.get(0).getTitle());
        List<Page> pages = chapters.get(0).getPages();
        assertEquals(2, pages.size());
        Page mine = pages.get(0).id.equals("a") ? pages.get(0) : pages.get(1);
        Page shared = pages.get(0).id.equals("c") ? pages.get(0) : pages.get(1);
        assertEquals("mine", mine.text);
        assertEquals("0x100\n0x200", mine.layout);
        assertEquals("0x300", mine.tag);
        assertEquals(2, mine.version);
        assertEquals(3, mine.revision);
        assertEquals(16, mine.bits);
        assertEquals("shared", shared.text);
        assertEquals(5, shared.revision);

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor row = db.rawQuery("select _color_count from `FAVORITES` where _uuid = ?",
                 new String[] {"b"})) {
            row.moveToFirst();
            assertEquals(16, row.getInt(0));
        }
    }

    /**
     * A logged save keeps, per 8-byte row of the ROM (rows in address order), each written byte's
     * value before the save and after it; bytes not written stay empty. Writes at 0x200006 (four
     * bytes over 0xFF) and 0x200020 give the rows 0x200000 (bytes 6, 7), 0x200008 (bytes 0, 1) and
     * 0x200020 (byte 0), as the log's details screen reads them.
     */
    @Test
    public void aLoggedSaveKeepsOldAndNewBytesPerRow() throws Exception {
        RomLogStore.clear();
        AppContext.getInstance().setRomLogEnable(true);
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        RomAccessor rom = TestRom.openTool(main, "等级上限", ActivityGMaxLv.class).rom;
        rom.resetPending();
        rom.writeAt(0x200006, new byte[] {1, 2, 3, 4});
        rom.writeAt(0x200020, new byte[] {9});
        rom.commit();
        rom.logEdit(CoverSection.LV_MAX, "rows", "");
        AppContext.getInstance().setRomLogEnable(false);

        RomLogDetailsActivity.start(main, RomLogStore.getAll().get(0));
        RomLogDetailsActivity details =
            TestRom.start(RomLogDetailsActivity.class, shadowOf(main).getNextStartedActivity());
        TestRom.await(() -> details.offsetAdapter != null, "the log's rows");
        assertEquals(3, details.romLogBean.getGroupCount());
        int[] rows = {0x200000, 0x200008, 0x200020};
        int[][] written = {{6, 0xFF, 1, 7, 0xFF, 2}, {0, 0xFF, 3, 1, 0xFF, 4}, {0, 0xFF, 9}};
        for (int row = 0; row < 3; row++) {
            assertEquals(rows[row], details.startIndexEdit.readInt(row));
            Pair<HexByte[], HexByte[]> bytes = details.startIndexEdit.readGroup(row);
            int filled = 0;
            for (int i = 0; i < 8; i++) {
                filled += bytes.first[i] == null ? 0 : 1;
                filled += bytes.second[i] == null ? 0 : 1;
            }
            assertEquals(written[row].length / 3 * 2, filled);
            for (int k = 0; k < written[row].length; k += 3) {
                int at = written[row][k];
                assertEquals((byte) written[row][k + 1], bytes.first[at].value);
                assertEquals((byte) written[row][k + 2], bytes.second[at].value);
            }
        }
    }
}
