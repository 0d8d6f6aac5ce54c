/*
 * Edits one map header of a loaded ROM at a time through five tab pages (map, movement
 * permissions, events, wild encounters, header) and writes changed data back into the ROM. Startup
 * parses map banks and names into mapRepository and then opens map (0,0). Each opened map is a
 * copy of the stored header, held in mapInfo and drawn into map and border bitmaps. Pages report
 * pending changes only if they were visited since the map was opened, and leaving or switching
 * maps with changes shows a save dialog. Saving first asks computeSize how many new bytes
 * relocated data needs, then applyMapList writes each changed section, commits the ranges and logs
 * what differed.
 */
package com.bralerex.tools.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.widget.CenterLayoutManager;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.PokeMapImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.activity.RomAccessor;
import app.ui.base.MainThread;
import app.ui.adapter.StringChoiceAdapter;
import app.activity.callbacks.AdvanceMapResultListener;
import app.rom.tools.callback.TilesetIdCallback;
import app.rom.tools.config.EditorState;
import app.tools.core.settings.AppContext;
import app.settings.MenuAction;
import app.rom.tools.dialog.MapPickerDialog;
import app.rom.tools.dialog.NoMapDialog;
import app.rom.tools.dialog.PopupUtils;
import app.rom.tools.dialog.SearchDialog;
import app.ui.dialog.MainActivityTask;
import app.cache.OptionBuilder;
import app.cache.SaveDataType;
import app.rom.tools.entity.FilePath;
import app.editor.callback.FileEntry;
import app.rom.tools.fragment.PageFactory;
import app.rom.tools.menu.MapMenus;
import app.rom.tools.model.map.MapBank;
import app.rom.tools.model.map.MapEvents;
import app.rom.tools.model.map.MapHeader;
import app.rom.tools.model.map.MapLayout;
import app.rom.tools.model.map.MapRepository;
import app.rom.tools.model.map.connection.MapConnection;
import app.rom.tools.model.map.event.FlyPoint;
import app.rom.tools.model.map.event.PersonEvent;
import app.rom.tools.model.map.event.SignEvent;
import app.rom.tools.model.map.event.TriggerEvent;
import app.cache.entries.types.WarpEvent;
import app.rom.tools.model.map.script.MapScript;
import app.rom.tools.model.map.script.ScriptEntry;
import app.cache.codec.image.pairs.tile.TileFormat;
import app.cache.codec.image.pairs.Tileset;
import app.cache.codec.image.bitmap.entries.BlockHeader;
import app.rom.tools.model.map.wild.WildData;
import app.rom.tools.model.map.wild.WildSlot;
import app.rom.tools.model.map.wild.WildTable;
import app.db.callback.OpenCloseAction;
import app.db.callback.BeginFinishAction;
import app.db.callback.IntProvider;
import app.rom.tools.ui.page.HeaderFragment;
import app.worldmap.core.ui.editor.MapEditorFragment;
import app.worldmap.editor.MapEventFragment;
import app.rom.tools.ui.page.MapTabPage;
import app.rom.tools.ui.page.SpawnEditFragment;
import app.util.BitmapUtils;
import app.util.NumberUtils;
import app.util.HexFormat;
import app.util.ToastUtil;
import app.assets.io.FileUtils2;
import app.rom.tools.util.loader.DeferredLoader;
import app.rom.tools.util.name.MapName;
import app.rom.tools.util.parser.MapParser;
import app.cache.io.CoverSection;

public class AdvanceMapActivity extends RomBaseActivity implements BlockHeader.MapLookup {
    /**
     * tabAdapter shows these titles in this order, and the clicked position is used directly as
     * the index into tabPages. The list must stay aligned with the order in which createTabs adds
     * pages.
     */
    public static final List<String> TAB_TITLES = new ArrayList<String>() {{
        add("地图");
        add("运动许可");
        add("事件");
        add("野生精灵");
        add("地图头");
    }};
    public RecyclerView recyclerView;
    public MapHeader mapInfo;
    public StringChoiceAdapter tabAdapter;
    public MapPickerDialog bottomSheet;
    public NoMapDialog jumpDialog;
    public TextView titleView;
    public MainActivityTask eventDialog;
    public MapParser mapSetting;
    public ViewGroup container;
    public SearchDialog searchDialog;
    public PokeMapImageView mapImageView;
    /**
     * Holds -1 until createTabs calls switchPage(0). switchPage compares against it to ignore
     * re-selecting the page that is already shown, and skips the map-view capture while it is
     * still -1.
     */
    public int currentIndex = -1;
    /**
     * Indexes are fixed throughout: 2 is cast to MapEventFragment, 3 to SpawnEditFragment and 4 to
     * HeaderFragment. Changing the insertion order in createTabs breaks every one of those casts.
     */
    public final List<MapTabPage> tabPages = new ArrayList<>();
    /**
     * Page indexes visited since the current map was opened. getChangedTabs only asks these pages
     * for changes, and openMapAtPosition resets the set to the current page.
     */
    public final HashSet<Integer> visitedPages = new HashSet<>();
    public MapRepository mapRepository = new MapRepository();
    public List<MapName> mapList = new ArrayList<>();
    /**
     * Set when the user picks save in the unsaved-changes dialog. The save's finish step reopens
     * pendingPair only while this is true, and openMapAtPosition clears it again.
     */
    public boolean needRedoMap = false;
    /**
     * Bank and map waiting to be opened once the unsaved-changes dialog is answered. It stays null
     * when the dialog came from leaving the activity, which makes discard finish the activity
     * instead.
     */
    public Pair<Integer, Integer> pendingPair = null;
    /**
     * Keyed by the primary and secondary tileset values joined with an underscore.
     * setHeaderFlag(true) clears it so that changed tileset data is read again.
     */
    public final Map<String, Tileset> tilesetCache = new HashMap<>();
    public boolean modified = false;
    /**
     * Tab to select once the next openMapAtPosition reaches its close step, or -1 for none. Only
     * the values 0 to 4 are acted on.
     */
    public int pendingPageIndex = -1;
    /**
     * Event index for the events page to select after a map opens, or -1. It is used only when
     * pendingPageIndex is 2.
     */
    public int targetEventIndex = -1;
    public DeferredLoader idLoader = new DeferredLoader();
    /**
     * Distinct positive primary and secondary ids gathered by collectEventIds and kept sorted.
     * loadMapData empties it before each reload.
     */
    public final List<Integer> eventIds = new ArrayList<>();
    /**
     * Refreshes every name-dependent view when the map-name update action arrives. The new names
     * are taken from AppContext, not from the intent extras.
     */
    public final BroadcastReceiver mapNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bralerex.tools.beta.MAP_NAME_UPDATE".equals(intent.getAction())) {
                // takeRichTextItems may return null, in which case the header page, picker and
                // title are left unchanged.
                List items = AppContext.getInstance().takeRichTextItems();
                if (items != null) {
                    ((HeaderFragment) tabPages.get(4)).updateMapNames(mapList, items);
                    bottomSheet.setItems((MapName[]) items.toArray(new MapName[0]));
                    titleView.setText(mapInfo.getName());
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Order matters: an open popup in container consumes back first, then unsaved changes open
        // the save dialog. Only with neither does the activity close.
        if (PopupUtils.dismissTop(container)) {
            return;
        }
        if (onSaveCheck()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bralerex.tools.R.layout.activity_advance_map);
        registerMapNameReceiver();
        // Tabs are created before the views are wired, so page 0 is current before anything else
        // runs. showLoadingDialog then parses the ROM and opens the first map, using the dialogs
        // that initViews created.
        createTabs(savedInstanceState);
        initViews();
        showLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMapNameReceiver();
    }

    public final void reloadAsync() {
        // Loads map names off the main thread. preloadMapNames stops early once the activity is
        // finishing, so closing the screen ends the loop.
        MainThread.runInBackground(() -> preloadMapNames());
    }

    private void preloadMapNames() {
        for (MapName name : mapList) {
            if (isFinishing()) {
                return;
            }
            name.load();
        }
    }

    /**
     * Lets every page react to a completed save through its own onSaved hook.
     */
    public void notifyTabsSaved() {
        for (MapTabPage page : tabPages) {
            page.onSaved();
        }
    }

    public final void refreshAllTabs() {
        for (MapTabPage page : tabPages) {
            page.onRefresh();
        }
    }

    /**
     * Two-step save through placeInFreeSpace. get() supplies the byte count from computeSize, and
     * set() receives an offset from which applyMapList places relocated or new data. Both steps
     * use the same changed list, so the reserved size matches what is written.
     */
    public final void saveMaps(List<SaveDataType> changedTypes) {
        placeInFreeSpace(new IntProvider() {
            @Override
            public int get() {
                return computeSize(changedTypes);
            }

            @Override
            public void set(int offset, int length) {
                applyMapList(changedTypes, offset);
            }
        });
    }

    public List<Integer> getEventIds() {
        return eventIds;
    }

    /**
     * Returns true when it has shown the save dialog, meaning the caller must stop. Returns false
     * when no visited page reports a change.
     */
    public final boolean onSaveCheck() {
        List<SaveDataType> list = getChangedTabs();
        if (list.isEmpty()) {
            return false;
        }
        eventDialog.setData(list);
        eventDialog.show();
        return true;
    }

    /**
     * Wires the tab strip, the title, the map picker, the save dialog, the search and no-map
     * dialogs and the action-bar menu. showLoadingDialog's close step uses bottomSheet and
     * jumpDialog, so this must run first, as onCreate does.
     */
    public final void initViews() {
        container = (ViewGroup) findViewById(2131231618);
        recyclerView = (RecyclerView) findViewById(2131232053);
        recyclerView.setLayoutManager(new CenterLayoutManager(this));
        tabAdapter = new StringChoiceAdapter(context, TAB_TITLES);
        recyclerView.setAdapter(tabAdapter);
        titleView = (TextView) findViewById(2131232509);
        tabAdapter.setOnItemClickListener(this::onTabClick);
        // Tapping the title area opens the map picker at the map currently open.
        findViewById(2131231642).setOnClickListener(this::onTitleClick);
        bottomSheet = new MapPickerDialog(this);
        bottomSheet.setOnMapSelectedListener(this::onMapSelected);
        eventDialog = new MainActivityTask(this);
        eventDialog.setPositiveListener(this::onSaveClick);
        eventDialog.setNegativeListener(this::onDiscardClick);
        searchDialog = new SearchDialog(this, rom);
        jumpDialog = new NoMapDialog(this);
        // The no-map dialog appears only when map (0,0) is missing at open. Closing it ends the
        // activity.
        jumpDialog.setOnDismissListener(this::onDialogDismiss);
        MyActionBar bar = getOrCreateActionBar();
        bar.setPopupItems(MapMenus.create());
        bar.setOnMoreMenuClickListener((position, item) -> onMenuItemClick(position, item));
    }

    private void onDialogDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * Highlights and scrolls to the tab first. onShow runs only when switchPage actually changed
     * page, so tapping the current tab again does nothing more.
     */
    private void onTabClick(String title, int position) {
        tabAdapter.setSelectedIndex(position);
        recyclerView.scrollToPosition(position);
        if (switchPage(position)) {
            tabPages.get(currentIndex).onShow();
        }
    }

    /**
     * With no map open, the picker gets -1 for both the bank and the map.
     */
    private void onTitleClick(View view) {
        MapHeader header = mapInfo;
        int bank = -1;
        int map;
        if (header != null) {
            bank = header.getId();
            map = mapInfo.getIndex();
        } else {
            map = -1;
        }
        bottomSheet.show(bank, map);
    }

    /**
     * Picks from the sheet go through the unsaved-changes check, because dialog is true.
     */
    private void onMapSelected(int bank, int map) {
        openMapInternal(bank, map, true);
    }

    /**
     * needRedoMap makes the save's finish step open pendingPair afterwards. Only the types the
     * user ticked in the dialog are saved.
     */
    private void onSaveClick(View view) {
        needRedoMap = true;
        saveMaps(eventDialog.getSelected());
    }

    /**
     * With a pending map, this opens that map, which replaces mapInfo with a fresh copy from
     * mapRepository and so drops the edits. When the dialog came from leaving, it finishes the
     * activity.
     */
    private void onDiscardClick(View view) {
        Pair<Integer, Integer> pair = pendingPair;
        if (pair != null) {
            openMapAtPosition(pair.first, pendingPair.second);
        } else {
            finish();
        }
    }

    /**
     * SAVE writes every change of the visited pages without asking. REFRESH refreshes the pages
     * and reopens the current map with no save prompt, so unsaved edits are replaced by a fresh
     * copy.
     */
    private void onMenuItemClick(int position, OptionBuilder item) {
        switch (item.action) {
            case SAVE:
                saveMaps(getChangedTabs());
                break;
            case REFRESH:
                refreshAllTabs();
                openMapInternal(mapInfo.getId(), mapInfo.getIndex(), false);
                break;
            case EDIT:
                WorldMapEditorActivity.start(context);
                break;
            case SEARCH:
                searchDialog.show();
                break;
            case EXPORT:
                exportMapImage();
                break;
            case EDIT_BLOCK: {
                // Passes the current layout's two tilesets and the blocks selected on the current
                // page to the block editor.
                MapLayout layout = mapInfo.getLayout();
                MapBlockEditorActivity.start(context, rom, layout.getPrimaryTileset(),
                        layout.getSecondaryTileset(), tabPages.get(currentIndex).getSelectedBlocks());
                break;
            }
            case DOOR:
                MapDoorAnimateActivity.launch(context, rom, mapRepository, mapInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Empties previously collected ids before idLoader runs TilesetIdCallback with this activity.
     */
    public final void loadMapData() {
        eventIds.clear();
        idLoader.load(new TilesetIdCallback(this));
    }

    public final void showLoadingDialog() {
        // open() parses the ROM into banks and map names. close() relies on that data: it starts
        // name preloading and id loading, opens map (0,0) without a prompt, and gives the picker
        // the repository that now holds the banks.
        run("正在加载地图", new OpenCloseAction() {
            @Override
            public void close() {
                reloadAsync();
                loadMapData();
                openMapInternal(0, 0, false);
                bottomSheet.setRepository(mapRepository);
            }

            @Override
            public void open() {
                mapSetting = new MapParser(rom);
                List<MapBank> banks = mapSetting.parseBanks();
                mapRepository.setBanks(banks);
                mapList = mapSetting.parseMapNames();
                for (MapName element : mapList) {
                    // Each name gets its id as a two-digit hex label in square brackets.
                    element.setLabel("[" + NumberUtils.toHex(element.getId(), 2) + "]");
                }
            }
        });
    }

    public final void unregisterMapNameReceiver() {
        RomAccessor.unregister(mapNameReceiver);
    }

    /**
     * Page order here defines the tab indexes used everywhere else. Indexes 0 and 1 are both
     * MapEditorFragment classes, taken from different packages. switchPage(0) makes the first page
     * current before any map is open.
     */
    public final void createTabs(Bundle state) {
        FragmentManager fm = getSupportFragmentManager();
        tabPages.add(PageFactory.create(fm, state, MapEditorFragment.class));
        tabPages.add(PageFactory.create(fm, state, app.worldmap.editor.MapEditorFragment.class));
        tabPages.add(PageFactory.create(fm, state, MapEventFragment.class));
        tabPages.add(PageFactory.create(fm, state, SpawnEditFragment.class));
        tabPages.add(PageFactory.create(fm, state, HeaderFragment.class));
        switchPage(0);
    }

    /**
     * Counts only bytes for data that applyMapList relocates or creates. Sections that keep their
     * size or shrink are rewritten in place and add nothing. Each size here must match what
     * applyMapList claims from the offset, or later writes run past the reserved space.
     */
    public final int computeSize(List<SaveDataType> changedList) {
        int size = 0;
        for (SaveDataType type : changedList) {
            int extra;
            switch (type) {
                case LAYOUT: {
                    MapLayout layout = mapInfo.getLayout();
                    int width = layout.getOriginalWidth();
                    int height = layout.getOriginalHeight();
                    // Growing from 20x20 to 30x20 counts 600 blocks at 2 bytes, which is 1200
                    // bytes and already a multiple of 4. Shrinking adds nothing, because smaller
                    // block arrays are written in place.
                    int blockCount = layout.getWidth() * layout.getHeight();
                    if (blockCount > width * height) {
                        size += HexFormat.alignTo4(blockCount * 2);
                    }
                    int borderWidth = layout.getOriginalBorderWidth();
                    int borderHeight = layout.getOriginalBorderHeight();
                    int borderCount = layout.getBorderWidth() * layout.getBorderHeight();
                    // The border counts only when it grows, and its aligned size reaches size +=
                    // extra through break. An unchanged or smaller border hits continue and skips
                    // that line.
                    if (borderCount > borderWidth * borderHeight) {
                        extra = HexFormat.alignTo4(borderCount * 2);
                        break;
                    }
                    continue;
                }
                case EVENT: {
                    MapEvents events = mapInfo.getEvents();
                    int personCount = events.getPersonCount();
                    int warpCount = events.getWarpCount();
                    int triggerCount = events.getTriggerCount();
                    int signCount = events.getSignCount();
                    // A map with no event header but at least one event needs a new 20-byte
                    // header: four count bytes and four list pointers.
                    if (events.getOffset() <= 0 && personCount + warpCount + triggerCount + signCount != 0) {
                        size += 20;
                    }
                    // A grown list is moved whole, so the full new count is reserved. Growing
                    // persons from 3 to 5 reserves 5 × 24 = 120 bytes. The record sizes 24, 8, 16
                    // and 12 match the strides applyMapList writes.
                    if (personCount > events.getOriginalPersonCount()) {
                        size += personCount * 24;
                    }
                    if (warpCount > events.getOriginalWarpCount()) {
                        size += warpCount * 8;
                    }
                    if (triggerCount > events.getOriginalTriggerCount()) {
                        size += triggerCount * 16;
                    }
                    if (signCount > events.getOriginalSignCount()) {
                        size += signCount * 12;
                    }
                    int originalFlyCount = events.getOriginalFlyPointCount();
                    int flyCount = events.getFlyPointCount();
                    // Reserves 8 bytes for each fly point the events page reports as added, plus 8
                    // for each point by which the count grew.
                    if (flyCount > originalFlyCount) {
                        size += (((MapEventFragment) tabPages.get(2)).getAddedFlyPoints().size()
                                + (flyCount - originalFlyCount)) * 8;
                    }
                    continue;
                }
                // The wild and header pages compute their own sizes from the tables and scripts
                // they hold.
                case WILD:
                    extra = ((SpawnEditFragment) tabPages.get(3)).getRequiredSize();
                    break;
                case HEADER:
                    extra = ((HeaderFragment) tabPages.get(4)).getRequiredSize();
                    break;
                default:
                    continue;
            }
            size += extra;
        }
        return size;
    }

    /**
     * Keeps the shared EditorState and this activity's flag in step; isModified reads the local
     * copy.
     */
    public void setModifiedFlag(boolean modified) {
        EditorState.setModified(modified);
        this.modified = modified;
    }

    /**
     * Returns false and does nothing when position is already current. Before leaving a page, its
     * map view, if it has one, is kept in mapImageView, so getMapImageView still returns a view
     * after switching to a page without one. The EXPORT menu item is set checked only for
     * positions 0 to 2.
     */
    public final boolean switchPage(int position) {
        if (currentIndex == position) {
            return false;
        }
        if (currentIndex != -1) {
            PokeMapImageView view = tabPages.get(currentIndex).getMapView();
            if (view != null) {
                mapImageView = view;
            }
        }
        refreshPage(position);
        switchFragment(tabPages.get(position));
        getOrCreateActionBar().setItemChecked(MenuAction.EXPORT, position <= 2);
        currentIndex = position;
        visitedPages.add(position);
        return true;
    }

    /**
     * For the open map, the warp is selected on the events page at once. For another map, that map
     * is opened through the save check with tab 2 pending, and warpIndex is stored for
     * openMapAtPosition's close step to pass to selectEvent.
     */
    public void showWarp(int bank, int map, int warpIndex) {
        if (mapInfo.getIndex() == map && mapInfo.getId() == bank) {
            WarpEvent warp = mapInfo.getEvents().getWarps().get(warpIndex);
            ((MapEventFragment) tabPages.get(2)).selectWarp(warp);
        } else {
            setMapItem(bank, map, 2);
            targetEventIndex = warpIndex;
        }
    }

    public MapRepository getMapRepository() {
        return mapRepository;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * x is the bank and y the map. A missing (0,0), the startup target, shows the no-map dialog
     * instead of a toast. With dialog set and unsaved changes, the target is parked in pendingPair
     * and the save dialog decides what happens next.
     */
    public final void openMapInternal(int x, int y, boolean dialog) {
        if (!isMapExists(x, y)) {
            if (x == 0 && y == 0) {
                jumpDialog.show();
                return;
            }
            ToastUtil.showToast("地图(" + x + "," + y + ")不存在");
            return;
        }
        if (dialog) {
            List<SaveDataType> list = getChangedTabs();
            if (list.isEmpty()) {
                openMapAtPosition(x, y);
            } else {
                pendingPair = new Pair<>(x, y);
                eventDialog.setData(list);
                eventDialog.show();
            }
        } else {
            openMapAtPosition(x, y);
        }
    }

    public boolean isMapExists(int x, int y) {
        return mapRepository.isExists(x, y);
    }

    @Nullable
    public MapHeader getMapInfoAt(int x, int y) {
        return mapRepository.getMapInfo(x, y);
    }

    /**
     * Builds a Tileset from two TileFormat reads and caches it; primary 3 and secondary 7 are
     * stored under "3_7". A cache hit skips reading the ROM, so after tileset data changes the
     * cache must be cleared by setHeaderFlag(true).
     */
    public Tileset getMapBlock(int primary, int secondary) {
        String key = primary + "_" + secondary;
        Tileset tileset = tilesetCache.get(key);
        if (tileset == null) {
            app.gba.editor.core.rom.RomAccessor source = rom;
            TileFormat entry1 = new TileFormat(source, primary);
            TileFormat entry2 = new TileFormat(source, secondary);
            tileset = new Tileset(source, entry1, entry2);
            tilesetCache.put(key, tileset);
        }
        return tileset;
    }

    /**
     * Writes each changed section of mapInfo into the ROM. Relocated or new data starts at
     * currentOffset, and the offset advances so each section claims the next free bytes. A
     * commitRange that returns false marks a difference in that range and adds a log line. begin()
     * writes and saves; finish() notifies the pages and may open a pending map.
     */
    public final void applyMapList(final List<SaveDataType> changedTypes, final int currentOffset) {
        saveActionList(new BeginFinishAction() {
            // Called through titleView.post from the header step, so the title and picker update
            // on the UI thread. mapInfo gets the name as well, so the open copy matches the stored
            // header.
            private void applyMapName(MapName name) {
                int bank = mapInfo.getId();
                int map = mapInfo.getIndex();
                mapInfo.setMapName(name);
                // The stored header too: the map picker lists it and reopening the map copies it.
                mapRepository.getMapInfo(bank, map).setMapName(name);
                titleView.setText(name.getName() + "(" + bank + "," + map + ")");
                bottomSheet.setSelection(bank, map);
            }

            @Override
            public void begin() {
                // getAndAdd returns the start of each new block while moving the cursor.
                // getAndAdd(20) at 0x100 returns 0x100 and leaves 0x114.
                AtomicInteger offset = new AtomicInteger(currentOffset);
                StringBuilder log = new StringBuilder();
                // info collects section names, each followed by a separator, and log collects one
                // line per change. Both lose their trailing character before the log entry is
                // written.
                StringBuilder info = new StringBuilder("修改");
                rom.beginLog();
                for (SaveDataType type : changedTypes) {
                    switch (type) {
                        case LAYOUT: {
                            info.append("布局、");
                            MapLayout layout = mapInfo.getLayout();
                            int layoutOffset = layout.getOffset();
                            int oldWidth = layout.getOriginalWidth();
                            int oldHeight = layout.getOriginalHeight();
                            int width = layout.getWidth();
                            int height = layout.getHeight();
                            int[] blocks = layout.getBlocks();
                            int blocksOffset = layout.getBlocksOffset();
                            boolean replace;
                            boolean offsetChanged;
                            // With the same dimensions, blocks are rewritten in place at 2 bytes
                            // each. Only a range that differs counts as a layout change.
                            if (width == oldWidth && height == oldHeight) {
                                rom.setPosition(blocksOffset);
                                for (int data : blocks) {
                                    rom.writeShortNext(data);
                                }
                                replace = !rom.commitRange(blocksOffset, rom.getPosition());
                                offsetChanged = false;
                            } else {
                                int newSize = width * height;
                                int oldSize = oldWidth * oldHeight;
                                // When growing, the old block area is filled with 0xFFFF for each
                                // old block, and the full array is written at the free-space
                                // cursor. That space must hold width × height × 2 bytes.
                                if (newSize > oldSize) {
                                    log.append("地图宽高扩大到：").append(width).append("x").append(height).append("\n");
                                    rom.setPosition(blocksOffset);
                                    for (int i = 0; i < oldSize; i++) {
                                        rom.writeShortNext(65535);
                                    }
                                    rom.setPosition(offset.get());
                                    blocksOffset = offset.get();
                                    for (int data : blocks) {
                                        rom.writeShortNext(data);
                                        offset.getAndAdd(2);
                                    }
                                    offsetChanged = true;
                                } else {
                                    log.append("地图宽高缩小到：").append(width).append("x").append(height).append("\n");
                                    rom.setPosition(blocksOffset);
                                    for (int data : blocks) {
                                        rom.writeShortNext(data);
                                    }
                                    int d = oldSize - newSize;
                                    for (int i = 0; i < d; i++) {
                                        rom.writeShortNext(65535);
                                    }
                                    offsetChanged = false;
                                }
                                replace = true;
                            }
                            if (replace) {
                                log.append("修改地图布局\n");
                            }
                            // Width and height are 32-bit little-endian values at the start of the
                            // layout record, committed as the range +0 to +8.
                            rom.writeIntLE(layoutOffset, width);
                            rom.writeIntLE(layoutOffset + 4, height);
                            rom.commitRange(layoutOffset, layoutOffset + 8);
                            if (offsetChanged) {
                                // layout.getBlocksOffset() still returns the original address,
                                // because only the local variable moved. repoint receives the old
                                // address and then the new one.
                                rom.repoint(layout.getBlocksOffset(), blocksOffset);
                            }
                            int oldBorderWidth = layout.getOriginalBorderWidth();
                            int oldBorderHeight = layout.getOriginalBorderHeight();
                            int borderWidth = layout.getBorderWidth();
                            int borderHeight = layout.getBorderHeight();
                            int[] border = layout.getBorder();
                            int borderOffset = layout.getBorderOffset();
                            boolean borderReplace;
                            boolean borderMoved;
                            // The border follows the same three cases as the blocks (same size,
                            // grow, shrink), using its own offsets and dimensions.
                            if (borderWidth == oldBorderWidth && borderHeight == oldBorderHeight) {
                                rom.setPosition(borderOffset);
                                for (int data : border) {
                                    rom.writeShortNext(data);
                                }
                                borderReplace = !rom.commitRange(borderOffset, rom.getPosition());
                                borderMoved = false;
                            } else {
                                int newSize = borderWidth * borderHeight;
                                int oldSize = oldBorderWidth * oldBorderHeight;
                                if (newSize > oldSize) {
                                    log.append("边缘地图块宽高扩大到：").append(borderWidth).append("x").append(borderHeight).append("\n");
                                    rom.setPosition(borderOffset);
                                    for (int i = 0; i < oldSize; i++) {
                                        rom.writeShortNext(65535);
                                    }
                                    rom.setPosition(offset.get());
                                    borderOffset = offset.get();
                                    for (int data : border) {
                                        rom.writeShortNext(data);
                                        offset.getAndAdd(2);
                                    }
                                    borderMoved = true;
                                } else {
                                    log.append("边缘地图块宽高缩小到：").append(borderWidth).append("x").append(borderHeight).append("\n");
                                    rom.setPosition(borderOffset);
                                    for (int p : border) {
                                        rom.writeShortNext(p);
                                    }
                                    int d = oldSize - newSize;
                                    for (int i = 0; i < d; i++) {
                                        rom.writeShortNext(65535);
                                    }
                                    borderMoved = false;
                                }
                                borderReplace = true;
                            }
                            if (borderReplace) {
                                log.append("修改边缘地图块\n");
                            }
                            if (borderMoved) {
                                rom.repoint(layout.getBorderOffset(), borderOffset);
                            }
                            // Tileset pointers sit at layout +16 and +20 and are always rewritten.
                            rom.writePointer(layoutOffset + 16, layout.getPrimaryTileset());
                            rom.writePointer(layoutOffset + 20, layout.getSecondaryTileset());
                            rom.commitRange(layoutOffset + 16, layoutOffset + 24);
                            // Only this version branch stores the border width and height, as
                            // bytes at layout +24 and +25.
                            if (rom.getGameVersion().isFireRedProject()) {
                                rom.writeByte(layoutOffset + 24, borderWidth);
                                rom.writeByte(layoutOffset + 25, borderHeight);
                                rom.commitRange(layoutOffset + 24, layoutOffset + 26);
                            }
                            break;
                        }
                        case EVENT: {
                            info.append("事件、");
                            MapEvents events = mapInfo.getEvents();
                            int personCount = events.getPersonCount();
                            int warpCount = events.getWarpCount();
                            int triggerCount = events.getTriggerCount();
                            int signCount = events.getSignCount();
                            int eventIndex = events.getOffset();
                            // When events exist but no header does, a 20-byte header is claimed
                            // and its pointer is written at map header +4.
                            if (eventIndex <= 0 && personCount + warpCount + triggerCount + signCount != 0) {
                                eventIndex = offset.getAndAdd(20);
                                events.setOffset(eventIndex);
                                rom.writePointer(mapInfo.getHeaderIndex() + 4, eventIndex);
                            }
                            int oldPersonCount = events.getOriginalPersonCount();
                            int personsOffset = events.getPersonsOffset();
                            // When persons grow, the old records are cleared to 0xFF (if any
                            // existed) and a new area of personCount × 24 bytes is claimed. When
                            // they shrink, only the tail is cleared: going from 5 to 3 clears 48
                            // bytes starting at personsOffset + 72.
                            if (personCount > oldPersonCount) {
                                if (personsOffset > 0) {
                                    rom.fillFF(personsOffset, oldPersonCount * 24);
                                }
                                personsOffset = offset.getAndAdd(personCount * 24);
                            } else if (personCount < oldPersonCount) {
                                rom.fillFF(personCount * 24 + personsOffset, (oldPersonCount - personCount) * 24);
                            }
                            // The event header's list pointers are at +4 for persons, +8 for
                            // warps, +12 for triggers and +16 for signs.
                            rom.writePointer(eventIndex + 4, personsOffset);
                            rom.commitRange(eventIndex + 4, eventIndex + 8);
                            List<PersonEvent> persons = events.getPersons();
                            boolean personsChanged = false;
                            for (int i = 0; i < persons.size(); i++) {
                                PersonEvent event = persons.get(i);
                                // Records are 24 bytes apart. Each one is written field by field
                                // from its start and committed on its own.
                                int index = personsOffset + i * 24;
                                rom.setPosition(index);
                                rom.writeNext(event.getLocalId());
                                rom.writeNext(event.getGraphicsId());
                                rom.writeNext(event.getKind());
                                rom.writeNext(event.getReserved());
                                rom.writeShortNext(event.getX());
                                rom.writeShortNext(event.getY());
                                rom.writeNext(event.getElevation());
                                rom.writeNext(event.getMovementType());
                                // Range X takes the low 4 bits and range Y the bits above. X 1 and
                                // Y 2 give 0x21.
                                int range = event.getRangeX() | event.getRangeY() << 4;
                                rom.writeShortNext(range);
                                rom.writeShortNext(event.getTrainerType());
                                rom.writeShortNext(event.getTrainerRange());
                                rom.writePointerNext(event.getScript());
                                rom.writeShortNext(event.getFlag());
                                if (!rom.commitRange(index, rom.getPosition())) {
                                    personsChanged = true;
                                }
                            }
                            if (personsChanged) {
                                log.append("修改人物事件\n");
                            }
                            // Warps use the same grow and shrink rules with 8-byte records. Going
                            // from 2 to 4 warps clears 16 old bytes and claims 32 new ones.
                            int oldWarpCount = events.getOriginalWarpCount();
                            int warpsOffset = events.getWarpsOffset();
                            if (warpCount > oldWarpCount) {
                                if (warpsOffset > 0) {
                                    rom.fillFF(warpsOffset, oldWarpCount * 8);
                                }
                                warpsOffset = offset.getAndAdd(warpCount * 8);
                            } else if (warpCount < oldWarpCount) {
                                rom.fillFF(warpCount * 8 + warpsOffset, (oldWarpCount - warpCount) * 8);
                            }
                            rom.writePointer(eventIndex + 8, warpsOffset);
                            rom.commitRange(eventIndex + 8, eventIndex + 12);
                            List<WarpEvent> warpList = events.getWarps();
                            boolean warpsChanged = false;
                            for (int i = 0; i < warpList.size(); i++) {
                                WarpEvent event = warpList.get(i);
                                // Record layout: x and y as shorts, then the elevation, warp id,
                                // map and bank as bytes.
                                int index = warpsOffset + i * 8;
                                rom.setPosition(index);
                                rom.writeShortNext(event.getX());
                                rom.writeShortNext(event.getY());
                                rom.writeNext(event.getElevation());
                                rom.writeNext(event.getWarpId());
                                rom.writeNext(event.getMap());
                                rom.writeNext(event.getBank());
                                if (!rom.commitRange(index, rom.getPosition())) {
                                    warpsChanged = true;
                                }
                            }
                            if (warpsChanged) {
                                log.append("修改出入口事件\n");
                            }
                            // Triggers use the same grow and shrink rules with 16-byte records,
                            // ending in a script pointer.
                            int oldTriggerCount = events.getOriginalTriggerCount();
                            int triggersOffset = events.getTriggersOffset();
                            if (triggerCount > oldTriggerCount) {
                                if (triggersOffset > 0) {
                                    rom.fillFF(triggersOffset, oldTriggerCount * 16);
                                }
                                triggersOffset = offset.getAndAdd(triggerCount * 16);
                            } else if (triggerCount < oldTriggerCount) {
                                rom.fillFF(triggerCount * 16 + triggersOffset, (oldTriggerCount - triggerCount) * 16);
                            }
                            rom.writePointer(eventIndex + 12, triggersOffset);
                            rom.commitRange(eventIndex + 12, eventIndex + 16);
                            List<TriggerEvent> triggerList = events.getTriggers();
                            boolean triggersChanged = false;
                            for (int i = 0; i < triggerList.size(); i++) {
                                TriggerEvent event = triggerList.get(i);
                                int index = triggersOffset + i * 16;
                                rom.setPosition(index);
                                rom.writeShortNext(event.getX());
                                rom.writeShortNext(event.getY());
                                rom.writeNext(event.getElevation());
                                rom.writeNext(event.getPadding());
                                rom.writeShortNext(event.getVariable());
                                rom.writeShortNext(event.getValue());
                                rom.writeShortNext(event.getReserved());
                                rom.writePointerNext(event.getScript());
                                if (!rom.commitRange(index, rom.getPosition())) {
                                    triggersChanged = true;
                                }
                            }
                            if (triggersChanged) {
                                log.append("修改陷阱脚本事件\n");
                            }
                            // Signs use the same grow and shrink rules with 12-byte records. Their
                            // last 4 bytes depend on kind.
                            int oldSignCount = events.getOriginalSignCount();
                            int signsOffset = events.getSignsOffset();
                            if (signCount > oldSignCount) {
                                if (signsOffset > 0) {
                                    rom.fillFF(signsOffset, oldSignCount * 12);
                                }
                                signsOffset = offset.getAndAdd(signCount * 12);
                            } else if (signCount < oldSignCount) {
                                rom.fillFF(signCount * 12 + signsOffset, (oldSignCount - signCount) * 12);
                            }
                            rom.writePointer(eventIndex + 16, signsOffset);
                            rom.commitRange(eventIndex + 16, eventIndex + 20);
                            List<SignEvent> signList = events.getSigns();
                            boolean signsChanged = false;
                            for (int i = 0; i < signList.size(); i++) {
                                SignEvent event = signList.get(i);
                                int index = i * 12 + signsOffset;
                                rom.setPosition(index);
                                rom.writeShortNext(event.getX());
                                rom.writeShortNext(event.getY());
                                rom.writeNext(event.getElevation());
                                int kind = event.getKind();
                                rom.writeNext(kind);
                                rom.writeShortNext(event.getPadding());
                                // Kinds 0 to 4 end with a script pointer, 5 to 7 with item data,
                                // and 8 with a one-byte secret base id followed by three zero
                                // bytes. Any other kind writes nothing after the padding.
                                switch (kind) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        rom.writePointerNext(event.getScript());
                                        break;
                                    case 5:
                                    case 6:
                                    case 7:
                                        if (rom.getGameVersion().isFireRedProject()) {
                                            // item, flag, quantity and underfoot bit packed into one word
                                            int packed = event.getItem()
                                                    | event.getHiddenFlag() << 16
                                                    | event.getQuantity() << 24
                                                    | (event.isUnderfoot() ? 1 : 0) << 31;
                                            // Item 13, flag 2, quantity 1 and not underfoot pack
                                            // to 0x0102000D.
                                            rom.writeIntNext(packed);
                                            break;
                                        }
                                        // Other versions store the item and the hidden flag as two
                                        // shorts.
                                        rom.writeShortNext(event.getItem());
                                        rom.writeShortNext(event.getHiddenFlag());
                                        break;
                                    case 8:
                                        rom.writeNext(event.getSecretBaseId());
                                        rom.fillZero(rom.getPosition(), 3);
                                        break;
                                    default:
                                        break;
                                }
                                if (!rom.commitRange(index, rom.getPosition())) {
                                    signsChanged = true;
                                }
                            }
                            if (signsChanged) {
                                log.append("修改标志事件\n");
                            }
                            // Counts are single bytes: persons at header +0, warps at +1, triggers
                            // at +2 and signs at +3. Each is written only when it changed.
                            if (oldPersonCount != personCount) {
                                rom.writeByte(eventIndex, personCount);
                                log.append("人物事件总数").append(oldPersonCount > 0 ? "+" : "-").append(personCount).append("\n");
                            }
                            if (oldWarpCount != warpCount) {
                                rom.writeByte(eventIndex + 1, warpCount);
                                log.append("出入口事件总数").append(oldWarpCount > 0 ? "+" : "-").append(warpCount).append("\n");
                            }
                            if (oldTriggerCount != triggerCount) {
                                rom.writeByte(eventIndex + 2, triggerCount);
                                log.append("陷阱脚本事件总数").append(oldTriggerCount > 0 ? "+" : "-").append(triggerCount).append("\n");
                            }
                            if (oldSignCount != signCount) {
                                rom.writeByte(eventIndex + 3, signCount);
                                log.append("标志事件总数").append(oldSignCount > 0 ? "+" : "-").append(signCount).append("\n");
                            }
                            // Fly points are rewritten at their own stored offsets as bank, map, x
                            // and y (6 bytes), and are never relocated here.
                            List<FlyPoint> flyPoints = events.getFlyPoints();
                            boolean flyPointsChanged = false;
                            for (int i = 0; i < flyPoints.size(); i++) {
                                FlyPoint point = flyPoints.get(i);
                                int index = point.getOffset();
                                rom.setPosition(index);
                                rom.writeNext(point.getBank());
                                rom.writeNext(point.getMap());
                                rom.writeShortNext(point.getX());
                                rom.writeShortNext(point.getY());
                                if (!rom.commitRange(index, rom.getPosition())) {
                                    flyPointsChanged = true;
                                }
                            }
                            if (flyPointsChanged) {
                                log.append("修改飞行点事件\n");
                            }
                            break;
                        }
                        case WILD: {
                            info.append("野生精灵、");
                            SpawnEditFragment fragment = (SpawnEditFragment) tabPages.get(3);
                            WildData wildData = fragment.getWildData();
                            List<WildData> list = fragment.getWildList();
                            int dataOffset;
                            boolean replace;
                            // With no wild entry for this map, the header table moves to free
                            // space with room for one more entry. size + 40 bytes are claimed: the
                            // old entries, this map's new 20-byte entry, then the 20 bytes that
                            // followed the old table. The old area is cleared and repointed. With
                            // 100 entries, size is 2000 and the offset advances by 2040.
                            if (wildData == null) {
                                int tableStart = rom.getActionList().wildMonHeaders();
                                int size = list.size() * 20;
                                int newStart = offset.get();
                                rom.copyWithin(tableStart, newStart, size);
                                dataOffset = newStart + size;
                                rom.copyWithin(tableStart + size, dataOffset + 20, 20);
                                rom.fillFF(tableStart, size + 20);
                                rom.repoint(tableStart, newStart);
                                rom.setPosition(dataOffset);
                                rom.writeNext(mapInfo.getId());
                                rom.writeNext(mapInfo.getIndex());
                                rom.writeShortNext(0);
                                rom.writeIntNext(0);
                                rom.writeIntNext(0);
                                rom.writeIntNext(0);
                                rom.writeIntNext(0);
                                offset.getAndAdd(size + 40);
                                list.clear();
                                replace = true;
                            } else {
                                dataOffset = wildData.getOffset();
                                replace = false;
                            }
                            // Keys are table ids, and the table pointer for an id sits at
                            // dataOffset + 4 + id × 4, so id 2 is at +12.
                            Map<Integer, List<WildSlot>> slotMap = fragment.getSlots();
                            Map<Integer, Integer> rates = fragment.getEncounterRates();
                            for (Map.Entry<Integer, List<WildSlot>> entry : slotMap.entrySet()) {
                                int id = entry.getKey();
                                List<WildSlot> slots = entry.getValue();
                                List<WildSlot> oldSlots = new ArrayList<>();
                                WildTable table;
                                if (wildData != null) {
                                    table = wildData.getTable(id);
                                    if (table != null) {
                                        oldSlots = table.slots;
                                    }
                                } else {
                                    table = null;
                                }
                                // If both the old and new slots are empty, the table is skipped.
                                // Because this returns first, the empty-slots branch below is
                                // reached only with existing old slots, so table is non-null
                                // there.
                                if (slots.isEmpty() && oldSlots.isEmpty()) {
                                    continue;
                                }
                                // When all slots are removed, the 8-byte table and its 4-byte
                                // slots are cleared and the entry's pointer is set to zero.
                                if (slots.isEmpty()) {
                                    rom.fillFF(table.getOffset(), 8);
                                    if (!oldSlots.isEmpty()) {
                                        rom.fillFF(table.getSlotsOffset(), oldSlots.size() * 4);
                                    }
                                    rom.writeIntLE(dataOffset + 4 + id * 4, 0);
                                    list.clear();
                                    replace = true;
                                    continue;
                                }
                                int tableOffset;
                                int slotsOffset;
                                // A new table claims 8 bytes, then 4 bytes per slot, and its bytes
                                // +1 to +3 are zeroed. A table that had slots is rewritten at its
                                // existing offsets.
                                if (oldSlots.isEmpty()) {
                                    tableOffset = offset.getAndAdd(8);
                                    slotsOffset = offset.getAndAdd(slots.size() * 4);
                                    rom.writeByte(tableOffset + 1, 0);
                                    rom.writeShortLE(tableOffset + 2, 0);
                                    list.clear();
                                    replace = true;
                                } else {
                                    tableOffset = table.getOffset();
                                    slotsOffset = table.getSlotsOffset();
                                }
                                rom.writePointer(dataOffset + 4 + id * 4, tableOffset);
                                rom.writePointer(tableOffset + 4, slotsOffset);
                                // The encounter rate is the byte at table +0. An id with no rate
                                // writes 0.
                                Integer rate = rates.get(id);
                                rom.writeByte(tableOffset, rate == null ? 0 : rate.intValue());
                                rom.commitRange(tableOffset, tableOffset + 1);
                                for (int i = 0; i < slots.size(); i++) {
                                    WildSlot slot = slots.get(i);
                                    // Each slot is 4 bytes: min level, max level and a species
                                    // short.
                                    int index = i * 4 + slotsOffset;
                                    rom.writeByte(index, slot.minLevel);
                                    rom.writeByte(index + 1, slot.maxLevel);
                                    rom.writeShortLE(index + 2, slot.species);
                                    if (!rom.commitRange(index, index + 4)) {
                                        replace = true;
                                    }
                                }
                            }
                            if (replace) {
                                log.append("修改野生精灵数据\n");
                            }
                            break;
                        }
                        // Fixed header fields: map id at +16, layout id at +18, name id at +20,
                        // cave at +21, weather at +22 and map type at +23. Bytes +24 to +26 depend
                        // on the version, and the battle type is at +27. All 28 bytes are
                        // committed together.
                        case HEADER: {
                            info.append("地图头、");
                            int headerIndex = mapInfo.getHeaderIndex();
                            rom.writeShortLE(headerIndex + 16, mapInfo.getMapId());
                            rom.writeShortLE(headerIndex + 18, mapInfo.getLayoutId());
                            int nameOffset = headerIndex + 20;
                            rom.writeByte(nameOffset, mapInfo.getNameId());
                            rom.writeByte(headerIndex + 21, mapInfo.getCave());
                            rom.writeByte(headerIndex + 22, mapInfo.getWeather());
                            rom.writeByte(headerIndex + 23, mapInfo.getMapType());
                            if (rom.getGameVersion().isFireRedProject()) {
                                rom.writeByte(headerIndex + 24, mapInfo.isBikeAllowed() ? 1 : 0);
                                boolean escape = mapInfo.isEscapeAllowed();
                                boolean running = mapInfo.isRunningAllowed();
                                boolean showName = mapInfo.isShowMapName();
                                byte val;
                                // Bit flags at +25 in this branch: escape is 1, running is 2 and
                                // show name is 4. Escape plus show name gives 5.
                                if (escape) {
                                    val = 1;
                                } else {
                                    val = 0;
                                }
                                if (running) {
                                    val |= 2;
                                }
                                if (showName) {
                                    val |= 4;
                                }
                                rom.writeByteAt(headerIndex + 25, val);
                                rom.writeByte(headerIndex + 26, mapInfo.getFloorNumber());
                            } else if (rom.getGameVersion().isRubyProject()) {
                                rom.writeByte(headerIndex + 24, mapInfo.getExtraData());
                                int escape = mapInfo.isEscapeAllowed() ? 1 : 0;
                                int showName = mapInfo.isShowMapName() ? 1 : 0;
                                rom.writeByte(headerIndex + 25, escape);
                                rom.writeByte(headerIndex + 26, showName);
                            } else {
                                // Remaining versions write extra data as a short at +24 and flag
                                // bits at +26: bike is 1, escape is 2, running is 4 and show name
                                // is 8. All four set give 15.
                                rom.writeShortLE(headerIndex + 24, mapInfo.getExtraData());
                                boolean bike = mapInfo.isBikeAllowed();
                                boolean escape = mapInfo.isEscapeAllowed();
                                boolean running = mapInfo.isRunningAllowed();
                                boolean showName = mapInfo.isShowMapName();
                                byte val;
                                if (bike) {
                                    val = 1;
                                } else {
                                    val = 0;
                                }
                                if (escape) {
                                    val |= 2;
                                }
                                if (running) {
                                    val |= 4;
                                }
                                if (showName) {
                                    val |= 8;
                                }
                                rom.writeByteAt(headerIndex + 26, val);
                            }
                            rom.writeByte(headerIndex + 27, mapInfo.getBattleType());
                            if (!rom.commitRange(headerIndex, headerIndex + 28)) {
                                log.append("修改地图头数据\n");
                            }
                            // A pending name overwrites the name id written above. It is cleared
                            // so that it is applied only once.
                            MapName pendingName = mapInfo.getPendingName();
                            if (pendingName != null) {
                                mapInfo.setPendingName(null);
                                rom.writeByte(nameOffset, pendingName.getId());
                                titleView.post(() -> applyMapName(pendingName));
                                log.append("修改地图名称\n");
                            }
                            HeaderFragment fragment = (HeaderFragment) tabPages.get(4);
                            List<MapScript> scripts = fragment.getScripts();
                            int scriptsOffset = mapInfo.getScriptsPointer();
                            int scriptsLength = mapInfo.getScriptsLength();
                            boolean replace;
                            // The script list is made of 5-byte entries (a type byte plus a
                            // pointer) ending in a zero byte, so n scripts take n × 5 + 1 bytes.
                            // An existing list holding at least as many entries is reused, and
                            // extra old entries are cleared: going from 4 to 2 clears 10 bytes at
                            // offset + 10, where the terminator then goes. Otherwise the list
                            // moves to free space.
                            if (scriptsOffset > 0 && scriptsLength >= scripts.size()) {
                                if (scriptsLength <= scripts.size()) {
                                    replace = false;
                                } else {
                                    int off = scripts.size() * 5 + scriptsOffset;
                                    rom.fillFF(off, (scriptsLength - scripts.size()) * 5);
                                    replace = true;
                                }
                            } else {
                                int size = scripts.size() * 5 + 1;
                                // An old list is cleared before moving only when its first byte is
                                // nonzero.
                                if (scriptsOffset > 0 && rom.readByte(scriptsOffset) != 0) {
                                    rom.fillFF(scriptsOffset, scriptsLength * 5 + 1);
                                }
                                scriptsOffset = offset.getAndAdd(size);
                                replace = true;
                            }
                            rom.writePointer(headerIndex + 8, scriptsOffset);
                            rom.commitRange(headerIndex + 8, headerIndex + 12);
                            int index = scriptsOffset;
                            for (MapScript script : scripts) {
                                int scriptType = script.getType();
                                rom.writeByte(index, scriptType);
                                // Types 2 and 4 point to a table of 8-byte entries (variable,
                                // value, script pointer) closed by a zero short. Every other type
                                // holds a direct pointer.
                                if (scriptType != 2 && scriptType != 4) {
                                    rom.writePointer(index + 1, script.getPointer());
                                } else {
                                    List<ScriptEntry> entries = script.getEntries();
                                    int count = script.getOriginalCount();
                                    int entPtr = script.getEntriesOffset();
                                    // The table is reused unless it is missing or grew. A new one
                                    // takes entries × 8 + 2 bytes, so 3 entries need 26.
                                    if (entPtr <= 0 || entries.size() > count) {
                                        entPtr = offset.getAndAdd(entries.size() * 8 + 2);
                                        replace = true;
                                    }
                                    rom.writePointer(index + 1, entPtr);
                                    int l = entPtr;
                                    for (ScriptEntry entry : entries) {
                                        rom.writeShortLE(l, entry.variable);
                                        rom.writeShortLE(l + 2, entry.value);
                                        rom.writePointer(l + 4, entry.script);
                                        l += 8;
                                    }
                                    rom.writeShortLE(l, 0);
                                    l += 2;
                                    if (!rom.commitRange(entPtr, l)) {
                                        replace = true;
                                    }
                                }
                                index += 5;
                            }
                            rom.writeByte(index, 0);
                            index++;
                            // replace forces the log line even when the list range itself matches,
                            // for example after a sub-table moved.
                            if (!rom.commitRange(scriptsOffset, index) || replace) {
                                log.append("修改地图头脚本\n");
                            }
                            // Connections use an 8-byte header (a count int and a list pointer)
                            // and 12-byte entries. The header is created when it is missing and
                            // there are connections. The list moves when it is missing or grew; a
                            // shrunk list clears its tail, so going from 3 to 1 clears 24 bytes at
                            // offset + 12.
                            List<MapConnection> connections = fragment.getConnections();
                            int connHeader = mapInfo.getConnectionsPointer();
                            if (connHeader <= 0 && !connections.isEmpty()) {
                                connHeader = offset.getAndAdd(8);
                            }
                            int connOffset = mapInfo.getConnectionHeader().getPointer();
                            int connSize = mapInfo.getConnectionCount();
                            if (connOffset <= 0 && !connections.isEmpty() || connSize < connections.size()) {
                                connOffset = offset.getAndAdd(connections.size() * 12);
                            } else if (connSize > connections.size()) {
                                int off = connections.size() * 12 + connOffset;
                                rom.fillFF(off, (connSize - connections.size()) * 12);
                            }
                            // The map header pointer at +12 and the connection header are written
                            // only when a connection header exists.
                            if (connHeader > 0) {
                                rom.writePointer(headerIndex + 12, connHeader);
                                rom.commitRange(headerIndex + 12, headerIndex + 16);
                                rom.writeIntLE(connHeader, connections.size());
                                rom.writePointer(connHeader + 4, connOffset);
                            }
                            int l = connOffset;
                            for (MapConnection connection : connections) {
                                // Each entry holds the direction, flags, a reserved short, an
                                // offset int, the bank, the map and a padding short.
                                rom.writeByte(l, connection.getDirection());
                                rom.writeByte(l + 1, connection.getFlags());
                                rom.writeShortLE(l + 2, connection.getReserved());
                                rom.writeIntLE(l + 4, connection.getOffset());
                                rom.writeByte(l + 8, connection.getBank());
                                rom.writeByte(l + 9, connection.getMap());
                                rom.writeShortLE(l + 10, connection.getPadding());
                                l += 12;
                            }
                            if (!rom.commitRange(connOffset, l)) {
                                log.append("修改地图连接数据\n");
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Saves once after all sections. A log entry is recorded only if some section
                // differed, with the trailing newline and separator removed.
                rom.save();
                if (log.length() > 0) {
                    log.delete(log.length() - 1, log.length());
                    info.delete(info.length() - 1, info.length());
                    rom.logEntry(CoverSection.AM, info.toString(), log.toString());
                }
            }

            @Override
            public void finish() {
                // Every page gets afterSave with the saved types. The pending map reopens only for
                // saves started from the unsaved-changes dialog.
                for (MapTabPage fragment : tabPages) {
                    fragment.afterSave(changedTypes);
                }
                if (needRedoMap && pendingPair != null) {
                    openMapAtPosition(pendingPair.first, pendingPair.second);
                }
            }
        });
    }

    /**
     * Clears the pending navigation before loading. open() copies the stored header so that edits
     * stay out of the repository until saved, loads its data, resets the visited pages and draws
     * the bitmaps. close() applies pendingPageIndex and targetEventIndex, resets the current
     * view's pre-scale, shows the page and title, and then clears both indexes.
     */
    public final void openMapAtPosition(final int x, final int y) {
        pendingPair = null;
        needRedoMap = false;
        run(new OpenCloseAction() {
            @Override
            public void close() {
                if (pendingPageIndex >= 0 && pendingPageIndex <= 4) {
                    tabAdapter.setSelectedIndex(pendingPageIndex);
                    recyclerView.scrollToPosition(pendingPageIndex);
                    switchPage(pendingPageIndex);
                    if (targetEventIndex >= 0 && pendingPageIndex == 2) {
                        ((MapEventFragment) tabPages.get(2)).selectEvent(targetEventIndex);
                    }
                }
                MapTabPage fragment = tabPages.get(currentIndex);
                PokeMapImageView view = fragment.getMapView();
                if (view != null) {
                    view.setPreScaleMatrix(null);
                }
                // Cleared so that a view captured while the previous map was open is not returned.
                mapImageView = null;
                fragment.onShow();
                titleView.setText(mapInfo.getName());
                pendingPageIndex = -1;
                targetEventIndex = -1;
            }

            @Override
            public void open() {
                MapHeader info = mapRepository.getMapInfo(x, y).copy();
                info.getData().load();
                mapInfo = info;
                visitedPages.clear();
                // Only the current page counts as visited for the new map, so pages of the
                // previous map are not asked for changes.
                visitedPages.add(currentIndex);
                mapInfo.getId();
                mapInfo.getIndex();
                NumberUtils.setBaseOffset(mapInfo.getHeaderIndex());
                // false keeps the tileset cache, so maps that share tilesets reuse the ones
                // already built.
                setHeaderFlag(false);
                mapRepository.setCurrentHeader(mapInfo);
            }
        });
    }

    public final void registerMapNameReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralerex.tools.beta.MAP_NAME_UPDATE");
        RomAccessor.register(mapNameReceiver, filter);
    }

    /**
     * Pages not visited since the map opened are skipped and add no changes. The result follows
     * page index order.
     */
    public final List<SaveDataType> getChangedTabs() {
        List<SaveDataType> changed = new ArrayList<>();
        for (int i = 0; i < tabPages.size(); i++) {
            if (visitedPages.contains(i)) {
                changed.addAll(tabPages.get(i).getChanged());
            }
        }
        return changed;
    }

    public Tileset getCurrentTileSet() {
        MapLayout layout = mapInfo.getLayout();
        return getMapBlock(layout.getPrimaryTileset(), layout.getSecondaryTileset());
    }

    /**
     * Indexes outside the page list are ignored.
     */
    public void refreshPage(int index) {
        if (index >= 0 && index < tabPages.size()) {
            tabPages.get(index).refresh();
        }
    }

    /**
     * Marks the map as changed (setModifiedFlag), so leaving asks to save; the map block editor
     * sets it after writing new tileset offsets.
     */
    public void setSaveOnExit(boolean save) {
        setModifiedFlag(save);
    }

    /** Drops the cached tilesets and redraws the map with the saved blocks (setHeaderFlag(true)). */
    public void applyChanges() {
        setHeaderFlag(true);
    }

    /**
     * Draws the map and the border into new ARGB bitmaps at 16 pixels per block, so a 20x15 layout
     * gives 320x240. true clears the cached tilesets first so that changed tileset data is read
     * again. Grids are indexed [x][y].
     */
    public void setHeaderFlag(boolean update) {
        if (update) {
            tilesetCache.clear();
        }
        MapLayout layout = mapInfo.getLayout();
        Tileset tileSet = getCurrentTileSet();
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth() * 16, layout.getHeight() * 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[][] tiles = layout.getBlockGrid();
        for (int y = 0; y < layout.getHeight(); y++) {
            for (int x = 0; x < layout.getWidth(); x++) {
                Bitmap data = tileSet.getTileBitmap(tiles[x][y]);
                canvas.drawBitmap(data, x * 16, y * 16, null);
            }
        }
        mapInfo.setMapBitmap(bitmap);
        bitmap = Bitmap.createBitmap(layout.getBorderWidth() * 16, layout.getBorderHeight() * 16, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        tiles = layout.getBorderGrid();
        for (int y = 0; y < layout.getBorderHeight(); y++) {
            for (int x = 0; x < layout.getBorderWidth(); x++) {
                Bitmap data = tileSet.getTileBitmap(tiles[x][y]);
                canvas.drawBitmap(data, x * 16, y * 16, null);
            }
        }
        mapInfo.setBorderBitmap(bitmap);
    }

    public List<MapName> getMapListItems() {
        return mapList;
    }

    public MapHeader getMapInfo() {
        return mapInfo;
    }

    /**
     * Opens the map through the save check, then records the page to show. openMapAtPosition's
     * close step reads pendingPageIndex when the map finishes opening.
     */
    public void setMapItem(int mapIndex, int tileIndex, int pageIndex) {
        openMapInternal(mapIndex, tileIndex, true);
        pendingPageIndex = pageIndex;
    }

    @Nullable
    public PokeMapImageView getMapImageView() {
        return mapImageView;
    }

    /**
     * Only pages with a map view can export. The file name is the map name plus a timestamp, with
     * a png extension. AdvanceMapResultListener is given this activity and the view.
     */
    public final void exportMapImage() {
        PokeMapImageView view = tabPages.get(currentIndex).getMapView();
        if (view != null) {
            FilePath entry = rom.newFilePath();
            entry.setName("/" + mapInfo.getName() + "_" + FileUtils2.timestampName());
            entry.setExtension("png");
            String path = entry.toString();
            FileBrowserActivity.startSaveFile(context, "导出地图图片",
                    new File(path), "png", new AdvanceMapResultListener(this, view));
        }
    }

    /**
     * Recycles the exported bitmap right after writing, so it must not be used afterwards.
     */
    private void saveMapImage(PokeMapImageView view, FileEntry file) {
        Bitmap image = view.getImage();
        FileUtils2.saveBitmap(image, file);
        BitmapUtils.recycleBitmaps(image);
        showToast("已导出" + file.getPath());
    }

    /**
     * Loads every header's layout to gather distinct positive tileset ids, then sorts them.
     * isFinishing is checked between banks and between headers, so a closing activity stops the
     * scan with a partial, unsorted list.
     */
    private void collectEventIds() {
        for (MapBank bank : mapRepository.getBanks()) {
            if (isFinishing()) {
                return;
            }
            for (MapHeader header : bank.getHeaders()) {
                if (isFinishing()) {
                    return;
                }
                MapLayout layout = header.loadLayout();
                int primaryId = layout.getPrimaryId();
                int secondaryId = layout.getSecondaryId();
                if (primaryId > 0 && !eventIds.contains(primaryId)) {
                    eventIds.add(Integer.valueOf(primaryId));
                }
                if (secondaryId > 0 && !eventIds.contains(secondaryId)) {
                    eventIds.add(Integer.valueOf(secondaryId));
                }
            }
        }
        Collections.sort(eventIds);
    }

    public void onExportFileSelected(PokeMapImageView view, FileEntry file) {
        saveMapImage(view, file);
    }

    public void refreshEventIds() {
        collectEventIds();
    }
}
