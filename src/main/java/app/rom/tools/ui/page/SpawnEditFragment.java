package app.rom.tools.ui.page;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.cache.SaveDataType;
import app.gba.editor.core.rom.RomAccessor;
import app.rom.tools.model.map.MapHeader;
import app.rom.tools.model.map.wild.WildData;
import app.rom.tools.model.map.wild.WildSlot;
import app.rom.tools.model.map.wild.WildTable;

/**
 * The wild encounter tab: for each encounter kind (land, water, rock smash, fishing) the rate and
 * the slots (min level, max level, species) of the current map. A kind without table in the ROM
 * gets its slots when its rate is set above 0.
 */
public class SpawnEditFragment extends MapTabPage {
    public static final String[] KIND_NAMES = {"草地", "水面", "碎岩", "钓鱼"};

    public final List<WildData> wildList = new ArrayList<>();
    @Nullable
    public WildData wildData;
    public final Map<Integer, List<WildSlot>> slots = new LinkedHashMap<>();
    public final Map<Integer, Integer> rates = new LinkedHashMap<>();
    public LinearLayout content;
    public int loadedBank = -1, loadedMap = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        return scroll;
    }

    /**
     * The first onShow comes before the page has its view (the tab switch commits later), so its
     * load had nothing to fill: the map is loaded again once the view exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadedMap = -1;
        onShow();
    }

    @Override
    public void onShow() {
        MapHeader header = host == null ? null : host.getMapInfo();
        if (header == null) {
            return;
        }
        if (header.getId() != loadedBank || header.getIndex() != loadedMap) {
            load(header);
        }
    }

    @Override
    public void onRefresh() {
        wildList.clear();
        loadedBank = -1;
        loadedMap = -1;
    }

    @Override
    public void afterSave(@NonNull List<SaveDataType> saved) {
        if (saved.contains(SaveDataType.WILD)) {
            // The table may have moved: read it again.
            onRefresh();
            onShow();
        }
    }

    public final void load(MapHeader header) {
        RomAccessor rom = host.rom;
        getWildList();
        wildData = null;
        for (WildData data : wildList) {
            if (data.getBank() == header.getId() && data.getMap() == header.getIndex()) {
                wildData = data;
                break;
            }
        }
        slots.clear();
        rates.clear();
        for (int id = 0; id < 4; id++) {
            WildTable table = wildData == null ? null : wildData.getTable(id);
            List<WildSlot> list = new ArrayList<>();
            if (table != null) {
                for (WildSlot slot : table.slots) {
                    list.add(new WildSlot(slot.minLevel, slot.maxLevel, slot.species));
                }
                rates.put(id, table.getRate());
            } else {
                rates.put(id, 0);
            }
            slots.put(id, list);
        }
        loadedBank = header.getId();
        loadedMap = header.getIndex();
        bindViews();
    }

    public final void bindViews() {
        if (content == null) {
            return;
        }
        content.removeAllViews();
        for (int id = 0; id < 4; id++) {
            final int kind = id;
            TextView title = new TextView(getContext());
            title.setText(KIND_NAMES[id]);
            content.addView(title);
            LinearLayout rateRow = new LinearLayout(getContext());
            TextView rateLabel = new TextView(getContext());
            rateLabel.setText("遇敌率");
            rateRow.addView(rateLabel);
            rateRow.addView(numberField(rates.get(id), value -> {
                rates.put(kind, value);
                // A kind that had no slots gets its full slot list once it has a rate.
                List<WildSlot> list = slots.get(kind);
                if (value > 0 && list.isEmpty()) {
                    for (int i = 0; i < WildTable.SLOT_COUNTS[kind]; i++) {
                        list.add(new WildSlot(1, 1, 0));
                    }
                    bindViews();
                } else if (value == 0 && !list.isEmpty()) {
                    list.clear();
                    bindViews();
                }
            }));
            content.addView(rateRow);
            for (WildSlot slot : slots.get(id)) {
                LinearLayout row = new LinearLayout(getContext());
                row.addView(numberField(slot.minLevel, value -> slot.minLevel = value));
                row.addView(numberField(slot.maxLevel, value -> slot.maxLevel = value));
                row.addView(numberField(slot.species, value -> slot.species = value));
                content.addView(row);
            }
        }
    }

    public final EditText numberField(int value, IntSetter setter) {
        return numberField(value, InputType.TYPE_CLASS_NUMBER, 3, setter);
    }

    /**
     * Every entry of the ROM's wild table, read again when the list was cleared.
     */
    public List<WildData> getWildList() {
        if (wildList.isEmpty() && host != null) {
            RomAccessor rom = host.rom;
            wildList.addAll(WildData.readAll(rom, rom.getActionList().wildMonHeaders()));
        }
        return wildList;
    }

    @Nullable
    public WildData getWildData() {
        return wildData;
    }

    public Map<Integer, List<WildSlot>> getSlots() {
        return slots;
    }

    public Map<Integer, Integer> getEncounterRates() {
        return rates;
    }

    /**
     * Bytes a save places anew, as AdvanceMapActivity.applyMapList lays them out: the whole table
     * with the new entry and its terminator for a map without entry, and an 8-byte table with 4
     * bytes per slot for each kind that had no slots.
     */
    public int getRequiredSize() {
        int size = 0;
        if (wildData == null) {
            size += getWildList().size() * 20 + 40;
        }
        for (Map.Entry<Integer, List<WildSlot>> entry : slots.entrySet()) {
            WildTable table = wildData == null ? null : wildData.getTable(entry.getKey());
            boolean hadSlots = table != null && !table.slots.isEmpty();
            if (!hadSlots && !entry.getValue().isEmpty()) {
                size += 8 + entry.getValue().size() * 4;
            }
        }
        return size;
    }

    @NonNull
    @Override
    public List<SaveDataType> getChanged() {
        List<SaveDataType> changed = new ArrayList<>();
        if (loadedBank < 0) {
            return changed;
        }
        for (int id = 0; id < 4; id++) {
            WildTable table = wildData == null ? null : wildData.getTable(id);
            List<WildSlot> list = slots.get(id);
            List<WildSlot> old = table == null ? new ArrayList<>() : table.slots;
            int oldRate = table == null ? 0 : table.getRate();
            if (list.size() != old.size() || rates.get(id) != oldRate) {
                changed.add(SaveDataType.WILD);
                return changed;
            }
            for (int i = 0; i < list.size(); i++) {
                WildSlot a = list.get(i);
                WildSlot b = old.get(i);
                if (a.minLevel != b.minLevel || a.maxLevel != b.maxLevel || a.species != b.species) {
                    changed.add(SaveDataType.WILD);
                    return changed;
                }
            }
        }
        return changed;
    }
}
