package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.cache.model.page.Chapter;
import app.core.tools.settings.AppPaths;
import app.db.insert.CustomDatabase;
import app.util.PrefsHelper;
import java.io.File;
import app.cache.model.page.Page;
import app.drag.sort.DragSortAdapter;
import app.evolution.custom.util.rom.pic.TileSet;
import com.bralerex.tools.activity.ActivityNLZ;
import com.bralerex.tools.activity.RomPicFavoritesSortActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The image screen's favourites (图片替换 > 收藏夹): its sort button opens the sort screen with
 * the favourite groups; groups dragged there keep their new order once saved, in the dialog and
 * for the next load, and a cancel keeps the order they had.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FavoritesSortTest {
    /**
     * Two favourite groups for every ROM ("ALL"), stored in the order 背包, 战斗背景; 背包 holds
     * the pages 背包 1 and 背包 2 (ids bag1, bag2) in that order. The favourites file is made as
     * the app leaves it once it has loaded its default favourites (the asset
     * rom_pic_def_favorites.db holds none), so the table starts empty and the defaults count as
     * loaded.
     */
    static void seedFavorites() throws Exception {
        File file = new File(AppPaths.configsDir, "romPicFavorites.dat");
        file.delete();
        file.getParentFile().mkdirs();
        file.createNewFile();
        CustomDatabase db = new CustomDatabase(file, true);
        TileSet.createFavoritesTable(db);
        db.close();
        PrefsHelper.getDefault().putInt("RomPicFavoritesDefDataVersion", 22);
        PrefsHelper order = PrefsHelper.forName("romPicFavorites");
        order.putInt("背包", 0);
        order.putInt("战斗背景", 1);
        order.putInt("bag1", 0);
        order.putInt("bag2", 1);
        order.apply();
        for (String name : new String[] {"战斗背景 1", "背包 1", "背包 2"}) {
            Page page = new Page(name);
            page.id = name.startsWith("背包") ? "bag" + name.charAt(name.length() - 1) : page.id;
            page.type = "ALL";
            page.label = name.substring(0, name.length() - 2);
            page.layout = "0x100";
            page.tag = "0x200";
            page.version = 1;
            page.revision = 1;
            page.bits = 16;
            TileSet.savePage(page);
        }
    }

    static ActivityNLZ openFavorites() throws Exception {
        ActivityNLZ screen = TestRom.openTool(TestRom.openInMain(TestRom.write(null)), "图片替换", ActivityNLZ.class);
        seedFavorites();
        TestRom.menu(screen, "收藏夹");
        View dialog = screen.folderDialog.getWindow().getDecorView();
        TestRom.await(() -> TestRom.find(dialog, "背包") != null, "the favourite groups");
        return screen;
    }

    static RomPicFavoritesSortActivity openSort(ActivityNLZ screen) {
        screen.folderDialog.findViewById(R.id.btn_folder_picker_sort).performClick();
        TestRom.idle();
        return TestRom.start(RomPicFavoritesSortActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    static List<String> titles(List<Chapter> chapters) {
        List<String> titles = new ArrayList<>();
        for (Chapter chapter : chapters) {
            titles.add(chapter.getTitle());
        }
        return titles;
    }

    /** Drags the row at from onto the row at to, as the list's touch helper reports a drag. */
    static void drag(RecyclerView list, DragSortAdapter<?> rows, int from, int to) {
        RecyclerView.ViewHolder source = list.findViewHolderForAdapterPosition(from);
        RecyclerView.ViewHolder target = list.findViewHolderForAdapterPosition(to);
        rows.getDragCallback().onMove(list, source, target);
        rows.getDragCallback().clearView(list, source);
        TestRom.idle();
    }

    static void drag(RomPicFavoritesSortActivity sort, int from, int to) {
        drag(sort.recyclerView, sort.groupAdapter, from, to);
    }

    /**
     * The first open makes the favourites file and loads the default favourites into it from the
     * asset rom_pic_def_favorites.db, which holds the table and no rows.
     */
    @Test
    public void theFirstOpenMakesTheFavoritesFileFromTheDefaults() throws Exception {
        File file = new File(AppPaths.configsDir, "romPicFavorites.dat");
        file.delete();
        ActivityNLZ screen = TestRom.openTool(TestRom.openInMain(TestRom.write(null)), "图片替换",
            ActivityNLZ.class);
        TestRom.menu(screen, "收藏夹");
        TestRom.await(() -> screen.folderDialog != null
            && screen.folderDialog.findViewById(R.id.iv_folder_picker_refresh).getVisibility()
                == View.GONE, "the favourites");
        assertTrue(screen.folderDialog.folders.isEmpty());
        assertEquals(22, PrefsHelper.getDefault().getInt("RomPicFavoritesDefDataVersion", 0));
        CustomDatabase db = new CustomDatabase(file, true);
        assertEquals(0, db.select("FAVORITES").execute().length());
        db.close();
    }

    @Test
    public void aDraggedGroupOrderIsSavedAndShownInTheFavorites() throws Exception {
        ActivityNLZ screen = openFavorites();
        assertEquals(List.of("背包", "战斗背景"), titles(screen.folderDialog.folders));
        RomPicFavoritesSortActivity sort = openSort(screen);
        assertTrue(TestRom.find(sort.recyclerView, "战斗背景") != null);

        drag(sort, 1, 0);
        sort.findViewById(R.id.done).performClick();
        TestRom.idle();

        assertTrue(sort.isFinishing());
        assertEquals(List.of("战斗背景", "背包"), titles(screen.folderDialog.folders));
        assertEquals(List.of("战斗背景", "背包"), titles(TileSet.loadChapters(screen.rom)));
    }

    /** A group opened on the sort screen shows its pages, and their dragged order is kept too. */
    @Test
    public void pagesDraggedInAGroupKeepTheirOrder() throws Exception {
        ActivityNLZ screen = openFavorites();
        RomPicFavoritesSortActivity sort = openSort(screen);
        TestRom.click(sort.recyclerView, "背包");
        RecyclerView pages = sort.recyclerView.findViewHolderForAdapterPosition(0)
            .itemView.findViewById(R.id.child_list);
        assertTrue(TestRom.find(pages, "背包 2") != null);

        drag(pages, (DragSortAdapter<?>) pages.getTag(), 1, 0);
        sort.findViewById(R.id.done).performClick();
        TestRom.idle();

        List<String> names = new ArrayList<>();
        for (Page page : TileSet.loadChapters(screen.rom).get(0).getPages()) {
            names.add(page.text);
        }
        assertEquals(List.of("背包 2", "背包 1"), names);
    }

    @Test
    public void cancelKeepsTheOrder() throws Exception {
        ActivityNLZ screen = openFavorites();
        RomPicFavoritesSortActivity sort = openSort(screen);
        drag(sort, 1, 0);
        sort.findViewById(R.id.cancel).performClick();
        TestRom.idle();

        assertTrue(sort.isFinishing());
        assertEquals(List.of("背包", "战斗背景"), titles(screen.folderDialog.folders));
        assertEquals(List.of("背包", "战斗背景"), titles(TileSet.loadChapters(screen.rom)));
    }
}
