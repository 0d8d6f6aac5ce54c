package app.worldmap.editor;

import android.graphics.Color;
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

import com.bralerex.tools.widget.PokeMapImageView;

import java.util.ArrayList;
import java.util.List;

import app.cache.SaveDataType;
import app.cache.entries.types.WarpEvent;
import app.rom.tools.model.map.MapEvents;
import app.rom.tools.model.map.MapHeader;
import app.rom.tools.model.map.event.FlyPoint;
import app.rom.tools.model.map.event.PersonEvent;
import app.rom.tools.model.map.event.SignEvent;
import app.rom.tools.model.map.event.TriggerEvent;
import app.rom.tools.ui.page.MapTabPage;

/**
 * The events tab of the map editor: the map, and the persons, warps, triggers and signs of the
 * current map with their positions and main values. Events are numbered in that order, which is
 * what selectEvent takes.
 */
public class MapEventFragment extends MapTabPage {
    public PokeMapImageView mapView;
    public ScrollView scroll;
    public LinearLayout content;
    @Nullable
    public MapHeader header;
    public final List<View> eventRows = new ArrayList<>();
    public final List<FlyPoint> addedFlyPoints = new ArrayList<>();
    public int selectedEvent = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mapView = new PokeMapImageView(inflater.getContext());
        mapView.setMode(PokeMapImageView.Mode.MAP_MOVE);
        root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        scroll = new ScrollView(inflater.getContext());
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Nullable
    @Override
    public PokeMapImageView getMapView() {
        return mapView;
    }

    @Override
    public void onShow() {
        MapHeader current = host == null ? null : host.getMapInfo();
        if (current == null) {
            return;
        }
        if (mapView != null) {
            mapView.setPokeMap(current);
            mapView.setTileset(host.getCurrentTileSet());
        }
        if (current != header) {
            header = current;
            addedFlyPoints.clear();
            bindViews();
        }
    }

    /**
     * The first onShow comes before the page is attached (the tab switch commits later), so the
     * map and its events are shown once the page has its view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onShow();
    }

    @Override
    public void onRefresh() {
        header = null;
    }

    @Override
    public void afterSave(@NonNull List<SaveDataType> saved) {
        if (saved.contains(SaveDataType.EVENT)) {
            addedFlyPoints.clear();
            // The tables may have moved or changed size: the events are read again.
            if (header != null) {
                header.events = null;
                bindViews();
            }
        }
    }

    public final EditText field(int value, IntSetter setter) {
        return numberField(value, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, 3, setter);
    }

    public final LinearLayout row(String label) {
        LinearLayout row = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        text.setText(label);
        row.addView(text);
        content.addView(row);
        eventRows.add(row);
        return row;
    }

    public final void bindViews() {
        if (content == null || header == null) {
            return;
        }
        content.removeAllViews();
        eventRows.clear();
        MapEvents events = header.getEvents();
        List<PersonEvent> persons = events.getPersons();
        for (int i = 0; i < persons.size(); i++) {
            PersonEvent e = persons.get(i);
            LinearLayout r = row("人物" + i);
            r.addView(field(e.x, v -> e.x = v));
            r.addView(field(e.y, v -> e.y = v));
            r.addView(field(e.graphicsId, v -> e.graphicsId = v));
            r.addView(field(e.flag, v -> e.flag = v));
        }
        List<WarpEvent> warps = events.getWarps();
        for (int i = 0; i < warps.size(); i++) {
            WarpEvent e = warps.get(i);
            LinearLayout r = row("出入口" + i);
            r.addView(field(e.x, v -> e.x = v));
            r.addView(field(e.y, v -> e.y = v));
            r.addView(field(e.warpId, v -> e.warpId = v));
            r.addView(field(e.bank, v -> e.bank = v));
            r.addView(field(e.map, v -> e.map = v));
        }
        List<TriggerEvent> triggers = events.getTriggers();
        for (int i = 0; i < triggers.size(); i++) {
            TriggerEvent e = triggers.get(i);
            LinearLayout r = row("陷阱脚本" + i);
            r.addView(field(e.x, v -> e.x = v));
            r.addView(field(e.y, v -> e.y = v));
            r.addView(field(e.variable, v -> e.variable = v));
            r.addView(field(e.value, v -> e.value = v));
        }
        List<SignEvent> signs = events.getSigns();
        for (int i = 0; i < signs.size(); i++) {
            SignEvent e = signs.get(i);
            LinearLayout r = row("标志" + i);
            r.addView(field(e.x, v -> e.x = v));
            r.addView(field(e.y, v -> e.y = v));
            r.addView(field(e.kind, v -> e.kind = v));
        }
        selectEvent(selectedEvent);
    }

    /**
     * Highlights event index (persons, then warps, triggers and signs) and scrolls to it.
     */
    public void selectEvent(int index) {
        selectedEvent = index;
        for (int i = 0; i < eventRows.size(); i++) {
            eventRows.get(i).setBackgroundColor(i == index ? Color.argb(60, 255, 160, 0) : Color.TRANSPARENT);
        }
        if (index >= 0 && index < eventRows.size()) {
            View target = eventRows.get(index);
            scroll.post(() -> scroll.smoothScrollTo(0, target.getTop()));
        }
    }

    public void selectWarp(WarpEvent warp) {
        if (header == null) {
            return;
        }
        MapEvents events = header.getEvents();
        int index = events.getWarps().indexOf(warp);
        if (index >= 0) {
            selectEvent(events.getPersonCount() + index);
        }
    }

    /**
     * Fly points added on this page since the map was opened or saved.
     */
    public List<FlyPoint> getAddedFlyPoints() {
        return addedFlyPoints;
    }

    @NonNull
    @Override
    public List<SaveDataType> getChanged() {
        List<SaveDataType> changed = new ArrayList<>();
        if (header == null || host == null) {
            return changed;
        }
        MapEvents events = header.getEvents();
        MapEvents stored = new MapEvents(host.rom, events.getOffset());
        if (!sameEvents(events, stored) || !addedFlyPoints.isEmpty()) {
            changed.add(SaveDataType.EVENT);
        }
        return changed;
    }

    public static boolean sameEvents(MapEvents a, MapEvents b) {
        if (a.getPersonCount() != b.getPersonCount() || a.getWarpCount() != b.getWarpCount()
                || a.getTriggerCount() != b.getTriggerCount() || a.getSignCount() != b.getSignCount()) {
            return false;
        }
        for (int i = 0; i < a.getPersonCount(); i++) {
            PersonEvent p = a.getPersons().get(i), q = b.getPersons().get(i);
            if (p.x != q.x || p.y != q.y || p.graphicsId != q.graphicsId || p.flag != q.flag) {
                return false;
            }
        }
        for (int i = 0; i < a.getWarpCount(); i++) {
            WarpEvent p = a.getWarps().get(i), q = b.getWarps().get(i);
            if (p.x != q.x || p.y != q.y || p.warpId != q.warpId || p.bank != q.bank || p.map != q.map) {
                return false;
            }
        }
        for (int i = 0; i < a.getTriggerCount(); i++) {
            TriggerEvent p = a.getTriggers().get(i), q = b.getTriggers().get(i);
            if (p.x != q.x || p.y != q.y || p.variable != q.variable || p.value != q.value) {
                return false;
            }
        }
        for (int i = 0; i < a.getSignCount(); i++) {
            SignEvent p = a.getSigns().get(i), q = b.getSigns().get(i);
            if (p.x != q.x || p.y != q.y || p.kind != q.kind) {
                return false;
            }
        }
        return true;
    }
}
