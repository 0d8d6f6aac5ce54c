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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.util.base.core.collection.Comparators;
import app.common.util.base.core.collection.ListUtils;
import app.common.util.base.core.text.StringUtils;
import app.ui.adapter.FragmentListPagerAdapter;
import app.rom.core.bean.MenuOption;
import app.rom.core.bean.field.Ability;
import app.rom.core.bean.field.DataField;
import app.rom.core.bean.field.ExtendedAbility;
import app.rom.core.callback.SpeciesDataCallback;
import app.rom.core.config.GameCode;
import app.settings.MenuAction;
import app.rom.core.config.ProjectName;
import app.ui.dialog.EditTextDialog;
import app.rom.core.fragment.Layer;
import app.rom.core.gba.BitUtils;
import app.rom.core.gba.ScreenLogger;
import app.util.ToastUtils;
import app.rom.core.gba.arm.ArmEmulator;
import app.rom.core.gba.arm.Disassembler;
import app.rom.core.gba.arm.RegisterSnapshot;
import app.disasm.thumb.ThumbDecoder;
import app.rom.core.gba.image.GbaColor;
import app.rom.core.gba.image.SpriteDecoder;
import app.rom.core.gba.image.TileSet;
import app.rom.core.gba.rom.LevelUpMove;
import app.rom.core.gba.rom.LogCategory;
import app.rom.core.gba.rom.PokemonData;
import app.rom.core.gba.rom.RomAccessor;
import app.rom.core.gba.rom.TmHmEntry;
import app.rom.core.gba.rom.evolution.EvolutionTypeRegistry;
import app.rom.core.gba.table.ItemNameTable;
import app.rom.core.gba.table.SpeciesNameTable;
import app.rom.core.gba.table.TmHmTable;
import app.rom.core.gba.text.NamedEntry;
import app.rom.core.menu.ActionMenus;
import app.rom.core.model.species.EggMove;
import app.geometry.EvolutionBranch;
import app.geometry.SelectionGroup;
import app.rom.core.model.species.SpeciesStats;
import app.rom.core.task.BackgroundTask;
import app.rom.core.task.EmptyCallback;
import app.rom.core.task.SaveTask;
import app.rom.core.ui.species.SpeciesBasicFragment;
import app.rom.core.ui.species.SpeciesEvolutionFragment;
import app.rom.core.ui.species.SpeciesLearnsetFragment;

/**
 * 修改种族数据
 * 用于修改种族数据，包含基础数据、技能学习、精灵进化三个功能
 */
public class ActivitySpeciesData extends RomBaseActivity {
    public View loadingOverlay;          // 加载遮罩
    public ItemNameTable itemNameTable;
    public TileSet tileSet;
    public List<Layer> layers;
    public int tmCompatibilityOffset;
    public View[] tabButtons;
    public List<EvolutionBranch> evolutionBranches;
    public int levelUpMovesOffset;
    public TmHmTable tmHmTable;
    public BetterViewPager viewPager;
    public ImageView spriteView;
    public int evolutionOffset;
    public List<NamedEntry> abilityNames;
    public int speciesDataOffset;
    public EditTextDialog nameEditDialog;
    public List<TmHmEntry> tmHmEntries;
    public PokeTextSpinner spinner;      // 精灵下拉框
    public SelectionGroup selectionGroup;
    public List<String> typeNames;
    public SpeciesNameTable speciesNameTable;
    public int dexNumberOffset;
    public List<NamedEntry> speciesNames = null;
    public int currentTab = 0;           // 当前Tab索引 (0=基础, 1=技能, 2=进化)
    public List<NamedEntry> itemNames = new CopyOnWriteArrayList<>();
    public List<NamedEntry> moveNames = new CopyOnWriteArrayList<>();
    public int currentSpecies = 1;       // 当前精灵ID (从1开始)
    public Map<Integer, Boolean> renamedSpecies = new LinkedHashMap<>();  // 名字修改记录
    public final List<EvolutionType> evolutionTypes = new ArrayList<>();
    public final List<EvolutionType> extraEvolutionTypes = new ArrayList<>();
    public int eggMovesOffset = 0;
    public SpeciesStats speciesStats = null;
    public int evolutionsPerSpecies = 5;
    public int abilityTableOffset = 0;
    public int thirdAbilityIndex = 0;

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

    public static SpeciesNameTable speciesNameTableOf(ActivitySpeciesData data) {
        return data.speciesNameTable;
    }

    private void selectNextSpecies(View view) {
        int index = spinner.getSelectedItemPosition();
        int lastIndex = spinner.getItemCount() - 1;
        // Does nothing on the last item.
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
        evolutionTypes.clear();
        // Built-in types go first, then extra types, in the same order loadData uses.
        evolutionTypes.addAll(EvolutionType.values2());
        evolutionTypes.addAll(extraEvolutionTypes);
        EvolutionTypeRegistry.register(romAccessor, evolutionTypes);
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
        NamedEntry entry = new NamedEntry(editable);
        // 10 bytes plus the 255 terminator fill an 11-byte name slot.
        if (entry.getBytes().length > 10) {
            showToast("精灵名字不能大于10字节");
            return false;
        }
        int position = spinner.getSelectedItemPosition();
        entry.setIndex(position + 1);
        // The rename is only recorded here; the name is written when this species is saved.
        renamedSpecies.put(position + 1, true);
        spinner.setItemAt(position, entry);
        return true;
    }

    private boolean onSpinnerLongClick(View view) {
        String name = speciesNames.get(spinner.getSelectedItemPosition()).getText();
        // 弹出修改名字的对话框
        nameEditDialog.setInitialText(name);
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
        int index = (Integer) view.getTag();
        // Clicking the current tab does nothing. Other tabs only move the pager, and its listener
        // updates the state.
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
        // layers order is fixed by setupPages: 0 basic, 1 learnset, 2 evolution. These casts
        // depend on it.
        Fragment fragment = layers.get(pageIndex);
        if (pageIndex == 0) {//基础
            ((SpeciesBasicFragment) fragment).setData(speciesStats, shouldReload);
        } else if (pageIndex == 1) {
            ((SpeciesLearnsetFragment) fragment).setData(selectionGroup, shouldReload);
        } else if (pageIndex == 2) {
            ((SpeciesEvolutionFragment) fragment).setData(evolutionBranches, shouldReload);
        }
        replaceFragment(fragment);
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

    private void onMenuItemClick(int actionId, MenuOption option) {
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
        ToastUtils.show(context, "刷新成功");
    }

    private void selectPreviousSpecies(View view) {
        int index = spinner.getSelectedItemPosition();
        // Does nothing on the first item.
        if (index == 0) {
            return;
        }
        spinner.setSelection(index - 1);
    }

    private void onSpeciesSelected(int position, boolean fromUser) {
        // Pages are reset before the ID changes. Until loadData sets abilityNames, a selection
        // does not reload, since loadData loads species 1 itself.
        resetPages();
        // Spinner position 0 is species 1; species 0 is not listed.
        currentSpecies = position + 1;
        if (abilityNames != null) {
            reloadSpecies(() -> refreshCurrentPage());
        }
    }

    public static TmHmTable tmHmTableOf(ActivitySpeciesData data) {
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
        if (result.getResultCode() == RESULT_OK) {
            // Only an OK result reloads through SpeciesDataCallback; any other result changes
            // nothing.
            runWithProgress(new SpeciesDataCallback(this));
        }
    }

    public static SpeciesStats speciesStatsOf(ActivitySpeciesData data) {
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

    public static ItemNameTable itemNameTableOf(ActivitySpeciesData data) {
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
        loadingOverlay.setVisibility(z ? View.VISIBLE : View.GONE);
        // Swiping is blocked while loading.
        viewPager.setScrollable(!z);
    }

    /**
     * 读取蛋招式表，键为精灵ID
     */
    public final LinkedHashMap<Integer, List<EggMove>> readEggMoveTable() {
        LinkedHashMap<Integer, List<EggMove>> result = new LinkedHashMap<>();
        int base = romAccessor.getPokemonData().getEggMovesOffset();
        RomAccessor rom = romAccessor;
        // The stored count is one less than the number of shorts to read.
        int last = rom.readInt(rom.getPokemonData().getEggMovesCountOffset()) + 1;
        int currentId = -1;
        for (int i = 0; i < last; i++) {
            int value = romAccessor.readUnsignedShort(i * 2 + base);
            // A 0 or 65535 ends the table before the count is reached.
            if (value == 0 || value == 65535) {
                break;
            }
            // 20000 以上的值标记新精灵的开始
            if (value >= 20000) {
                value -= 20000;
                currentId = value;
            } else if (currentId >= 0) {
                List<EggMove> list = result.get(currentId);
                if (list == null) {
                    list = new ArrayList<>();
                    result.put(currentId, list);
                }
                list.add(new EggMove(value));
            }
        }
        return result;
    }

    public List<EvolutionType> getEvolutionTypeList() {
        return evolutionTypes;
    }

    public final void updateTabButtons(int tabIndex) {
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
        PokemonData pokemonData = romAccessor.getPokemonData();
        SpeciesLearnsetFragment learnFragment = (SpeciesLearnsetFragment) layers.get(1);
        int offset = 0;
        // Names, basic stats and evolutions are written in place, so only the learnset page can
        // need extra space.
        if (learnFragment.isModified()) {
            SelectionGroup group = learnFragment.getSelectionGroup();
            int moveSize = pokemonData.getLevelUpMoveSize();
            List<LevelUpMove> moves = group.getLevelUpMoves();
            // Only a grown level-up list needs new space: moves + 1 slots, the extra one for the
            // end marker.
            if (selectionGroup.getLevelUpMoveCount() < moves.size()) {
                offset = moveSize * (moves.size() + 1);
            }
            List<EggMove> eggMoves = group.getEggMoves();
            int eggMoveCount = selectionGroup.getEggMoveCount();
            // Any change in the egg move count rewrites the whole table. The old table size in
            // bytes, (stored count + 1) × 2, is added, together with (old − new + 1) shorts.
            if (eggMoveCount != eggMoves.size()) {
                int countOffset = pokemonData.getEggMovesCountOffset();
                offset += (romAccessor.readInt(countOffset) + 1) * 2 + (eggMoveCount - eggMoves.size() + 1) * 2;
            }
        }
        return offset;
    }

    /**
     * 保存当前精灵数据
     */
    public final void saveSpecies(int freeOffset) {
        // Edits on the basic page must reach speciesStats before the background task reads it.
        applyPendingEdits();
        runSave(new SaveTask() {
            @Override
            public void onSuccess() {
                ToastUtils.show(contextOf(ActivitySpeciesData.this), "保存成功");
                callResetPages(ActivitySpeciesData.this);
            }

            @Override
            public void doInBackground() {
                // All writes sit between beginWrite and commit. builder collects the saved parts
                // for the log line.
                romAccessor.beginWrite();
                PokemonData pokemonData = romAccessor.getPokemonData();
                StringBuilder builder = new StringBuilder();
                if (renamedSpeciesOf(ActivitySpeciesData.this)
                        .containsKey(currentSpeciesOf(ActivitySpeciesData.this))) {
                    builder.append("精灵名字");
                    // Only the current species' rename is written. Renames of other species stay
                    // in renamedSpecies until that species is saved.
                    renamedSpeciesOf(ActivitySpeciesData.this)
                            .remove(Integer.valueOf(currentSpeciesOf(ActivitySpeciesData.this)));
                    NamedEntry entry = (NamedEntry) speciesNamesOf(ActivitySpeciesData.this)
                            .get(currentSpeciesOf(ActivitySpeciesData.this) - 1);
                    // Name slots are 11 bytes: up to 10 text bytes, then 255, then zeros. A 4-byte
                    // name writes 255 at +4 and clears 6 bytes from +5.
                    int nameOffset = romAccessor.getPokemonData().getSpeciesNamesOffset()
                            + currentSpeciesOf(ActivitySpeciesData.this) * 11;
                    byte[] bytes = entry.getBytes();
                    romAccessor.writeBytes(nameOffset, bytes);
                    romAccessor.writeByte(bytes.length + nameOffset, 255);
                    romAccessor.clearBytes(nameOffset + bytes.length + 1, 10 - bytes.length);
                }
                if (((SpeciesBasicFragment) layersOf(ActivitySpeciesData.this).get(0)).isModified()) {
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("基础数据");
                    int statsBase = pokemonData.getBaseStatsOffset();
                    // Base stats records are 28 bytes per species, indexed by species ID. Species
                    // 25 starts 700 bytes into the table.
                    int offset = currentSpeciesOf(ActivitySpeciesData.this) * 28 + statsBase;
                    SpeciesStats stats = speciesStatsOf(ActivitySpeciesData.this);
                    for (int i = 0; i < 6; i++) {
                        romAccessor.writeByte(offset + i, stats.getBaseStat(i));
                    }
                    romAccessor.writeByte(offset + 6, stats.getType1());
                    romAccessor.writeByte(offset + 7, stats.getType2());
                    romAccessor.writeByte(offset + 8, stats.getCatchRate());
                    romAccessor.writeByte(offset + 9, stats.getExpYield());
                    // 努力值每项占 2 位
                    int evYield = 0;
                    for (int i = 0; i < 6; i++) {
                        evYield |= stats.getEvYield(i) << i * 2;
                    }
                    // E.g. EV yields {0, 2, 0, 0, 1, 0} pack to (2 << 2) | (1 << 8) = 264.
                    romAccessor.writeShort(offset + 10, evYield);
                    romAccessor.writeShort(offset + 12, stats.getItem1());
                    romAccessor.writeShort(offset + 14, stats.getItem2());
                    romAccessor.writeByte(offset + 16, stats.getGenderRatio());
                    romAccessor.writeByte(offset + 17, stats.getEggCycles());
                    romAccessor.writeByte(offset + 18, stats.getBaseFriendship());
                    romAccessor.writeByte(offset + 19, stats.getGrowthRate());
                    romAccessor.writeByte(offset + 20, stats.getEggGroup1());
                    romAccessor.writeByte(offset + 21, stats.getEggGroup2());
                    DataField[] abilityFields = stats.getAbilityFields();
                    // Ability fields, when set at load, carry their own absolute offsets: three
                    // shorts in the extended table, or bytes 22, 23 and the third ability byte of
                    // this record. Only 8-bit and 16-bit fields are written.
                    if (abilityFields != null) {
                        for (DataField field : abilityFields) {
                            int fieldOffset = field.getOffset();
                            int bitSize = field.bitSize();
                            if (bitSize != 8) {
                                if (bitSize == 16) {
                                    romAccessor.writeShort(fieldOffset, field.intValue());
                                }
                            } else {
                                romAccessor.writeByte(fieldOffset, field.intValue());
                            }
                        }
                    } else {
                        romAccessor.writeByte(offset + 22, stats.getAbility1());
                        romAccessor.writeByte(offset + 23, stats.getAbility2());
                    }
                    romAccessor.writeByte(offset + 24, stats.getSafariFleeRate());
                    // 低 7 位为颜色，最高位为翻转标记
                    int colorByte = stats.getColor() | (stats.isFlipped() ? 1 : 0) << 7;
                    // E.g. color 3 with the flip flag gives 3 | 128 = 131.
                    romAccessor.writeByte(offset + 25, colorByte);
                    Integer byte26 = stats.getByte26();
                    Integer byte27 = stats.getByte27();
                    // Bytes 26 and 27 are written only when SpeciesStats holds a value for them;
                    // otherwise the ROM keeps its bytes.
                    if (byte26 != null) {
                        romAccessor.writeByte(offset + 26, byte26);
                    }
                    if (byte27 != null) {
                        romAccessor.writeByte(offset + 27, byte27);
                    }
                    int dexBase = pokemonData.getDexNumbersOffset();
                    // The dex number table has no entry for species 0, so it is indexed by ID − 1.
                    // Species 25 is at byte 48.
                    romAccessor.writeShort(dexBase + (currentSpeciesOf(ActivitySpeciesData.this) - 1) * 2,
                            stats.getDexValue());
                    stats.setModified(false);
                }
                SpeciesLearnsetFragment learnFragment = (SpeciesLearnsetFragment) layersOf(ActivitySpeciesData.this)
                        .get(1);
                if (learnFragment.isModified()) {
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("技能学习");
                    SelectionGroup group = learnFragment.getSelectionGroup();
                    int tableOffset = pokemonData.getLevelUpMovesTableOffset();
                    int movesOffset = romAccessor.readPointer(currentSpeciesOf(ActivitySpeciesData.this) * 4 + tableOffset);
                    int moveSize = pokemonData.getLevelUpMoveSize();
                    List<LevelUpMove> moves = group.getLevelUpMoves();
                    int oldCount = selectionGroupOf(ActivitySpeciesData.this).getLevelUpMoveCount();
                    int usedSize;
                    if (oldCount < moves.size()) {
                        // 招式变多，移到新的空闲位置
                        romAccessor.freeBytes(movesOffset, oldCount * moveSize);
                        // The block has one more slot than there are moves, for the end marker.
                        // With a move size of 2, 12 moves take 26 bytes. usedSize keeps the egg
                        // table from being written over this block.
                        int newSize = moveSize * (moves.size() + 1);
                        movesOffset = freeOffset;
                        usedSize = newSize;
                    } else {
                        // A list that shrank or kept its size stays in place; only the tail past
                        // the new last move is released.
                        if (oldCount > moves.size()) {
                            int extra = (oldCount - moves.size()) * moveSize;
                            romAccessor.freeBytes(moveSize * moves.size() + movesOffset, extra);
                        }
                        usedSize = 0;
                    }
                    // The pointer table holds one 4-byte pointer per species, indexed by species
                    // ID.
                    romAccessor.writePointer(tableOffset + currentSpeciesOf(ActivitySpeciesData.this) * 4, movesOffset);
                    romAccessor.seek(movesOffset);
                    setLevelUpMovesOffset(ActivitySpeciesData.this, movesOffset);
                    for (LevelUpMove move : moves) {
                        romAccessor.writeNextBytes(move.toBytes(romAccessor));
                    }
                    // The end marker goes right after the last move.
                    romAccessor.fill(romAccessor.getPosition(), 2, LevelUpMove.END_MARKER);
                    List<EggMove> eggMoves = group.getEggMoves();
                    int oldEggCount = selectionGroupOf(ActivitySpeciesData.this).getEggMoveCount();
                    if (oldEggCount != eggMoves.size()) {
                        int eggTableOffset = pokemonData.getEggMovesOffset();
                        int countOffset = pokemonData.getEggMovesCountOffset();
                        int oldTableSize = (romAccessor.readInt(countOffset) + 1) * 2;
                        eggMoves.size();
                        // Rebuild the whole egg move table in memory. readEggMoveTable keeps
                        // species in their table order, so put replaces the current species' list
                        // in place, or appends it at the end if it had no entry yet.
                        LinkedHashMap map = callReadEggMoveTable(ActivitySpeciesData.this);
                        map.put(currentSpeciesOf(ActivitySpeciesData.this), eggMoves);
                        // The old table is released before writing. When the list shrank, the new
                        // table goes back to the same start, and it is shorter than the freed
                        // block.
                        romAccessor.freeBytes(eggTableOffset, oldTableSize);
                        int newTableOffset;
                        // A longer table goes into the free block, after the usedSize bytes taken
                        // by a relocated level-up list. usedSize is 0 when that list stayed in
                        // place.
                        if (oldEggCount < eggMoves.size()) {
                            newTableOffset = usedSize + freeOffset;
                        } else {
                            newTableOffset = eggTableOffset;
                        }
                        romAccessor.seek(newTableOffset);
                        int written = 0;
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            List value = (List) entry.getValue();
                            // A species with an empty list gets no marker at all, so clearing all
                            // its egg moves drops it from the table.
                            if (value != null && !value.isEmpty()) {
                                int speciesId = (Integer) entry.getKey();
                                if (speciesId == currentSpeciesOf(ActivitySpeciesData.this)) {
                                    // eggMovesOffset points just past the marker, at the first
                                    // move, which is the same place loadCurrentSpecies records.
                                    setEggMovesOffset(ActivitySpeciesData.this, romAccessor.getPosition());
                                }
                                // The marker is 20000 plus the species ID, e.g. species 152 is
                                // written as 20152.
                                speciesId += 20000;
                                romAccessor.writeNextShort(speciesId);
                                written++;
                                for (EggMove eggMove : (List<EggMove>) value) {
                                    romAccessor.writeNextShort(eggMove.getMoveId());
                                    written++;
                                }
                            }
                        }
                        // 65535 ends the table and is not counted in written.
                        romAccessor.writeNextShort(65535);
                        // The stored count is one less than the number of shorts before the
                        // terminator. This is why readEggMoveTable and getExtraSpaceNeeded read it
                        // as count + 1.
                        romAccessor.writeInt(countOffset, written - 1);
                        // The old and new starts are equal when the list shrank.
                        romAccessor.repoint(eggTableOffset, newTableOffset);
                    } else {
                        // With the same number of egg moves, the IDs are overwritten in place from
                        // the offset found at load, so nothing else in the table shifts.
                        romAccessor.seek(eggMovesOffsetOf(ActivitySpeciesData.this));
                        for (EggMove eggMove : eggMoves) {
                            romAccessor.writeNextShort(eggMove.getMoveId());
                        }
                    }
                    int byteCount = (int) Math.ceil(tmHmEntriesOf(ActivitySpeciesData.this).size() / 8.0F);
                    int tmOffset = pokemonData.getTmCompatibilityOffset();
                    List<TmHmEntry> entries = group.getTmHmEntries();
                    // There is one bit per TM/HM and 8 per byte, e.g. 58 entries need 8 bytes.
                    int maskLength = (int) Math.ceil(entries.size() / 8.0F);
                    int[] mask = new int[maskLength];
                    for (int i = 0; i < entries.size(); i++) {
                        TmHmEntry entry = entries.get(i);
                        // Bits are placed by each entry's own index, so the checked-first sort
                        // from loading does not change the layout. Index 9 sets bit 1 of byte 1.
                        int byteIndex = entry.getIndex() / 8;
                        if (byteIndex >= maskLength) {
                            break;
                        }
                        entries.size();
                        mask[byteIndex] = (entry.isChecked() ? 1 : 0) << entry.getIndex() % 8 | mask[byteIndex];
                    }
                    // Each species' compatibility record is byteCount bytes, addressed by species
                    // ID.
                    romAccessor.writeBytes(tmOffset + currentSpeciesOf(ActivitySpeciesData.this) * byteCount,
                            BitUtils.toBytes(mask));
                    // Brings the saved counts up to date, so the next save compares against what
                    // is now in the ROM.
                    selectionGroupOf(ActivitySpeciesData.this).update(moves, eggMoves, entries);
                }
                if (((SpeciesEvolutionFragment) layersOf(ActivitySpeciesData.this).get(2)).isModified()) {
                    if (builder.length() > 0) {
                        builder.append("、");
                    }
                    builder.append("进化数据");
                    // Each branch is four shorts (8 bytes). With 5 branches per species the stride
                    // is 40 bytes.
                    int base = pokemonData.getEvolutionsOffset()
                            + evolutionsPerSpeciesOf(ActivitySpeciesData.this) * 8
                            * currentSpeciesOf(ActivitySpeciesData.this);
                    for (int i = 0; i < evolutionBranchesOf(ActivitySpeciesData.this).size(); i++) {
                        EvolutionBranch branch = (EvolutionBranch) evolutionBranchesOf(ActivitySpeciesData.this).get(i);
                        int offset = i * 8 + base;
                        romAccessor.writeShort(offset, branch.getMethod());
                        romAccessor.writeShort(offset + 2, branch.getParameter());
                        romAccessor.writeShort(offset + 4, branch.getTarget());
                        romAccessor.writeShort(offset + 6, branch.getPadding());
                    }
                }
                romAccessor.commit();
                romAccessor.addLog(LogCategory.SPECIES, builder.toString(), "无");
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
        runWithProgress(new BackgroundTask() {
            @Override
            public void onSuccess() {
                spriteViewOf(ActivitySpeciesData.this)
                        .setImageBitmap(tileSetOf(ActivitySpeciesData.this).getBitmap());
                onLoaded.run();
            }

            @Override
            public void doInBackground() {
                callLoadCurrentSpecies(ActivitySpeciesData.this);
            }
        });
    }

    public final void setupListeners() {
        MyActionBar actionBar = getOrCreateActionBar();
        actionBar.setMenuItems(ActionMenus.forSpeciesEditor());
        actionBar.setOnMoreMenuClickListener((actionId, option) -> onMenuItemClick(actionId, option));
        View.OnClickListener onClickListener = v -> onTabClick(v);
        for (int i = 0; i < tabButtons.length; i++) {
            View tab = tabButtons[i];
            tab.setTag(i);
            tab.setOnClickListener(onClickListener);
        }
        nameEditDialog.setSingleLine(true);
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
        // Runs loadPage later on the UI thread through the pager's message queue.
        viewPager.post(() -> loadPage(tabIndex, doLoad));
    }

    public final void initViews() {
        viewPager = (BetterViewPager) findViewById(2131232698);
        tabButtons = new View[]{
                findViewById(2131231792),
                findViewById(2131231791),
                findViewById(2131231794)
        };
        spinner = (PokeTextSpinner) findViewById(2131231975);
        spriteView = (ImageView) findViewById(2131231974);
        loadingOverlay = findViewById(2131232667);
        nameEditDialog = new EditTextDialog(context, "修改精灵名字");
    }

    @Override
    public String getTitleText() {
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
    public List<NamedEntry> getAbilityNames() {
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
        ProjectName projectName = romAccessor.getGameCode().getProjectName();
        // Nothing is searched for RUBY, or when the function starts with the value 67155200. Both
        // offsets then stay 0, and loadCurrentSpecies uses bytes 22 and 23 only.
        if (projectName == ProjectName.RUBY) {
            return;
        }
        RomMapping mapping = romAccessor.getPokemonData().getMapping();
        int functionOffset = mapping.GetAbilityBySpecies();
        if (romAccessor.readInt(functionOffset) == 67155200) {
            return;
        }
        ArmEmulator emulator = romAccessor.getEmulator();
        if (projectName == ProjectName.EMERALD) {
            emulator.reset();
            emulator.setRegister(0, 1);
            emulator.setRegister(1, 2);
            LinkedHashMap<Disassembler.Instruction, RegisterSnapshot> advMap = new LinkedHashMap<>();
            // Traces at most 500 instructions from GetAbilityBySpecies and records a register
            // snapshot per instruction. The map is keyed by instruction, so an instruction run
            // twice keeps its first position but the later snapshot.
            emulator.run(functionOffset, 500, false,
                    (cpu, instruction) -> advMap.put(instruction, cpu.snapshot()));
            // With r0 = 1 and r1 = 2 going in, r0 afterwards holds the value the function
            // returned.
            int initialValue = emulator.getRegister(0);
            List<Disassembler.Instruction> advKeys = new ArrayList<>(advMap.keySet());
            // Walks back from the second-to-last instruction. The loaded register is checked in
            // the next instruction's snapshot, which is taken after the ldrh ran.
            for (int i = advKeys.size() - 2; i >= 0 && abilityTableOffset == 0; i--) {
                Disassembler.Instruction instruction = advKeys.get(i);
                if ("ldrh".equals(instruction.getMnemonic())
                        && advMap.get(advKeys.get(i + 1)).get(instruction.getRegister()) == initialValue) {
                    RegisterSnapshot registers = advMap.get(instruction);
                    List<Disassembler.Operand> operands = instruction.getOperands();
                    for (int k = 1; k < operands.size(); k++) {
                        Disassembler.Operand operand = operands.get(k);
                        int value = operand.value;
                        if (operand.isRegister()) {
                            value = registers.get(value);
                        }
                        // 134217728 is 0x08000000. Larger values are converted with toOffset, and
                        // the first valid offset wins.
                        if (value > 134217728) {
                            int offset = RomAccessor.toOffset(value);
                            if (romAccessor.isValidOffset(offset)) {
                                abilityTableOffset = offset;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            emulator.reset();
            emulator.setRegister(0, 33554432);
            int monDataAddress = mapping.GetMonData() | 0x8000000;
            // The code at GetMonData's address (its offset | 0x8000000) is replaced with
            // ArmEmulator.returnStub(1). Recording starts only once execution reaches that
            // address, so only later instructions are searched.
            emulator.writeMemory(monDataAddress, ArmEmulator.returnStub(1));
            byte[] fill = new byte[100];
            Arrays.fill(fill, (byte) -1);
            // r0 points at these 100 bytes of 0xFF.
            emulator.writeMemory(33554432, fill);
            LinkedHashMap<Disassembler.Instruction, RegisterSnapshot> advMap = new LinkedHashMap<>();
            AtomicBoolean started = new AtomicBoolean();
            emulator.run(functionOffset, 500, false, (cpu, instruction) -> {
                if (started.get()) {
                    advMap.put(instruction, cpu.snapshot());
                } else if (instruction.getAddress() == monDataAddress) {
                    started.set(true);
                }
            });
            int resultValue = emulator.getRegister(0);
            int statsAddress = romAccessor.getPokemonData().getBaseStatsOffset() | 0x8000000;
            List<Disassembler.Instruction> advKeys = new ArrayList<>(advMap.keySet());
            // Stops at the first match from the end. A thirdAbilityIndex of 0 means nothing was
            // found.
            for (int i = advKeys.size() - 2; i >= 0 && thirdAbilityIndex == 0; i--) {
                Disassembler.Instruction instruction = advKeys.get(i);
                if ("ldrb".equals(instruction.getMnemonic())
                        && advMap.get(advKeys.get(i + 1)).get(instruction.getRegister()) == resultValue) {
                    RegisterSnapshot registers = advMap.get(instruction);
                    List<Disassembler.Operand> operands = instruction.getOperands();
                    int address = 0;
                    for (int k = 1; k < operands.size(); k++) {
                        Disassembler.Operand operand = operands.get(k);
                        int value = operand.value;
                        if (operand.isRegister()) {
                            value = registers.get(value);
                        }
                        address += value;
                    }
                    // Subtracting the second 28-byte record (species 1, at stats base + 28) gives
                    // the byte read inside that record. For example, base + 28 + 26 gives 26. Only
                    // 1 to 27 are accepted.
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
        RomAccessor rom = romAccessor;
        // The icon table holds one 4-byte pointer per species.
        int iconOffset = rom.readPointer(rom.getPokemonData().getIconTableOffset() + currentSpecies * 4);
        int paletteIndex = rom.readUnsignedByte(rom.getPokemonData().getIconPaletteIndexOffset() + currentSpecies);
        // 16 colors of 2 bytes each make a 32-byte palette, so palette n starts at n × 32.
        GbaColor[] colorPalette = rom.readColors(rom.getPokemonData().getIconPalettesOffset() + paletteIndex * 32, 16);
        Bitmap bmp = SpriteDecoder.decode(romAccessor.getRomData(), iconOffset, colorPalette, 32, 64);
        // The decoded sprite is 32×64, and only the top 32×32 is kept.
        Bitmap icon = Bitmap.createBitmap(bmp, 0, 0, 32, 32);
        tileSet = new TileSet(icon, colorPalette, 16);
        PokemonData pokemonData = romAccessor.getPokemonData();
        int statsBase = pokemonData.getBaseStatsOffset();
        int statsOffset = currentSpecies * 28 + statsBase;
        int[] statsBytes = BitUtils.toUnsignedInts(romAccessor.readBytes(statsOffset, 28));
        this.speciesDataOffset = statsOffset;
        // Indexed by ID − 1, as on save.
        int dexOffset = dexNumberOffset = pokemonData.getDexNumbersOffset() + (currentSpecies - 1) * 2;
        int dexValue = romAccessor.readUnsignedShort(dexOffset);
        speciesStats = new SpeciesStats(statsBytes, dexValue, null);
        int abilityTable = abilityTableOffset;
        // Abilities come from a found extended table first (3 shorts, 6 bytes per species).
        // Otherwise they come from bytes 22, 23 and the found third ability byte. With neither, no
        // fields are set and save writes bytes 22 and 23 directly.
        if (abilityTable != 0) {
            ExtendedAbility[] abilities = new ExtendedAbility[3];
            int offset = abilityTable + currentSpecies * 6;
            for (int i = 0; i < 3; i++) {
                abilities[i] = ExtendedAbility.valueOf(romAccessor.readUnsignedShort(offset));
                abilities[i].setOffset(offset);
                offset += 2;
            }
            speciesStats.setAbilityFields(abilities, -1);
        } else {
            int thirdIndex = thirdAbilityIndex;
            if (thirdIndex != 0) {
                Ability[] abilities = new Ability[3];
                int[] explicitIndices = {22, 23, thirdIndex};
                for (int i = 0; i < 3; i++) {
                    int offset = explicitIndices[i] + statsOffset;
                    abilities[i] = Ability.valueOf(romAccessor.readUnsignedByte(offset));
                    abilities[i].setOffset(offset);
                }
                speciesStats.setAbilityFields(abilities, thirdAbilityIndex);
            }
        }
        int tableOffset = pokemonData.getLevelUpMovesTableOffset();
        List<LevelUpMove> moves = new ArrayList<>();
        int movesOffset = levelUpMovesOffset = romAccessor.readPointer(tableOffset + currentSpecies * 4);
        int moveSize = pokemonData.getLevelUpMoveSize();
        // ROM length only caps the loop; reading stops at the first invalid entry.
        for (int i = 0; i < romAccessor.length(); i++) {
            LevelUpMove move = new LevelUpMove(romAccessor, i * moveSize + movesOffset);
            if (!move.isValid()) {
                break;
            }
            moves.add(move);
        }
        List<EggMove> eggMoves = new ArrayList<>();
        eggMovesOffset = 0;
        int eggTableOffset = pokemonData.getEggMovesOffset();
        romAccessor.seek(eggTableOffset);
        int markerCount = 0;
        boolean found = false;
        // Caps the scan at one marker per species name. It also stops at a terminator, or at the
        // next marker once the current species was found.
        while (markerCount < speciesNames.size()) {
            int value = romAccessor.readNextShort();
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
                eggMoves.add(new EggMove(value));
            }
            if (marker) {
                value -= 20000;
                if (value == currentSpecies) {
                    // This is the position just past the marker, where the first egg move is. It
                    // stays 0 when the species has no entry.
                    eggMovesOffset = romAccessor.getPosition();
                    found = true;
                }
            }
        }
        // One bit per TM/HM and 8 per byte give the record size, e.g. 58 entries need 8 bytes per
        // species.
        int byteCount = (int) Math.ceil(tmHmEntries.size() / 8.0F);
        int tmOffset = tmCompatibilityOffset = pokemonData.getTmCompatibilityOffset() + currentSpecies * byteCount;
        byte[] tmBytes = romAccessor.readBytes(tmOffset, byteCount);
        StringBuilder bits = new StringBuilder();
        // Each byte is prepended as 8 binary digits, so the last byte comes first and the string's
        // end is bit 0 of the first byte. Bytes {0x01, 0x80} give "1000000000000001", so entries 0
        // and 15 are checked.
        for (byte b : tmBytes) {
            String binary = Integer.toBinaryString(b & 0xff);
            bits.insert(0, StringUtils.zeros(8 - binary.length()) + binary);
        }
        List<TmHmEntry> entries = new ArrayList<>();
        for (int i = bits.length() - 1; i >= 0; i--) {
            int size = entries.size();
            if (size >= tmHmEntries.size()) {
                break;
            }
            boolean checked = bits.charAt(i) == '1';
            entries.add(tmHmEntries.get(size).withChecked(checked));
        }
        // Pads with unchecked entries when there are fewer bits than TM/HMs.
        if (entries.size() < tmHmEntries.size()) {
            int start = entries.size();
            int missing = tmHmEntries.size() - start;
            for (int i = 0; i < missing; i++) {
                entries.add(tmHmEntries.get(start + i).withChecked(false));
            }
        }
        // 已勾选的排在前面
        Collections.sort(entries, (a, b) -> {
            // Collections.sort is stable, so the checked and unchecked groups each keep their
            // TM/HM order.
            if (a.isChecked() == b.isChecked()) {
                return 0;
            }
            return a.isChecked() ? -1 : 1;
        });
        selectionGroup = new SelectionGroup(moves, eggMoves, entries);
        int evoOffset = evolutionOffset = pokemonData.getEvolutionsOffset()
                + evolutionsPerSpecies * 8 * currentSpecies;
        evolutionBranches = new ArrayList<>();
        // All evolutionsPerSpecies slots are read, unused ones included.
        for (int i = 0; i < evolutionsPerSpecies; i++) {
            EvolutionBranch branch = new EvolutionBranch(romAccessor, i * 8 + evoOffset);
            evolutionBranches.add(branch);
        }
    }

    public List<NamedEntry> getMoveNames() {
        return moveNames;
    }

    @NonNull
    public List<NamedEntry> getItemNames() {
        return itemNames;
    }

    public List<NamedEntry> getSpeciesNames() {
        return speciesNames;
    }

    public int getSpeciesDataOffset() {
        return speciesDataOffset;
    }

    /**
     * 读取属性、特性、精灵、招式、道具名称以及进化类型
     */
    public final void loadData() {
        speciesNameTable = new SpeciesNameTable(romAccessor);
        tmHmTable = new TmHmTable(romAccessor, moveNames);
        itemNameTable = new ItemNameTable(romAccessor);
        runWithProgress(new BackgroundTask() {
            private void updateLayout() {
                callPostLoadPage(ActivitySpeciesData.this, currentTabOf(ActivitySpeciesData.this), true);
            }

            @Override
            public void onSuccess() {
                spinnerOf(ActivitySpeciesData.this).setDataList(speciesNamesOf(ActivitySpeciesData.this));
                tmHmTableOf(ActivitySpeciesData.this).init(null, 0);
                // Starts on species 1, matching spinner position 0.
                setCurrentSpecies(ActivitySpeciesData.this, 1);
                callReloadSpecies(ActivitySpeciesData.this, () -> updateLayout());
            }

            @Override
            public void doInBackground() {
                int nameStart = romAccessor.getPokemonData().getTypeNamesOffset();
                setTypeNames(ActivitySpeciesData.this, new ArrayList<>());
                int total = romAccessor.length();
                // Type names are 7-byte slots. They are read until the text is invalid or only 16
                // bytes of ROM remain, and a string longer than 7 stops the list.
                for (; nameStart < total - 16 && romAccessor.isValidText(nameStart, 7); nameStart += 7) {
                    String entry = romAccessor.readString(nameStart);
                    if (entry.length() > 7) {
                        break;
                    }
                    typeNamesOf(ActivitySpeciesData.this).add(entry);
                }
                // Only a list that starts with NORMAL, in any case, replaces the shared type
                // names.
                if (!typeNamesOf(ActivitySpeciesData.this).isEmpty() && "NORMAL"
                        .equals(((String) typeNamesOf(ActivitySpeciesData.this).get(0)).toUpperCase())) {
                    PokemonData.setTypeNames(typeNamesOf(ActivitySpeciesData.this));
                }
                setAbilityNames(ActivitySpeciesData.this, new ArrayList<>());
                int abilityOffset = romAccessor.getPokemonData().getAbilityNamesOffset();
                int entryLength = romAccessor.getNameLength(abilityOffset);
                // 扩展特性名称表（前 78 个之后的特性）
                int extendedOffset;
                // An extended ability name table is looked up only for GameCode.BPEE with this
                // halfword at 1847296. Its pointer is found through the branch target decoded from
                // the 4 bytes at 1847298.
                if (romAccessor.getGameCode() == GameCode.BPEE
                        && romAccessor.readUnsignedShort(1847296) == 18953) {
                    int pointerOffset = RomAccessor.toOffset(
                            ThumbDecoder.decodeBranchTarget(romAccessor.readBytes(1847298, 4), 136065026)) + 20;
                    extendedOffset = romAccessor.readPointer(pointerOffset);
                } else {
                    extendedOffset = -1;
                }
                // Indices 0 to 77 always come from the main table, with "-" as fallback. From 78
                // on, entries come from the extended table if there is one, else from the main
                // table, until the text is invalid. 1000 caps the loop.
                for (int i = 0; i < 1000; i++) {
                    if (extendedOffset != -1) {
                        if (i > 77) {
                            if (!romAccessor.isValidText(extendedOffset, entryLength)) {
                                break;
                            }
                            NamedEntry entry = romAccessor.readNamedEntry(extendedOffset);
                            entry.setIndex(i);
                            abilityNamesOf(ActivitySpeciesData.this).add(entry);
                            extendedOffset += entryLength;
                            // continue skips advancing abilityOffset, which is no longer read
                            // from.
                            continue;
                        }
                        NamedEntry entry = romAccessor.readNamedEntryOrDefault(abilityOffset, "-");
                        entry.setIndex(i);
                        abilityNamesOf(ActivitySpeciesData.this).add(entry);
                    } else {
                        if (i > 77 && !romAccessor.isValidText(abilityOffset, entryLength)) {
                            break;
                        }
                        NamedEntry entry = romAccessor.readNamedEntryOrDefault(abilityOffset, "-");
                        entry.setIndex(i);
                        abilityNamesOf(ActivitySpeciesData.this).add(entry);
                    }
                    abilityOffset += entryLength;
                }
                setSpeciesNames(ActivitySpeciesData.this,
                        speciesNameTableOf(ActivitySpeciesData.this).readAll());
                Set<Integer> seen = new HashSet<>();
                int evolutionBase = romAccessor.getPokemonData().getEvolutionsOffset();
                setEvolutionsPerSpecies(ActivitySpeciesData.this,
                        romAccessor.getPokemonData().getEvolutionsPerSpecies());
                for (int i = 0; i < speciesNamesOf(ActivitySpeciesData.this).size(); i++) {
                    int speciesOffset = evolutionsPerSpeciesOf(ActivitySpeciesData.this) * 8 * i + evolutionBase;
                    for (int j = 0; j < evolutionsPerSpeciesOf(ActivitySpeciesData.this); j++) {
                        int method = romAccessor.readUnsignedShort(j * 8 + speciesOffset);
                        // Methods above 255 are not collected.
                        if (method <= 255) {
                            seen.add(method);
                        }
                    }
                }
                evolutionTypesOf(ActivitySpeciesData.this).clear();
                extraEvolutionTypesOf(ActivitySpeciesData.this).clear();
                List<EvolutionType> values = EvolutionType.values2();
                evolutionTypesOf(ActivitySpeciesData.this).addAll(values);
                // Takes the last built-in type's priority as the highest known. Any method above
                // it found in the ROM becomes an unknown type, sorted by priority and appended
                // after the built-ins.
                int maxKnown = values.get(values.size() - 1).priority;
                for (Integer method : seen) {
                    if (method.intValue() <= maxKnown) {
                        continue;
                    }
                    extraEvolutionTypesOf(ActivitySpeciesData.this).add(EvolutionType.ofUnknown(method.intValue()));
                }
                ListUtils.sort(extraEvolutionTypesOf(ActivitySpeciesData.this),
                        Comparators.comparing(type -> type.priority));
                evolutionTypesOf(ActivitySpeciesData.this).addAll(extraEvolutionTypesOf(ActivitySpeciesData.this));
                EvolutionTypeRegistry.register(romAccessor, evolutionTypesOf(ActivitySpeciesData.this));
                tmHmTableOf(ActivitySpeciesData.this).load();
                List<Integer> hmMoveIds = tmHmTableOf(ActivitySpeciesData.this).getHmMoveIds();
                List<Integer> moveIndices = tmHmTableOf(ActivitySpeciesData.this).getMoveIndices();
                setTmHmEntries(ActivitySpeciesData.this, new ArrayList<>());
                int tmCount = 0;
                int hmCount = 0;
                for (int i = 0; i < moveIndices.size(); i++) {
                    // moveNames has no placeholder yet, so move ID n is at n − 1. The "-----"
                    // entry inserted at 0 below must come after this loop.
                    int moveIndex = moveIndices.get(i).intValue() - 1;
                    if (moveIndex < moveNamesOf(ActivitySpeciesData.this).size()) {
                        NamedEntry move = (NamedEntry) moveNamesOf(ActivitySpeciesData.this).get(moveIndex);
                        // index is the entry's position in the list, with TMs and HMs counted
                        // together, while the TM and HM labels are numbered separately. Moves
                        // outside moveNames are skipped and take no index.
                        int index = tmCount + hmCount;
                        String label;
                        if (hmMoveIds.contains(move.getId())) {
                            hmCount++;
                            label = "HM" + hmCount;
                        } else {
                            tmCount++;
                            label = "TM" + tmCount;
                        }
                        TmHmEntry entry = new TmHmEntry(index, label, move, false);
                        tmHmEntriesOf(ActivitySpeciesData.this).add(entry);
                    }
                }
                setItemNames(ActivitySpeciesData.this, itemNameTableOf(ActivitySpeciesData.this).readAll());
                // Slot 0 is "none" for items and "-----" for moves, so a list index equals the ID.
                itemNamesOf(ActivitySpeciesData.this).add(0, new NamedEntry(0, "无"));
                moveNamesOf(ActivitySpeciesData.this).add(0, new NamedEntry(0, "-----"));
                // Runs after the names and tables are loaded. onSuccess then loads species 1,
                // which uses the offsets found here.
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
        setMoveInfo(new EmptyCallback() {
            @Override
            public int onRead() {
                // Returns the number of bytes of free space the save needs.
                return callGetExtraSpaceNeeded(ActivitySpeciesData.this);
            }

            @Override
            public void onWrite(int index, int offset) {
                // index is passed on as the start of the free block used for relocation.
                callSaveSpecies(ActivitySpeciesData.this, index);
            }
        });
    }

    public final void setupPages(Bundle savedInstanceState) {
        layers = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        layers.add(Layer.createLayer(fragmentManager, savedInstanceState, SpeciesBasicFragment.class));
        layers.add(Layer.createLayer(fragmentManager, savedInstanceState, SpeciesLearnsetFragment.class));
        layers.add(Layer.createLayer(fragmentManager, savedInstanceState, SpeciesEvolutionFragment.class));

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(fragmentManager, layers);
        viewPager.setAdapter(adapter);
        // 3 keeps all three pages alive, so none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabButtons[0].setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public int lastState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 pixels means the pager has settled on position. lastState skips
                // repeated callbacks with the same offset, and the page loads without reload only
                // when it differs from currentTab.
                if (this.lastState != positionOffsetPixels) {
                    this.lastState = positionOffsetPixels;
                    if (positionOffsetPixels == 0 && position != currentTabOf(ActivitySpeciesData.this)) {
                        callUpdateTabButtons(ActivitySpeciesData.this, position);
                        callPostLoadPage(ActivitySpeciesData.this, position, false);
                        setCurrentTab(ActivitySpeciesData.this, position);
                    }
                }

                ScreenLogger.log(ActivitySpeciesData.this.getTitleText());
            }

            @Override
            public void onPageSelected(int position) {
                callUpdateTabButtons(ActivitySpeciesData.this, position);
                // Settings shows as checked only on the evolution page, and only when the ROM has
                // extra evolution types.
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
        for (int i = 0; i < layers.size(); i++) {
            // Only the basic page has edits to apply.
            if (i == 0) {
                ((SpeciesBasicFragment) layers.get(i)).applyChanges();
            }
        }
    }

    /**
     * 重置所有页面
     */
    public final void resetPages() {
        for (int i = 0; i < layers.size(); i++) {
            Fragment fragment = layers.get(i);
            // Page 0 is not reset here.
            if (i == 1) {
                ((SpeciesLearnsetFragment) fragment).reset();
            } else if (i == 2) {
                ((SpeciesEvolutionFragment) fragment).reset();
            }
        }
    }

    public void onEvolutionTypesChanged() {
        reloadEvolutionTypes();
    }
}
