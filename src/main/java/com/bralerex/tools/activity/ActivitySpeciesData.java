/*
 * Edits one species at a time in a loaded ROM image across three pager pages: base data (page 0),
 * level-up, egg and TM/HM moves (page 1) and evolutions (page 2). loadData reads type, ability,
 * species, move and item names and the evolution types in an OpenCloseAction, then fills the
 * spinner and calls reloadSpecies, whose loadCurrentSpecies reads the icon, the 28-byte record,
 * move tables and evolution slots into fields that loadPage binds to the pages. Picking another
 * species clears page selections and reloads. Saving goes through requestSave, which sizes the
 * free space with getExtraSpaceNeeded and then lets saveSpecies write and log each changed
 * section.
 */
package com.bralerex.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bralerex.tools.bean.EvolutionType;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.BetterViewPager;
import com.bralerex.tools.widget.MyActionBar;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.app.core.core.core.util.StringUtils;
import app.ui.adapter.FragmentListPagerAdapter;
import app.cache.ImportCallback;
import app.cache.OptionBuilder;
import app.data.numeric.ByteValue;
import app.data.numeric.NumericValue;
import app.data.numeric.ShortValue;
import app.tools.core.callbacks.SpeciesDataCallback;
import app.settings.Constants;
import app.settings.MenuAction;
import app.core.tools.settings.FileScanTask;
import app.ui.dialog.InputDialog;
import app.ui.base.BaseFragment;
import app.rom.core.gba.BitUtils;
import app.util.TitleUtil;
import app.util.ToastUtil;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ArmRegisters;
import app.disasm.thumb.ThumbDecoder;
import app.disasm.thumb.ElementConsumer;
import app.cache.codec.gba.color.GbaColor;
import app.codec.gfx.util.lz77.TileCodec;
import app.core.util.codec.lz77.TileSet;
import app.cache.io.PackedCoordinate;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;
import app.cache.io.ChoiceItem;
import app.core.editor.rom.evolution.custom.MapInfo;
import app.base.fetch.model.cache.ItemListReader;
import app.base.fetch.model.cache.PokemonLoader;
import app.base.fetch.model.cache.TextChangedDefaults;
import app.input.codec.RichTextItem;
import app.garnelio.editor.menu.MenuItemFactory;
import app.geometry.OptionItem;
import app.geometry.EvolutionBranch;
import app.geometry.SelectionGroup;
import app.geometry.SpeciesData;
import app.db.callback.OpenCloseAction;
import app.db.callback.IntProvider;
import app.db.callback.BeginFinishAction;
import app.species.skill.ui.SpeciesDataEditor;
import app.rom.editor.ui.species.CoverSection;
import app.species.skill.ui.SpeciesSkillFragment;

/**
 * 修改种族数据
 * 用于修改种族数据，包含基础数据、技能学习、精灵进化三个功能
 */
public class ActivitySpeciesData extends RomBaseActivity {
    public View loadingOverlay;          // 加载遮罩
    public ItemListReader itemNameTable;
    public TileSet tileSet;
    /**
     * Pages in fixed order SpeciesDataEditor, SpeciesSkillFragment, CoverSection; loadPage,
     * applyPendingEdits, resetPages, getExtraSpaceNeeded and saveSpecies cast by this position, so
     * the order built in setupPages must be kept.
     */
    public List<BaseFragment> layers;
    /**
     * Offset of the current species' TM/HM bit mask, currentSpecies × bytes-per-species past
     * tmHmLearnsets; set by loadCurrentSpecies.
     */
    public int tmCompatibilityOffset;
    public View[] tabButtons;
    /**
     * Evolution slots of the current species, evolutionsPerSpecies entries of 8 bytes each;
     * saveSpecies writes them back in list order.
     */
    public List<EvolutionBranch> evolutionBranches;
    /**
     * Address the current species' level-up pointer resolves to; saveSpecies updates it when the
     * learnset is written at a new place.
     */
    public int levelUpMovesOffset;
    public TextChangedDefaults tmHmTable;
    public BetterViewPager viewPager;
    public ImageView spriteView;
    /**
     * Start of the current species' evolution slots: evolutionTargetOffset + evolutionsPerSpecies
     * × 8 × currentSpecies.
     */
    public int evolutionOffset;
    public List<RichTextItem> abilityNames;
    /**
     * Start of the current species' 28-byte record, speciesInfoOffset + currentSpecies × 28.
     */
    public int speciesDataOffset;
    public InputDialog nameEditDialog;
    /**
     * One unchecked ChoiceItem per TM/HM move, built by loadData; its size, rounded up to whole
     * bytes, fixes the width of each species' TM/HM mask.
     */
    public List<ChoiceItem> tmHmEntries;
    public PokeTextSpinner spinner;      // 精灵下拉框
    /**
     * Moves, egg moves and TM/HM flags as last read or saved; getExtraSpaceNeeded and saveSpecies
     * compare the skill page's edited counts against these to decide whether a table grows.
     */
    public SelectionGroup selectionGroup;
    public List<String> typeNames;
    public PokemonLoader speciesNameTable;
    /**
     * Offset of the current species' 16-bit dex value, speciesPicPointer + (currentSpecies − 1) ×
     * 2.
     */
    public int dexNumberOffset;
    /**
     * Spinner position p shows species p + 1; null until loadData's background step assigns it,
     * and loadCurrentSpecies uses its size as the limit on egg-table markers.
     */
    public List<RichTextItem> speciesNames = null;
    public int currentTab = 0;           // 当前Tab索引 (0=基础, 1=技能, 2=进化)
    /**
     * Index 0 of itemNames and moveNames receives a placeholder entry at the end of loadData,
     * after the TM/HM list has been built from moveNames.
     */
    public List<RichTextItem> itemNames = new CopyOnWriteArrayList<>();
    public List<RichTextItem> moveNames = new CopyOnWriteArrayList<>();
    public int currentSpecies = 1;       // 当前精灵ID (从1开始)
    public Map<Integer, Boolean> renamedSpecies = new LinkedHashMap<>();  // 名字修改记录
    /**
     * Built-in evolution types followed by extraEvolutionTypes, reordered by
     * MapInfo.applyCustomOrder; the list object is kept and refilled in place.
     */
    public final List<EvolutionType> evolutionTypes = new ArrayList<>();
    /**
     * Method codes found in the ROM above the last built-in type's code, sorted by priority; a
     * non-empty list checks the SETTINGS menu item on the evolution page.
     */
    public final List<EvolutionType> extraEvolutionTypes = new ArrayList<>();
    /**
     * ROM position of the current species' first egg move, just after its marker; 0 when the
     * species has no marker in the egg table.
     */
    public int eggMovesOffset = 0;
    public SpeciesData speciesStats = null;
    /**
     * Default until loadData replaces it with the ROM's evosPerMon value.
     */
    public int evolutionsPerSpecies = 5;
    /**
     * Set by findAbilityTables to a table of three 16-bit abilities per species (6 bytes each);
     * while non-zero it takes precedence over thirdAbilityIndex in loadCurrentSpecies.
     */
    public int abilityTableOffset = 0;
    /**
     * Byte index of a third ability inside the 28-byte record, in 1..27, set by findAbilityTables;
     * 0 means none was found.
     */
    public int thirdAbilityIndex = 0;

    /**
     * These static accessors and setters let the anonymous OpenCloseAction, BeginFinishAction and
     * page listener classes read and write the activity's fields; each setter returns the value it
     * stores.
     */
    public static int currentSpeciesOf(ActivitySpeciesData data) {
        return data.currentSpecies;
    }

    public static List itemNamesOf(ActivitySpeciesData data) {
        return data.itemNames;
    }

    public static int setCurrentTab(ActivitySpeciesData data, int tab) {
        data.currentTab = tab;
        return tab;
    }

    public static PokemonLoader speciesNameTableOf(ActivitySpeciesData data) {
        return data.speciesNameTable;
    }

    /**
     * Steps the spinner forward by one and stays put on the last entry.
     */
    private void selectNextSpecies(View view) {
        int index = spinner.getSelectedItemPosition();
        int lastIndex = spinner.getItemCount() - 1;
        if (index >= lastIndex) {
            return;
        }
        spinner.setSelection(index + 1);
    }

    public static TileSet tileSetOf(ActivitySpeciesData data) {
        return data.tileSet;
    }

    public static List evolutionBranchesOf(ActivitySpeciesData data) {
        return data.evolutionBranches;
    }

    public static LinkedHashMap callReadEggMoveTable(ActivitySpeciesData data) {
        return data.readEggMoveTable();
    }

    public static void callLoadCurrentSpecies(ActivitySpeciesData data) {
        data.loadCurrentSpecies();
    }

    public static int callGetExtraSpaceNeeded(ActivitySpeciesData data) {
        return data.getExtraSpaceNeeded();
    }

    /**
     * 重新加载进化类型列表
     */
    private void reloadEvolutionTypes() {
        // Refilled in the same order loadData uses, built-ins then extras, so the custom order
        // applies to the complete list; the current page is then rebound with reload.
        evolutionTypes.clear();
        evolutionTypes.addAll(EvolutionType.getAll());
        evolutionTypes.addAll(extraEvolutionTypes);
        MapInfo.applyCustomOrder(rom, evolutionTypes);
        postLoadPage(currentTab, true);
    }

    public static void callReloadSpecies(ActivitySpeciesData data, Runnable runnable) {
        data.reloadSpecies(runnable);
    }

    /**
     * 刷新当前页面的Fragment
     */
    private void refreshCurrentPage() {
        postLoadPage(currentTab, true);
    }

    public static List speciesNamesOf(ActivitySpeciesData data) {
        return data.speciesNames;
    }

    /**
     * 名字输入验证
     */
    private boolean onNameEntered(View view, Editable editable) {
        if (editable.length() == 0) {
            showToast("精灵名字不能为空");
            return false;
        }
        RichTextItem entry = new RichTextItem(editable);
        // A name slot is 11 bytes (saveSpecies writes at speciesNamesOffset + id × 11), so 10
        // encoded bytes leave room for the 255 terminator.
        if (entry.getBytes().length > 10) {
            showToast("精灵名字不能大于10字节");
            return false;
        }
        // Spinner position 0 is species 1, so the entry index and the rename key use position + 1;
        // saveSpecies writes a name only for a species whose key is present.
        int position = spinner.getSelectedItemPosition();
        entry.setIndex(position + 1);
        renamedSpecies.put(position + 1, true);
        spinner.setItemAt(position, entry);
        return true;
    }

    private boolean onSpinnerLongClick(View view) {
        String name = speciesNames.get(spinner.getSelectedItemPosition()).getText();
        // 弹出修改名字的对话框
        nameEditDialog.setText(name);
        nameEditDialog.show();
        return true;
    }

    public static List moveNamesOf(ActivitySpeciesData data) {
        return data.moveNames;
    }

    public static int currentTabOf(ActivitySpeciesData data) {
        return data.currentTab;
    }

    public static List setSpeciesNames(ActivitySpeciesData data, List list) {
        data.speciesNames = list;
        return list;
    }

    public static SelectionGroup selectionGroupOf(ActivitySpeciesData data) {
        return data.selectionGroup;
    }

    /**
     * 切换Tab
     */
    private void onTabClick(View view) {
        // The tag is the tab index set in setupListeners; moving the pager lets the page listener
        // update currentTab and load the page.
        int index = (Integer) view.getTag();
        if (currentTab == index) {
            return;
        }
        viewPager.setCurrentItem(index);
    }

    public static int setCurrentSpecies(ActivitySpeciesData data, int species) {
        data.currentSpecies = species;
        return species;
    }

    public static void callPostLoadPage(ActivitySpeciesData data, int index, boolean reload) {
        data.postLoadPage(index, reload);
    }

    public static List setTypeNames(ActivitySpeciesData data, List list) {
        data.typeNames = list;
        return list;
    }

    public static List evolutionTypesOf(ActivitySpeciesData data) {
        return data.evolutionTypes;
    }

    /**
     * 加载页面内容（核心分发方法）
     */
    private void loadPage(int pageIndex, boolean shouldReload) {
        // Binds the page to the data last read by loadCurrentSpecies, passing shouldReload through
        // to the fragment, then shows it.
        Fragment fragment = layers.get(pageIndex);
        if (pageIndex == 0) {//基础
            ((SpeciesDataEditor) fragment).bindData(speciesStats, shouldReload);
        } else if (pageIndex == 1) {
            ((SpeciesSkillFragment) fragment).bindSkills(selectionGroup, shouldReload);
        } else if (pageIndex == 2) {
            ((CoverSection) fragment).setBranches(evolutionBranches, shouldReload);
        }
        switchFragment(fragment);
    }

    public static int setLevelUpMovesOffset(ActivitySpeciesData data, int offset) {
        data.levelUpMovesOffset = offset;
        return offset;
    }

    public static int setEvolutionsPerSpecies(ActivitySpeciesData data, int count) {
        data.evolutionsPerSpecies = count;
        return count;
    }

    public static List tmHmEntriesOf(ActivitySpeciesData data) {
        return data.tmHmEntries;
    }

    public static PokeTextSpinner spinnerOf(ActivitySpeciesData data) {
        return data.spinner;
    }

    public static List layersOf(ActivitySpeciesData data) {
        return data.layers;
    }

    public static List typeNamesOf(ActivitySpeciesData data) {
        return data.typeNames;
    }

    private void onMenuItemClick(int actionId, OptionBuilder option) {
        // SAVE starts the free-space and save sequence, REFRESH rereads the current species from
        // the ROM, and SETTINGS opens the evolution type settings with the current list and
        // handles the result in onSettingsResult.
        switch (option.action) {
            case SAVE:
                requestSave();
                break;
            case REFRESH:
                reloadSpecies(() -> onRefreshed());
                break;
            case SETTINGS:
                EvolutionTypeSettingsActivity.startSettings(this, evolutionTypes,
                        result -> onSettingsResult(result));
                break;
            default:
                break;
        }
    }

    private void onRefreshed() {
        // 刷新精灵数据
        postLoadPage(currentTab, true);
        ToastUtil.makeToast(context, "刷新成功");
    }

    /**
     * Steps back by one and stays on the first entry.
     */
    private void selectPreviousSpecies(View view) {
        int index = spinner.getSelectedItemPosition();
        if (index == 0) {
            return;
        }
        spinner.setSelection(index - 1);
    }

    private void onSpeciesSelected(int position, boolean fromUser) {
        // Selections are cleared first so edits made for the previous species are not applied to
        // the new one.
        resetPages();
        currentSpecies = position + 1;
        // abilityNames is null until loadData's background step assigns it; before then no species
        // is read.
        if (abilityNames != null) {
            reloadSpecies(() -> refreshCurrentPage());
        }
    }

    public static TextChangedDefaults tmHmTableOf(ActivitySpeciesData data) {
        return data.tmHmTable;
    }

    public static void callUpdateTabButtons(ActivitySpeciesData data, int index) {
        data.updateTabButtons(index);
    }

    public static void callResetPages(ActivitySpeciesData data) {
        data.resetPages();
    }

    /**
     * 进化类型设置页返回后重新加载
     */
    private void onSettingsResult(ActivityResult result) {
        // Only an OK result reruns loading through SpeciesDataCallback.
        if (result.getResultCode() == RESULT_OK) {
            run(new SpeciesDataCallback(this));
        }
    }

    public static SpeciesData speciesStatsOf(ActivitySpeciesData data) {
        return data.speciesStats;
    }

    public static Map renamedSpeciesOf(ActivitySpeciesData data) {
        return data.renamedSpecies;
    }

    public static void callFindAbilityTables(ActivitySpeciesData data) {
        data.findAbilityTables();
    }

    public static List abilityNamesOf(ActivitySpeciesData data) {
        return data.abilityNames;
    }

    public static ImageView spriteViewOf(ActivitySpeciesData data) {
        return data.spriteView;
    }

    public static int setEggMovesOffset(ActivitySpeciesData data, int offset) {
        data.eggMovesOffset = offset;
        return offset;
    }

    public static List extraEvolutionTypesOf(ActivitySpeciesData data) {
        return data.extraEvolutionTypes;
    }

    public static Context contextOf(ActivitySpeciesData data) {
        return data.context;
    }

    public static ItemListReader itemNameTableOf(ActivitySpeciesData data) {
        return data.itemNameTable;
    }

    public static List setTmHmEntries(ActivitySpeciesData data, List list) {
        data.tmHmEntries = list;
        return list;
    }

    public static List setAbilityNames(ActivitySpeciesData data, List list) {
        data.abilityNames = list;
        return list;
    }

    public static void callSaveSpecies(ActivitySpeciesData data, int freeOffset) {
        data.saveSpecies(freeOffset);
    }

    public static int evolutionsPerSpeciesOf(ActivitySpeciesData data) {
        return data.evolutionsPerSpecies;
    }

    public static List setItemNames(ActivitySpeciesData data, List list) {
        data.itemNames = list;
        return list;
    }

    public static int eggMovesOffsetOf(ActivitySpeciesData data) {
        return data.eggMovesOffset;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        // initViews has to come before setupPages and setupListeners, which use the pager, tab
        // buttons, spinner and dialog it finds; loadData comes last so its callbacks find the
        // pages in place.
        super.onCreate(savedInstanceState);
        setContentView(2131427401);
        initViews();
        setupPages(savedInstanceState);
        setupListeners();
        loadData();
    }

    /**
     * 设置加载状态显示
     */
    public void setLoadingVisible(boolean z) {
        // Paging by swipe is also blocked while the overlay shows.
        loadingOverlay.setVisibility(z ? View.VISIBLE : View.GONE);
        viewPager.setScrollable(!z);
    }

    /**
     * 读取蛋招式表，键为精灵ID
     */
    public final LinkedHashMap<Integer, List<OptionItem>> readEggMoveTable() {
        // Reads 16-bit values: one of 20000 or more opens species value − 20000, smaller ones are
        // moves of the open species. Reading stops at 0, 65535, or after stored count + 1 values.
        // Example: 20001, 33, 45, 20004, 10 gives {1: [33, 45], 4: [10]}. Values before the first
        // marker are skipped, a marker with no moves adds no key, and insertion order keeps table
        // order for saveSpecies.
        LinkedHashMap<Integer, List<OptionItem>> result = new LinkedHashMap<>();
        int base = rom.getActionList().eggMoves();
        // The int at the action list's eggMovesOffset() holds the value count minus one, as
        // saveSpecies writes it.
        int last = rom.readInt(rom.getActionList().eggMovesOffset()) + 1;
        int currentId = -1;
        for (int i = 0; i < last; i++) {
            int value = rom.readShortValue(i * 2 + base);
            if (value == 0 || value == 65535) {
                break;
            }
            // 20000 以上的值标记新精灵的开始
            if (value >= 20000) {
                value -= 20000;
                currentId = value;
            } else if (currentId >= 0) {
                List<OptionItem> list = result.get(currentId);
                if (list == null) {
                    list = new ArrayList<>();
                    result.put(currentId, list);
                }
                list.add(new OptionItem(value));
            }
        }
        return result;
    }

    public List<EvolutionType> getEvolutionTypes() {
        return evolutionTypes;
    }

    public final void updateTabButtons(int tabIndex) {
        // Marks only the tab at tabIndex as selected and moves focus to it.
        for (int i = 0; i < tabButtons.length; i++) {
            boolean selected = (i == tabIndex);
            tabButtons[i].setSelected(selected);
            if (selected) tabButtons[i].requestFocus();
        }
    }

    public int getDexNumberOffset() {
        return dexNumberOffset;
    }

    /**
     * 计算保存技能学习数据需要的额外空间
     */
    public final int getExtraSpaceNeeded() {
        ActionListAdapter pokemonData = rom.getActionList();
        SpeciesSkillFragment learnFragment = (SpeciesSkillFragment) layers.get(1);
        // Stays 0 unless the skill page has changes. A growing learnset needs every move plus a
        // terminator: with moveSize 2 and 10 moves becoming 12, 2 × 13 = 26 bytes. saveSpecies
        // puts the learnset at the free offset and a grown egg table right after it, so this sum
        // covers both.
        int offset = 0;
        if (learnFragment.hasSelection()) {
            SelectionGroup group = learnFragment.buildSelectionGroup();
            int moveSize = pokemonData.larnDataByteSize();
            List<PackedCoordinate> moves = group.getCoordinates();
            if (selectionGroup.getCoordinateCount() < moves.size()) {
                offset = moveSize * (moves.size() + 1);
            }
            List<OptionItem> eggMoves = group.getOptions();
            int eggMoveCount = selectionGroup.getOptionCount();
            // Any change in the egg move count rewrites the whole table. The old table size in
            // bytes, (stored count + 1) × 2, is added, together with (new − old + 1) shorts.
            if (eggMoveCount != eggMoves.size()) {
                int countOffset = pokemonData.eggMovesOffset();
                // Example: stored count 99 and egg moves going from 3 to 5 give (99 + 1) × 2 + (5
                // − 3 + 1) × 2 = 206 bytes.
                offset += (rom.readInt(countOffset) + 1) * 2 + (eggMoves.size() - eggMoveCount + 1) * 2;
            }
        }
        return offset;
    }

    /**
     * 保存当前精灵数据
     */
    public final void saveSpecies(int freeOffset) {
        // The base data page pushes its fields into speciesStats before begin() reads them.
        applyPendingEdits();
        saveActionList(new BeginFinishAction() {
            @Override
            public void finish() {
                // After the write, the skill and evolution pages drop their selections.
                ToastUtil.makeToast(contextOf(ActivitySpeciesData.this), "保存成功");
                callResetPages(ActivitySpeciesData.this);
            }

            @Override
            public void begin() {
                // Each section written adds its label to builder, joined with 、, and the result
                // becomes the log entry recorded after rom.save().
                rom.beginLog();
                ActionListAdapter pokemonData = rom.getActionList();
                StringBuilder builder = new StringBuilder();
                // Only the current species' pending rename is written and cleared; renames of
                // other species stay in renamedSpecies.
                if (renamedSpeciesOf(ActivitySpeciesData.this)
                        .containsKey(currentSpeciesOf(ActivitySpeciesData.this))) {
                    builder.append("精灵名字");
                    renamedSpeciesOf(ActivitySpeciesData.this)
                            .remove(Integer.valueOf(currentSpeciesOf(ActivitySpeciesData.this)));
                    RichTextItem entry = (RichTextItem) speciesNamesOf(ActivitySpeciesData.this)
                            .get(currentSpeciesOf(ActivitySpeciesData.this) - 1);
                    // Each name slot is 11 bytes: a 6-byte name fills bytes 0–5, the 255
                    // terminator goes at byte 6 and bytes 7–10 are zeroed (10 − 6 = 4).
                    int nameOffset = rom.getActionList().speciesNamesOffset()
                            + currentSpeciesOf(ActivitySpeciesData.this) * 11;
                    byte[] bytes = entry.getBytes();
                    rom.writeAt(nameOffset, bytes);
                    rom.writeByte(bytes.length + nameOffset, 255);
                    rom.fillZero(nameOffset + bytes.length + 1, 10 - bytes.length);
                }
                // The 28-byte record is rewritten only when the editor page's isFixedGender()
                // returns true.
                if (((SpeciesDataEditor) layersOf(ActivitySpeciesData.this).get(0)).isFixedGender()) {
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("基础数据");
                    int statsBase = pokemonData.speciesInfoOffset();
                    // The record of species id starts at id × 28; species 4 starts 112 bytes into
                    // the table.
                    int offset = currentSpeciesOf(ActivitySpeciesData.this) * 28 + statsBase;
                    SpeciesData stats = speciesStatsOf(ActivitySpeciesData.this);
                    for (int i = 0; i < 6; i++) {
                        rom.writeByte(offset + i, stats.getStatByIndex(i));
                    }
                    rom.writeByte(offset + 6, stats.getSpDefense());
                    rom.writeByte(offset + 7, stats.getSpeed());
                    rom.writeByte(offset + 8, stats.getAbilityOne());
                    rom.writeByte(offset + 9, stats.getAbilityTwo());
                    // 努力值每项占 2 位
                    int evYield = 0;
                    // Example: value 2 at index 3 and value 1 at index 5 give 2 << 6 | 1 << 10 =
                    // 1152.
                    for (int i = 0; i < 6; i++) {
                        evYield |= stats.getModeByIndex(i) << i * 2;
                    }
                    rom.writeShortAt(offset + 10, evYield);
                    rom.writeShortAt(offset + 12, stats.getCryLength());
                    rom.writeShortAt(offset + 14, stats.getCryVolume());
                    rom.writeByte(offset + 16, stats.getHeight());
                    rom.writeByte(offset + 17, stats.getStatusLabel());
                    rom.writeByte(offset + 18, stats.getStartIndexEdit());
                    rom.writeByte(offset + 19, stats.getCatchRate());
                    rom.writeByte(offset + 20, stats.getBaseExp());
                    rom.writeByte(offset + 21, stats.getGrowthRate());
                    // When loadCurrentSpecies set separate ability values, each carries its own
                    // absolute ROM offset and is written at its width, with only 8- and 16-bit
                    // fields written; otherwise bytes 22 and 23 come from the stats getters.
                    NumericValue[] abilityFields = stats.getValues();
                    if (abilityFields != null) {
                        for (NumericValue field : abilityFields) {
                            int fieldOffset = field.getOffset();
                            int bitSize = field.bitSize();
                            if (bitSize != 8) {
                                if (bitSize == 16) {
                                    rom.writeShortAt(fieldOffset, field.intValue());
                                }
                            } else {
                                rom.writeByte(fieldOffset, field.intValue());
                            }
                        }
                    } else {
                        rom.writeByte(offset + 22, stats.getIntervalLayout());
                        rom.writeByte(offset + 23, stats.getEvYield());
                    }
                    rom.writeByte(offset + 24, stats.getGenderRatio());
                    // 低 7 位为颜色，最高位为翻转标记
                    int colorByte = stats.getCoordinateLabel() | (stats.isHasAlternate() ? 1 : 0) << 7;
                    // Example: color 3 with the flag set gives 3 | 128 = 131.
                    rom.writeByte(offset + 25, colorByte);
                    Integer byte26 = stats.getLoading();
                    Integer byte27 = stats.getDirty();
                    // Bytes 26 and 27 are written only when SpeciesData holds a value for them;
                    // otherwise the ROM keeps its bytes.
                    if (byte26 != null) {
                        rom.writeByte(offset + 26, byte26);
                    }
                    if (byte27 != null) {
                        rom.writeByte(offset + 27, byte27);
                    }
                    int dexBase = pokemonData.speciesPicPointer();
                    // The dex table counts from species 1, hence currentSpecies − 1, unlike the
                    // other per-species tables here.
                    rom.writeShortAt(dexBase + (currentSpeciesOf(ActivitySpeciesData.this) - 1) * 2,
                            stats.getIndex());
                    // Clears the change flag once the record is written.
                    stats.markChanged(false);
                }
                SpeciesSkillFragment learnFragment = (SpeciesSkillFragment) layersOf(ActivitySpeciesData.this)
                        .get(1);
                if (learnFragment.hasSelection()) {
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("技能学习");
                    SelectionGroup group = learnFragment.buildSelectionGroup();
                    // Learnset pointers take 4 bytes per species; each list ends with a 2-byte
                    // PackedCoordinate.emptyMarker.
                    int tableOffset = pokemonData.levelUpLearnsets();
                    int movesOffset = rom.readIntPointer(currentSpeciesOf(ActivitySpeciesData.this) * 4 + tableOffset);
                    int moveSize = pokemonData.larnDataByteSize();
                    List<PackedCoordinate> moves = group.getCoordinates();
                    int oldCount = selectionGroupOf(ActivitySpeciesData.this).getCoordinateCount();
                    int usedSize;
                    // Growing lists are wiped with 0xFF and moved to freeOffset, and usedSize
                    // shifts where a grown egg table goes. Otherwise the list is rewritten in
                    // place; on a shrink the tail past the new count is filled with 0xFF, e.g.
                    // moveSize 2 and 5 moves becoming 3 clears 4 bytes at movesOffset + 6.
                    if (oldCount < moves.size()) {
                        // 招式变多，移到新的空闲位置
                        rom.fillFF(movesOffset, oldCount * moveSize);
                        int newSize = moveSize * (moves.size() + 1);
                        movesOffset = freeOffset;
                        usedSize = newSize;
                    } else {
                        if (oldCount > moves.size()) {
                            int extra = (oldCount - moves.size()) * moveSize;
                            rom.fillFF(moveSize * moves.size() + movesOffset, extra);
                        }
                        usedSize = 0;
                    }
                    // The pointer is rewritten whether or not the list moved.
                    rom.writePointer(tableOffset + currentSpeciesOf(ActivitySpeciesData.this) * 4, movesOffset);
                    rom.setPosition(movesOffset);
                    setLevelUpMovesOffset(ActivitySpeciesData.this, movesOffset);
                    for (PackedCoordinate move : moves) {
                        rom.append(move.toBytes(rom));
                    }
                    rom.fillRange(rom.getPosition(), 2, PackedCoordinate.emptyMarker);
                    List<OptionItem> eggMoves = group.getOptions();
                    int oldEggCount = selectionGroupOf(ActivitySpeciesData.this).getOptionCount();
                    // A changed count rewrites the whole table from readEggMoveTable with the
                    // current species' list replaced, or appended if it had none; an equal count
                    // overwrites the moves in place at eggMovesOffset.
                    if (oldEggCount != eggMoves.size()) {
                        int eggTableOffset = pokemonData.eggMoves();
                        int countOffset = pokemonData.eggMovesOffset();
                        int oldTableSize = (rom.readInt(countOffset) + 1) * 2;
                        eggMoves.size();
                        LinkedHashMap map = callReadEggMoveTable(ActivitySpeciesData.this);
                        map.put(currentSpeciesOf(ActivitySpeciesData.this), eggMoves);
                        rom.fillFF(eggTableOffset, oldTableSize);
                        int newTableOffset;
                        // The table moves to free space after a relocated learnset only when it
                        // grows; otherwise it is written back over its old place, now filled with
                        // 0xFF.
                        if (oldEggCount < eggMoves.size()) {
                            newTableOffset = usedSize + freeOffset;
                        } else {
                            newTableOffset = eggTableOffset;
                        }
                        rom.setPosition(newTableOffset);
                        int written = 0;
                        // Species with empty lists are left out, so removing all egg moves drops
                        // the species' marker. eggMovesOffset is set 2 bytes past the marker, at
                        // the first move, matching what loadCurrentSpecies records.
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            List value = (List) entry.getValue();
                            if (value != null && !value.isEmpty()) {
                                int speciesId = (Integer) entry.getKey();
                                if (speciesId == currentSpeciesOf(ActivitySpeciesData.this)) {
                                    setEggMovesOffset(ActivitySpeciesData.this, rom.getPosition() + 2);
                                }
                                speciesId += 20000;
                                rom.writeShortNext(speciesId);
                                written++;
                                for (OptionItem eggMove : (List<OptionItem>) value) {
                                    rom.writeShortNext(eggMove.getSelectedIndex());
                                    written++;
                                }
                            }
                        }
                        rom.writeShortNext(65535);
                        // The stored count is the values written minus one, not counting the 65535
                        // terminator: two species with two moves each write 6 values and store 5.
                        rom.writeIntLE(countOffset, written - 1);
                        // Records the old table offset against the new one and hands it to
                        // rom.applyChunks.
                        ImportCallback replacement = ImportCallback.createDefault();
                        replacement.addEntry(eggTableOffset, newTableOffset);
                        rom.applyChunks(replacement);
                    } else {
                        rom.setPosition(eggMovesOffsetOf(ActivitySpeciesData.this));
                        for (OptionItem eggMove : eggMoves) {
                            rom.writeShortNext(eggMove.getSelectedIndex());
                        }
                    }
                    // Bytes per species come from tmHmEntries, as in loadCurrentSpecies, while the
                    // mask is sized from the edited entries.
                    int byteCount = (int) Math.ceil(tmHmEntriesOf(ActivitySpeciesData.this).size() / 8.0F);
                    int tmOffset = pokemonData.tmHmLearnsets();
                    List<ChoiceItem> entries = group.getCallbacks();
                    int maskLength = (int) Math.ceil(entries.size() / 8.0F);
                    int[] mask = new int[maskLength];
                    // Entries are sorted checked-first, so the bit comes from each entry's own
                    // index rather than its position: index 10 sets bit 2 of mask[1].
                    for (int i = 0; i < entries.size(); i++) {
                        ChoiceItem entry = entries.get(i);
                        int byteIndex = entry.getIndex() / 8;
                        if (byteIndex >= maskLength) {
                            break;
                        }
                        entries.size();
                        mask[byteIndex] = (entry.isChecked() ? 1 : 0) << entry.getIndex() % 8 | mask[byteIndex];
                    }
                    rom.writeAt(tmOffset + currentSpeciesOf(ActivitySpeciesData.this) * byteCount,
                            BitUtils.toBytes(mask));
                    // The saved state becomes the baseline for later count comparisons.
                    selectionGroupOf(ActivitySpeciesData.this).setAll(moves, eggMoves, entries);
                }
                if (((CoverSection) layersOf(ActivitySpeciesData.this).get(2)).hasSelected()) {
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("进化数据");
                    // Same layout as loadCurrentSpecies: 8 bytes per slot, evolutionsPerSpecies
                    // slots per species; with 5 slots, species 3 starts 120 bytes in.
                    int base = pokemonData.evolutionTargetOffset()
                            + evolutionsPerSpeciesOf(ActivitySpeciesData.this) * 8
                            * currentSpeciesOf(ActivitySpeciesData.this);
                    for (int i = 0; i < evolutionBranchesOf(ActivitySpeciesData.this).size(); i++) {
                        EvolutionBranch branch = (EvolutionBranch) evolutionBranchesOf(ActivitySpeciesData.this).get(i);
                        int offset = i * 8 + base;
                        // Each slot is four 16-bit fields in this order.
                        rom.writeShortAt(offset, branch.getId());
                        rom.writeShortAt(offset + 2, branch.getValue());
                        rom.writeShortAt(offset + 4, branch.getSplitCount());
                        rom.writeShortAt(offset + 6, branch.getPadding());
                    }
                }
                rom.save();
                rom.logEntry(app.cache.io.CoverSection.SPECIES, builder.toString(), "无");
            }
        });
    }

    public int getEggMovesOffset() {
        return eggMovesOffset;
    }

    /**
     * 后台重新读取当前精灵，完成后执行回调
     */
    public final void reloadSpecies(@NonNull Runnable onLoaded) {
        // open() reads the species; close() shows the icon built from tileSet and then runs
        // onLoaded, so onLoaded sees the fields loadCurrentSpecies set.
        run(new OpenCloseAction() {
            @Override
            public void close() {
                spriteViewOf(ActivitySpeciesData.this)
                        .setImageBitmap(tileSetOf(ActivitySpeciesData.this).activity());
                onLoaded.run();
            }

            @Override
            public void open() {
                callLoadCurrentSpecies(ActivitySpeciesData.this);
            }
        });
    }

    public final void setupListeners() {
        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setPopupItems(MenuItemFactory.getSaveSettingsItems());
        actionBar.setOnMoreMenuClickListener((actionId, option) -> onMenuItemClick(actionId, option));
        View.OnClickListener onClickListener = v -> onTabClick(v);
        for (int i = 0; i < tabButtons.length; i++) {
            View tab = tabButtons[i];
            // The tag carries the index that onTabClick reads back.
            tab.setTag(i);
            tab.setOnClickListener(onClickListener);
        }
        nameEditDialog.setFilterEnabled(true);
        // Input is checked by onNameEntered before a rename is accepted.
        nameEditDialog.setValidator((view, editable) -> onNameEntered(view, editable));
        spinner.setOnLongClickListener(v -> onSpinnerLongClick(v));
        spinner.setOnItemSelectedListener((index, fromUser) -> onSpeciesSelected(index, fromUser));
        findViewById(2131231048).setOnClickListener(v -> selectPreviousSpecies(v));
        findViewById(2131230849).setOnClickListener(v -> selectNextSpecies(v));
    }

    public int getLevelUpMovesOffset() {
        return levelUpMovesOffset;
    }

    public final void postLoadPage(int tabIndex, boolean doLoad) {
        // Queued on the pager's view so the page loads after the current UI work; background
        // callbacks and the page listener both reach loadPage through here.
        viewPager.post(() -> loadPage(tabIndex, doLoad));
    }

    public final void initViews() {
        viewPager = (BetterViewPager) findViewById(2131232698);
        // Order must match layers: base data, moves, evolution.
        tabButtons = new View[]{
                findViewById(2131231792),
                findViewById(2131231791),
                findViewById(2131231794)
        };
        spinner = (PokeTextSpinner) findViewById(2131231975);
        spriteView = (ImageView) findViewById(2131231974);
        loadingOverlay = findViewById(2131232667);
        nameEditDialog = new InputDialog(context, "修改精灵名字");
    }

    @Override
    public String getTitleText() {
        // Example: currentTab 1 gives 修改种族数据-技能学习; any other index outside 0..2 gives the bare
        // title.
        String tabName;
        switch (currentTab) {
            case 0:
                tabName = "基础数据";

                break;
            case 1:
                tabName = "技能学习";

                break;
            case 2:
                tabName = "精灵进化";

                break;
            default:
                tabName = "";
        }
        if (tabName.isEmpty()) {
            return "修改种族数据";
        }
        return "修改种族数据" + "-" + tabName;
    }

    @NonNull
    public List<RichTextItem> getAbilityNames() {
        return abilityNames;
    }

    public int getTmCompatibilityOffset() {
        return tmCompatibilityOffset;
    }

    public int getEvolutionOffset() {
        return evolutionOffset;
    }

    /**
     * 用模拟器执行游戏代码，找出扩展特性表或第三特性在种族数据中的位置
     */
    public final void findAbilityTables() {
        // FileScanTask.RUBY is skipped, as is a ROM whose word at the GetAbilityBySpecies offset
        // equals the fixed value checked below.
        FileScanTask projectName = rom.getGameVersion().getProjectName();
        if (projectName == FileScanTask.RUBY) {
            return;
        }
        RomMapping mapping = rom.getActionList().getMapping();
        int functionOffset = mapping.GetAbilityBySpecies();
        if (rom.readInt(functionOffset) == 67155200) {
            return;
        }
        // Both branches run the routine in ThumbCpu for at most 500 steps, keep a register
        // snapshot per executed instruction, then walk back from the second-to-last one for the
        // load whose destination register holds the final r0 in the next snapshot.
        ThumbCpu emulator = rom.getStub();
        if (projectName == FileScanTask.EMERALD) {
            emulator.reset();
            // r0 = 1 and r1 = 2 are the inputs; the routine's result is read from r0 afterwards.
            emulator.setRegisterChained(0, 1);
            emulator.setRegisterChained(1, 2);
            LinkedHashMap<ThumbDecoder.Instruction, ArmRegisters> advMap = new LinkedHashMap<>();
            emulator.start(functionOffset, 500, false,
                    (cpu, instruction) -> advMap.put(instruction, cpu.snapshotRegisters()));
            int initialValue = emulator.readRegister(0);
            List<ThumbDecoder.Instruction> advKeys = new ArrayList<>(advMap.keySet());
            // Stops at the first match from the end; the check on abilityTableOffset also keeps a
            // value found by an earlier call.
            for (int i = advKeys.size() - 2; i >= 0 && abilityTableOffset == 0; i--) {
                ThumbDecoder.Instruction instruction = advKeys.get(i);
                if ("ldrh".equals(instruction.getMnemonic())
                        && advMap.get(advKeys.get(i + 1)).get(instruction.getFirstValue()) == initialValue) {
                    ArmRegisters registers = advMap.get(instruction);
                    List<ThumbDecoder.Operand> operands = instruction.getOperands();
                    // Operand 0 is the destination; later operands are immediates or registers
                    // resolved from the snapshot. A value above 134217728 (0x8000000) whose
                    // flag-cleared offset is valid in the ROM becomes abilityTableOffset.
                    for (int k = 1; k < operands.size(); k++) {
                        ThumbDecoder.Operand operand = operands.get(k);
                        int value = operand.value;
                        if (operand.isRegisterOperand()) {
                            value = registers.get(value);
                        }
                        if (value > 134217728) {
                            int offset = RomAccessor.clearFlag(value);
                            if (rom.areValid(offset)) {
                                abilityTableOffset = offset;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            emulator.reset();
            // r0 is set to 33554432 (0x2000000), and 100 bytes at that address are set to 0xFF
            // before running.
            emulator.setRegisterChained(0, 33554432);
            int monDataAddress = mapping.GetMonData() | 0x8000000;
            // The code at GetMonData's address (its offset | 0x8000000) is replaced with
            // ThumbCpu.makeSignature(1). Recording starts only once execution reaches that
            // address, so only later instructions are searched.
            emulator.writeBytes(monDataAddress, ThumbCpu.makeSignature(1));
            byte[] fill = new byte[100];
            Arrays.fill(fill, (byte) -1);
            emulator.writeBytes(33554432, fill);
            LinkedHashMap<ThumbDecoder.Instruction, ArmRegisters> advMap = new LinkedHashMap<>();
            AtomicBoolean started = new AtomicBoolean();
            emulator.start(functionOffset, 500, false, (cpu, instruction) -> {
                if (started.get()) {
                    advMap.put(instruction, cpu.snapshotRegisters());
                } else if (instruction.getAddress() == monDataAddress) {
                    started.set(true);
                }
            });
            int resultValue = emulator.readRegister(0);
            int statsAddress = rom.getActionList().speciesInfoOffset() | 0x8000000;
            List<ThumbDecoder.Instruction> advKeys = new ArrayList<>(advMap.keySet());
            // Here the match must be an ldrb, and its source operands are summed into the address
            // it read.
            for (int i = advKeys.size() - 2; i >= 0 && thirdAbilityIndex == 0; i--) {
                ThumbDecoder.Instruction instruction = advKeys.get(i);
                if ("ldrb".equals(instruction.getMnemonic())
                        && advMap.get(advKeys.get(i + 1)).get(instruction.getFirstValue()) == resultValue) {
                    ArmRegisters registers = advMap.get(instruction);
                    List<ThumbDecoder.Operand> operands = instruction.getOperands();
                    int address = 0;
                    for (int k = 1; k < operands.size(); k++) {
                        ThumbDecoder.Operand operand = operands.get(k);
                        int value = operand.value;
                        if (operand.isRegisterOperand()) {
                            value = registers.get(value);
                        }
                        address += value;
                    }
                    // Subtracting one 28-byte record past the stats base takes the load as reading
                    // the record at index 1; only offsets 1..27 within it are kept. Example:
                    // address = statsAddress + 50 gives diff 22.
                    int diff = address - statsAddress - 28;
                    if (diff > 0 && diff < 28) {
                        thirdAbilityIndex = diff;
                    }
                }
            }
        }
    }

    /**
     * 读取当前精灵的图标、基础数据、技能学习和进化数据
     */
    public final void loadCurrentSpecies() {
        // Icon: a 4-byte pointer per species, a 1-byte palette index, and 16 colors of 2 bytes
        // each (32 bytes per palette); the 32×64 sheet is decoded and its top 32×32 frame kept.
        int iconOffset = rom.readIntPointer(rom.getActionList().monIconOffset() + currentSpecies * 4);
        int paletteIndex = rom.readUnsignedByte(rom.getActionList().monIconPaletteIndicesOffset() + currentSpecies);
        GbaColor[] colorPalette = rom.decodeColors(rom.getActionList().monIconPaletteOffset() + paletteIndex * 32, 16);
        Bitmap bmp = TileCodec.decodeTileSheetAt(rom.getBytes(), iconOffset, colorPalette, 32, 64);
        Bitmap icon = Bitmap.createBitmap(bmp, 0, 0, 32, 32);
        tileSet = new TileSet(icon, colorPalette, 16);
        ActionListAdapter pokemonData = rom.getActionList();
        int statsBase = pokemonData.speciesInfoOffset();
        int statsOffset = currentSpecies * 28 + statsBase;
        int[] statsBytes = BitUtils.toUnsignedInts(rom.readBytes(statsOffset, 28));
        this.speciesDataOffset = statsOffset;
        int dexOffset = dexNumberOffset = pokemonData.speciesPicPointer() + (currentSpecies - 1) * 2;
        int dexValue = rom.readShortValue(dexOffset);
        // SpeciesData gets the 28 record bytes as unsigned ints plus the dex value; the ability
        // layout set below decides which ability storage saveSpecies writes.
        speciesStats = new SpeciesData(statsBytes, dexValue, null);
        int abilityTable = abilityTableOffset;
        // A separate ability table wins over a third-ability byte; with neither, setValues is not
        // called.
        if (abilityTable != 0) {
            ShortValue[] abilities = new ShortValue[3];
            // Three 16-bit abilities per species take 6 bytes, so species 2 starts 12 bytes in;
            // each value keeps its offset for saving.
            int offset = abilityTable + currentSpecies * 6;
            for (int i = 0; i < 3; i++) {
                abilities[i] = ShortValue.valueOf(rom.readShortValue(offset));
                abilities[i].setOffset(offset);
                offset += 2;
            }
            speciesStats.setValues(abilities, -1);
        } else {
            int thirdIndex = thirdAbilityIndex;
            if (thirdIndex != 0) {
                ByteValue[] abilities = new ByteValue[3];
                // Bytes 22 and 23 of the record plus the byte found by findAbilityTables.
                int[] explicitIndices = {22, 23, thirdIndex};
                for (int i = 0; i < 3; i++) {
                    int offset = explicitIndices[i] + statsOffset;
                    abilities[i] = ByteValue.valueOf(rom.readUnsignedByte(offset));
                    abilities[i].setOffset(offset);
                }
                speciesStats.setValues(abilities, thirdAbilityIndex);
            }
        }
        int tableOffset = pokemonData.levelUpLearnsets();
        List<PackedCoordinate> moves = new ArrayList<>();
        int movesOffset = levelUpMovesOffset = rom.readIntPointer(tableOffset + currentSpecies * 4);
        int moveSize = pokemonData.larnDataByteSize();
        // Entries are read until PackedCoordinate reports one invalid; rom.length() only bounds
        // the loop.
        for (int i = 0; i < rom.length(); i++) {
            PackedCoordinate move = new PackedCoordinate(rom, i * moveSize + movesOffset);
            if (!move.isValid()) {
                break;
            }
            moves.add(move);
        }
        List<OptionItem> eggMoves = new ArrayList<>();
        eggMovesOffset = 0;
        // Scans from the table start: each value of 20000 or more marks species value − 20000.
        // Moves after the current species' marker are collected until the next marker, 0 or 65535,
        // and scanning also ends once as many markers as species names were seen. eggMovesOffset
        // is the position right after that marker, or stays 0.
        int eggTableOffset = pokemonData.eggMoves();
        rom.setPosition(eggTableOffset);
        int markerCount = 0;
        boolean found = false;
        while (markerCount < speciesNames.size()) {
            int value = rom.readUnsignedShortNext();
            if (value == 0 || value == 65535) {
                break;
            }
            boolean marker = value >= 20000;
            if (marker) {
                markerCount++;
            }
            if (found) {
                if (marker) {
                    break;
                }
                eggMoves.add(new OptionItem(value));
            }
            if (marker) {
                value -= 20000;
                if (value == currentSpecies) {
                    eggMovesOffset = rom.getPosition();
                    found = true;
                }
            }
        }
        // Bytes per species are ceil(entries / 8); 58 entries use 8 bytes.
        int byteCount = (int) Math.ceil(tmHmEntries.size() / 8.0F);
        int tmOffset = tmCompatibilityOffset = pokemonData.tmHmLearnsets() + currentSpecies * byteCount;
        byte[] tmBytes = rom.readBytes(tmOffset, byteCount);
        // Each byte becomes an 8-digit binary string prepended to the rest, so the last character
        // is bit 0 of the first byte. Reading from the end, bytes 0x05, 0x01 check entries 0, 2
        // and 8.
        StringBuilder bits = new StringBuilder();
        for (byte b : tmBytes) {
            String binary = Integer.toBinaryString(b & 0xff);
            bits.insert(0, StringUtils.zeros(8 - binary.length()) + binary);
        }
        List<ChoiceItem> entries = new ArrayList<>();
        for (int i = bits.length() - 1; i >= 0; i--) {
            int size = entries.size();
            if (size >= tmHmEntries.size()) {
                break;
            }
            boolean checked = bits.charAt(i) == '1';
            entries.add(tmHmEntries.get(size).changeChecked(checked));
        }
        if (entries.size() < tmHmEntries.size()) {
            int start = entries.size();
            int missing = tmHmEntries.size() - start;
            for (int i = 0; i < missing; i++) {
                entries.add(tmHmEntries.get(start + i).changeChecked(false));
            }
        }
        // 已勾选的排在前面
        Collections.sort(entries, (a, b) -> {
            // Collections.sort is stable, so checked and unchecked entries each keep TM/HM index
            // order; saveSpecies uses each entry's own index, not its position.
            if (a.isChecked() == b.isChecked()) {
                return 0;
            }
            return a.isChecked() ? -1 : 1;
        });
        // This group is the baseline that saving compares against.
        selectionGroup = new SelectionGroup(moves, eggMoves, entries);
        int evoOffset = evolutionOffset = pokemonData.evolutionTargetOffset()
                + evolutionsPerSpecies * 8 * currentSpecies;
        evolutionBranches = new ArrayList<>();
        for (int i = 0; i < evolutionsPerSpecies; i++) {
            // Each branch reads its own 8-byte slot.
            EvolutionBranch branch = new EvolutionBranch(rom, i * 8 + evoOffset);
            evolutionBranches.add(branch);
        }
    }

    public List<RichTextItem> getMoveListInternal() {
        return moveNames;
    }

    @NonNull
    public List<RichTextItem> getItemList() {
        return itemNames;
    }

    public List<RichTextItem> getSpeciesNames() {
        return speciesNames;
    }

    public int getSpeciesDataOffset() {
        return speciesDataOffset;
    }

    /**
     * 读取属性、特性、精灵、招式、道具名称以及进化类型
     */
    public final void loadData() {
        // The name readers are created here; their contents are read in open(), and tmHmTable's
        // async step starts in close().
        speciesNameTable = new PokemonLoader(rom);
        tmHmTable = new TextChangedDefaults(rom, moveNames);
        itemNameTable = new ItemListReader(rom);
        run(new OpenCloseAction() {
            private void updateLayout() {
                callPostLoadPage(ActivitySpeciesData.this, currentTabOf(ActivitySpeciesData.this), true);
            }

            @Override
            public void close() {
                spinnerOf(ActivitySpeciesData.this).setDataList(speciesNamesOf(ActivitySpeciesData.this));
                tmHmTableOf(ActivitySpeciesData.this).runAsync(null, 0);
                setCurrentSpecies(ActivitySpeciesData.this, 1);
                callReloadSpecies(ActivitySpeciesData.this, () -> updateLayout());
            }

            @Override
            public void open() {
                // Type names are 7-byte slots, read while each has a terminator and the offset
                // stays 16 bytes below the ROM end; a decoded text longer than 7 characters ends
                // the list.
                int nameStart = rom.getActionList().typeNameOffset();
                setTypeNames(ActivitySpeciesData.this, new ArrayList<>());
                int total = rom.length();
                for (; nameStart < total - 16 && rom.hasTerminator(nameStart, 7); nameStart += 7) {
                    String entry = rom.getElement(nameStart).getText();
                    if (entry.length() > 7) {
                        break;
                    }
                    typeNamesOf(ActivitySpeciesData.this).add(entry);
                }
                // A list whose first entry reads NORMAL in any letter case is passed to
                // ActionListAdapter.translateTypeNames.
                if (!typeNamesOf(ActivitySpeciesData.this).isEmpty() && "NORMAL"
                        .equals(((String) typeNamesOf(ActivitySpeciesData.this).get(0)).toUpperCase())) {
                    ActionListAdapter.translateTypeNames(typeNamesOf(ActivitySpeciesData.this));
                }
                setAbilityNames(ActivitySpeciesData.this, new ArrayList<>());
                int abilityOffset = rom.getActionList().abilityNameOffset();
                // The ability name slot size comes from rom.maxStep at the table start.
                int entryLength = rom.maxStep(abilityOffset);
                // 扩展特性名称表（前 78 个之后的特性）
                int extendedOffset;
                // An extended ability name table is looked up only for Constants.BPEE with this
                // halfword at 1847296. Its pointer is found through the branch target decoded from
                // the 4 bytes at 1847298.
                if (rom.getGameVersion() == Constants.BPEE
                        && rom.readShortValue(1847296) == 18953) {
                    int pointerOffset = RomAccessor.clearFlag(
                            ElementConsumer.decodeBranchTarget(rom.readBytes(1847298, 4), 136065026)) + 20;
                    extendedOffset = rom.readIntPointer(pointerOffset);
                } else {
                    extendedOffset = -1;
                }
                // Indices 0..77 come from the main table with no terminator check. From 78 on,
                // entries come from the extended table when one was found, otherwise from the main
                // table, and stop at the first slot without a terminator; 1000 caps the count.
                // Each entry's index equals its position in abilityNames.
                for (int i = 0; i < 1000; i++) {
                    if (extendedOffset != -1) {
                        if (i > 77) {
                            if (!rom.hasTerminator(extendedOffset, entryLength)) {
                                break;
                            }
                            RichTextItem entry = rom.getElement(extendedOffset);
                            entry.setIndex(i);
                            abilityNamesOf(ActivitySpeciesData.this).add(entry);
                            extendedOffset += entryLength;
                            continue;
                        }
                        RichTextItem entry = rom.getElementAt(abilityOffset, "-");
                        entry.setIndex(i);
                        abilityNamesOf(ActivitySpeciesData.this).add(entry);
                    } else {
                        if (i > 77 && !rom.hasTerminator(abilityOffset, entryLength)) {
                            break;
                        }
                        RichTextItem entry = rom.getElementAt(abilityOffset, "-");
                        entry.setIndex(i);
                        abilityNamesOf(ActivitySpeciesData.this).add(entry);
                    }
                    abilityOffset += entryLength;
                }
                setSpeciesNames(ActivitySpeciesData.this,
                        speciesNameTableOf(ActivitySpeciesData.this).load());
                // Collects each method code of 255 or less used in any slot of any species, as
                // candidates for unknown evolution types.
                Set<Integer> seen = new HashSet<>();
                int evolutionBase = rom.getActionList().evolutionTargetOffset();
                setEvolutionsPerSpecies(ActivitySpeciesData.this,
                        rom.getActionList().evosPerMon());
                for (int i = 0; i < speciesNamesOf(ActivitySpeciesData.this).size(); i++) {
                    int speciesOffset = evolutionsPerSpeciesOf(ActivitySpeciesData.this) * 8 * i + evolutionBase;
                    for (int j = 0; j < evolutionsPerSpeciesOf(ActivitySpeciesData.this); j++) {
                        int method = rom.readShortValue(j * 8 + speciesOffset);
                        if (method <= 255) {
                            seen.add(method);
                        }
                    }
                }
                evolutionTypesOf(ActivitySpeciesData.this).clear();
                extraEvolutionTypesOf(ActivitySpeciesData.this).clear();
                List<EvolutionType> values = EvolutionType.getAll();
                evolutionTypesOf(ActivitySpeciesData.this).addAll(values);
                // Takes the last built-in type's code as the highest known. Any method above
                // it found in the ROM becomes an unknown type, sorted by priority and appended
                // after the built-ins.
                int maxKnown = values.get(values.size() - 1).code;
                // Example: with last built-in code c, codes c + 1 and c + 5 found in the ROM add
                // two unknown types.
                for (Integer method : seen) {
                    if (method.intValue() <= maxKnown) {
                        continue;
                    }
                    extraEvolutionTypesOf(ActivitySpeciesData.this).add(EvolutionType.ofUnknown(method.intValue()));
                }
                Collections.sort(extraEvolutionTypesOf(ActivitySpeciesData.this),
                        Comparator.comparingInt(type -> ((EvolutionType) type).priority));
                evolutionTypesOf(ActivitySpeciesData.this).addAll(extraEvolutionTypesOf(ActivitySpeciesData.this));
                MapInfo.applyCustomOrder(rom, evolutionTypesOf(ActivitySpeciesData.this));
                // start() runs before its candidate and skill lists are read.
                tmHmTableOf(ActivitySpeciesData.this).start();
                List<Integer> hmMoveIds = tmHmTableOf(ActivitySpeciesData.this).getCandidateList();
                List<Integer> moveIndices = tmHmTableOf(ActivitySpeciesData.this).getSkillList();
                setTmHmEntries(ActivitySpeciesData.this, new ArrayList<>());
                int tmCount = 0;
                int hmCount = 0;
                // Move ids are 1-based into moveNames, which has no placeholder yet. TM and HM
                // labels count separately while index counts both: an HM then two TMs give HM1
                // (0), TM1 (1), TM2 (2). Ids past the end of moveNames are skipped without using
                // an index.
                for (int i = 0; i < moveIndices.size(); i++) {
                    int moveIndex = moveIndices.get(i).intValue() - 1;
                    if (moveIndex < moveNamesOf(ActivitySpeciesData.this).size()) {
                        RichTextItem move = (RichTextItem) moveNamesOf(ActivitySpeciesData.this).get(moveIndex);
                        int index = tmCount + hmCount;
                        String label;
                        if (hmMoveIds.contains(move.getIndex())) {
                            hmCount++;
                            label = "HM" + hmCount;
                        } else {
                            tmCount++;
                            label = "TM" + tmCount;
                        }
                        ChoiceItem entry = new ChoiceItem(index, label, move, false);
                        tmHmEntriesOf(ActivitySpeciesData.this).add(entry);
                    }
                }
                setItemNames(ActivitySpeciesData.this, itemNameTableOf(ActivitySpeciesData.this).read());
                // The placeholders go in only after the TM/HM list, so the 1-based ids above
                // indexed the list without them.
                itemNamesOf(ActivitySpeciesData.this).add(0, new RichTextItem(0, "无"));
                moveNamesOf(ActivitySpeciesData.this).add(0, new RichTextItem(0, "-----"));
                // Runs last in the background step, once the name tables are in place.
                callFindAbilityTables(ActivitySpeciesData.this);
            }
        });
    }

    @NonNull
    public List<String> getTypeNames() {
        return typeNames;
    }

    /**
     * 保存按钮点击
     */
    public final void requestSave() {
        // get() reports the extra bytes the save needs; the index handed to set() becomes
        // saveSpecies' freeOffset.
        placeInFreeSpace(new IntProvider() {
            @Override
            public int get() {
                return callGetExtraSpaceNeeded(ActivitySpeciesData.this);
            }

            @Override
            public void set(int index, int offset) {
                callSaveSpecies(ActivitySpeciesData.this, index);
            }
        });
    }

    public final void setupPages(Bundle savedInstanceState) {
        layers = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // restoreOrCreate reuses fragments from the saved state, so a recreated activity keeps its
        // three pages.
        layers.add(BaseFragment.restoreOrCreate(fragmentManager, savedInstanceState, SpeciesDataEditor.class));
        layers.add(BaseFragment.restoreOrCreate(fragmentManager, savedInstanceState, SpeciesSkillFragment.class));
        layers.add(BaseFragment.restoreOrCreate(fragmentManager, savedInstanceState, CoverSection.class));

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(fragmentManager, layers);
        viewPager.setAdapter(adapter);
        // All three pages stay alive, so they keep their state while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        tabButtons[0].setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public int lastState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Acts once when the scroll settles at a zero pixel offset on a page other than
                // currentTab: tabs are updated, the page is bound without reload and currentTab is
                // set.
                if (this.lastState != positionOffsetPixels) {
                    this.lastState = positionOffsetPixels;
                    if (positionOffsetPixels == 0 && position != currentTabOf(ActivitySpeciesData.this)) {
                        callUpdateTabButtons(ActivitySpeciesData.this, position);
                        callPostLoadPage(ActivitySpeciesData.this, position, false);
                        setCurrentTab(ActivitySpeciesData.this, position);
                    }
                }

                // The title is reported on every scroll callback.
                TitleUtil.trackView(ActivitySpeciesData.this.getTitleText());
            }

            @Override
            public void onPageSelected(int position) {
                callUpdateTabButtons(ActivitySpeciesData.this, position);
                // SETTINGS is checked only on the evolution page, and only when unknown evolution
                // types exist.
                if (position < 2) {
                    ActivitySpeciesData.this.getOrCreateActionBar().setItemChecked(MenuAction.SETTINGS, false);
                } else {
                    ActivitySpeciesData.this.getOrCreateActionBar().setItemChecked(MenuAction.SETTINGS,
                            !extraEvolutionTypesOf(ActivitySpeciesData.this).isEmpty());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 保存前让基础数据页提交未应用的修改
     */
    public final void applyPendingEdits() {
        // Only page 0 has values to push; saveSpecies reads the other pages directly.
        for (int i = 0; i < layers.size(); i++) {
            if (i == 0) {
                ((SpeciesDataEditor) layers.get(i)).saveValues();
            }
        }
    }

    /**
     * 重置所有页面
     */
    public final void resetPages() {
        // The skill and evolution pages drop their selections; the base data page is left as is.
        for (int i = 0; i < layers.size(); i++) {
            Fragment fragment = layers.get(i);
            if (i == 1) {
                ((SpeciesSkillFragment) fragment).resetSelections();
            } else if (i == 2) {
                ((CoverSection) fragment).clearSelection();
            }
        }
    }

    /**
     * 技能页删除模式：删除时锁住精灵下拉框和Tab，选中的条目不会带到别的精灵或页面
     */
    public void setDeleteMode(boolean deleting) {
        spinner.setEnabled(!deleting);
        for (View tabButton : tabButtons) {
            tabButton.setEnabled(!deleting);
        }
    }

    /**
     * Rebuilds evolutionTypes and reloads the current page.
     */
    public void onEvolutionTypesChanged() {
        reloadEvolutionTypes();
    }
}
