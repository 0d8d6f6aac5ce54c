package app.rom.tools.ui.page;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.cache.SaveDataType;
import app.gba.editor.core.rom.RomAccessor;
import app.rom.tools.model.map.MapHeader;
import app.rom.tools.model.map.connection.MapConnection;
import app.rom.tools.model.map.script.MapScript;
import app.rom.tools.util.name.MapName;
import app.util.HexFormat;

/**
 * The map header tab: music, layout id, name, cave, weather, type and battle type of the current
 * map, with its map scripts and connections. Edits go into the activity's copy of the header; the
 * original values are read from the ROM again to tell what changed.
 */
public class HeaderFragment extends MapTabPage {
    public LinearLayout content;
    public Spinner nameSpinner;
    public final List<MapName> names = new ArrayList<>();
    public final List<MapScript> scripts = new ArrayList<>();
    public final List<MapConnection> connections = new ArrayList<>();
    @Nullable
    public MapHeader header;
    @Nullable
    public MapHeader original;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        return scroll;
    }

    /** The page is shown before its view exists (the switch commits later): fill it now. */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onShow();
    }

    @Override
    public void onShow() {
        MapHeader current = host == null ? null : host.getMapInfo();
        if (current != null && current != header) {
            load(current);
        }
    }

    @Override
    public void onRefresh() {
        header = null;
    }

    @Override
    public void afterSave(@NonNull List<SaveDataType> saved) {
        if (saved.contains(SaveDataType.HEADER) && header != null) {
            load(header);
        }
    }

    public final void load(MapHeader current) {
        RomAccessor rom = host.rom;
        header = current;
        original = current.copy();
        scripts.clear();
        scripts.addAll(MapScript.readList(rom, current.getScriptsPointer()));
        connections.clear();
        MapHeader.ConnectionHeader connectionHeader = current.getConnectionHeader();
        for (int i = 0; i < connectionHeader.count && connectionHeader.getPointer() > 0; i++) {
            connections.add(new MapConnection(rom, connectionHeader.getPointer() + i * 12));
        }
        if (names.isEmpty()) {
            names.addAll(host.getMapListItems());
        }
        bindViews();
    }

    public final void addField(String label, int value, IntSetter setter) {
        LinearLayout row = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        text.setText(label);
        row.addView(text);
        EditText edit = numberField(value, InputType.TYPE_CLASS_NUMBER, 4, setter);
        row.addView(edit);
        content.addView(row);
    }

    public final void bindViews() {
        if (content == null || header == null) {
            return;
        }
        MapHeader h = header;
        content.removeAllViews();
        nameSpinner = new Spinner(getContext());
        List<String> labels = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < names.size(); i++) {
            MapName name = names.get(i);
            labels.add(name.getLabel() + name.getName());
            if (name.getId() == h.getNameId()) {
                selected = i;
            }
        }
        nameSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
        nameSpinner.setSelection(selected, false);
        nameSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                MapName name = names.get(position);
                // The name is written after the header, through the pending name.
                h.setPendingName(name.getId() == h.getNameId() ? null : name);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        content.addView(nameSpinner);
        addField("音乐", h.getMapId(), h::setMapId);
        addField("布局编号", h.getLayoutId(), h::setSecondaryId);
        addField("洞穴", h.getCave(), h::setScrollMode);
        addField("天气", h.getWeather(), h::setWeather);
        addField("地图类型", h.getMapType(), h::setMusicIndex);
        addField("战斗类型", h.getBattleType(), h::setBattleType);
        TextView info = new TextView(getContext());
        StringBuilder text = new StringBuilder("地图脚本:\n");
        for (MapScript script : scripts) {
            text.append(script.getType()).append(" -> ").append(HexFormat.toHex(script.getPointer())).append("\n");
        }
        text.append("地图连接:\n");
        for (MapConnection connection : connections) {
            text.append(connection.getDirection()).append(": ").append(connection.getBank()).append(".")
                    .append(connection.getMap()).append(" ").append(connection.getOffset()).append("\n");
        }
        info.setText(text);
        content.addView(info);
    }

    /**
     * Called when the map names were changed elsewhere: the name list is taken again.
     */
    public void updateMapNames(List<MapName> mapList, List<?> items) {
        names.clear();
        names.addAll(mapList);
        bindViews();
    }

    public List<MapScript> getScripts() {
        return scripts;
    }

    public List<MapConnection> getConnections() {
        return connections;
    }

    /**
     * Bytes a save places anew, as AdvanceMapActivity.applyMapList lays them out: the script list
     * when it has none or grew, each type 2/4 table that has none or grew, the connection header
     * when there was none, and the connection records when they grew.
     */
    public int getRequiredSize() {
        if (header == null) {
            return 0;
        }
        int size = 0;
        int scriptsOffset = header.getScriptsPointer();
        if (scriptsOffset <= 0 || header.getScriptsLength() < scripts.size()) {
            size += scripts.size() * 5 + 1;
        }
        for (MapScript script : scripts) {
            if (script.hasTable() && (script.getEntriesOffset() <= 0 || script.getEntries().size() > script.getOriginalCount())) {
                size += script.getEntries().size() * 8 + 2;
            }
        }
        if (header.getConnectionsPointer() <= 0 && !connections.isEmpty()) {
            size += 8;
        }
        int connOffset = header.getConnectionHeader().getPointer();
        if (connOffset <= 0 && !connections.isEmpty() || header.getConnectionCount() < connections.size()) {
            size += connections.size() * 12;
        }
        return size;
    }

    @NonNull
    @Override
    public List<SaveDataType> getChanged() {
        List<SaveDataType> changed = new ArrayList<>();
        if (header == null || original == null) {
            return changed;
        }
        if (header.getPendingName() != null
                || header.getMapId() != original.getMapId()
                || header.getLayoutId() != original.getLayoutId()
                || header.getCave() != original.getCave()
                || header.getWeather() != original.getWeather()
                || header.getMapType() != original.getMapType()
                || header.getBattleType() != original.getBattleType()) {
            changed.add(SaveDataType.HEADER);
        }
        return changed;
    }
}
