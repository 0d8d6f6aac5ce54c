/*
 * Editor screen for the world map of the ROM that an open AdvanceMapActivity already holds; it
 * finishes right away when no such activity exists. One of two map fragments is chosen by game
 * version. The action bar's Save, info and export-image items are all forwarded through the shared
 * BaseMapActivity API. Export builds a file name from the fragment's preview and opens a save-file
 * browser with a WorldMapEditorTask. onExportRequested writes the bitmap to the chosen entry. The
 * data source is borrowed from AdvanceMapActivity, and release on destroy is asked for only when
 * nothing was borrowed.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.WorldMapImageView;

import app.app.core.core.core.util.AppActivityManager;
import app.settings.MenuAction;
import app.cache.OptionBuilder;
import app.rom.tools.entity.FilePath;
import app.editor.callback.FileEntry;
import app.activity.common.callbacks.WorldMapEditorTask;
import app.ui.base.BaseFragment;
import app.worldmap.editor.MapEditDialog;
import app.worldmap.editor.FlyPointEditor;
import app.worldmap.editor.BaseMapActivity;
import app.assets.io.FileUtils2;
import app.gba.editor.core.rom.RomAccessor;

public class WorldMapEditorActivity extends RomBaseActivity {

    /**
     * Null until onCreate passes the early-finish check. Every menu action dereferences it.
     */
    public BaseMapActivity mapFragment = null;
    public AdvanceMapActivity advanceMapActivity;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WorldMapEditorActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The editor works on the ROM held by an open AdvanceMapActivity. This reference is also
        // what createDataSource reads from.
        advanceMapActivity = AppActivityManager.getInstance().findActivity(AdvanceMapActivity.class);
        // super.onCreate still has to run before finish, because Android requires every onCreate
        // to call through to its superclass.
        if (advanceMapActivity == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_map_editor);
        // The map view is set up for the ROM's game version before either fragment is created.
        WorldMapImageView.configureForVersion(rom.getGameVersion());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 火红项目与其它项目使用不同的地图编辑 fragment
        if (rom.getGameVersion().isFireRedProject()) {
            // The fragment type depends on the project config. Both types are driven through the
            // BaseMapActivity API, so the menu handler does not care which one is active.
            mapFragment = BaseFragment.restoreOrCreate(fragmentManager, savedInstanceState, MapEditDialog.class);
        } else {
            // Passing savedInstanceState lets a recreated activity reuse the existing fragment
            // instead of adding a second one.
            mapFragment = BaseFragment.restoreOrCreate(fragmentManager, savedInstanceState, FlyPointEditor.class);
        }
        switchFragment(mapFragment);
        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.addItems(
                new OptionBuilder(MenuAction.SAVE, "保存"),
                new OptionBuilder(MenuAction.DOC, "地址信息"),
                new OptionBuilder(MenuAction.EXPORT_PIC, "导出图片")
        );
        actionBar.setOnMoreMenuClickListener(this::onMoreMenuItemClicked);
    }

    /**
     * The index is ignored; items are matched only by their MenuAction, so reordering addItems
     * does not change behaviour.
     */
    private void onMoreMenuItemClicked(int index, OptionBuilder optionBuilder) {
        if (optionBuilder.action == MenuAction.SAVE) {
            mapFragment.applyChanges();
        } else if (optionBuilder.action == MenuAction.DOC) {
            mapFragment.showMapInfo();
        } else if (optionBuilder.action == MenuAction.EXPORT_PIC) {
            exportMapPicture();
        }
    }

    @NonNull
    public AdvanceMapActivity getAdvanceMapActivity() {
        return advanceMapActivity;
    }

    public final void exportMapPicture() {
        Pair<String, Bitmap> currentPreview = mapFragment.getPreview();
        FilePath fileEntry = rom.newFilePath();
        // For a preview named "X", the name becomes "/X_" plus a timestamp, and the extension is
        // then set to png.
        fileEntry.setName("/" + currentPreview.first + "_" + FileUtils2.timestampName());
        fileEntry.setExtension("png");
        String fullName = fileEntry.toString();
        FileBrowserActivity.startSaveFile(this, "导出大地图图片", new File(fullName), "png", new WorldMapEditorTask(this, currentPreview));
    }

    public void onExportRequested(Pair<String, Bitmap> currentPreview, FileEntry fileEntry) {
        // The Bitmap in the pair's second slot is written, and the toast reports the entry's name.
        FileUtils2.saveBitmap(currentPreview.second, fileEntry);
        showToast("已导出" + fileEntry.getName());
    }

    @Override
    @Nullable
    public RomAccessor createDataSource() {
        // Null only in the no-AdvanceMapActivity case, which onCreate also finishes early.
        if (advanceMapActivity == null) {
            return null;
        }
        return advanceMapActivity.getDataSource();
    }

    @Override
    public boolean shouldReleaseOnDestroy() {
        // Returns false whenever the accessor was taken from AdvanceMapActivity, so this screen
        // does not ask for release of data it does not own.
        return advanceMapActivity == null;
    }
}
