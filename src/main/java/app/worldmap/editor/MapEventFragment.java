package app.worldmap.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.widget.PokeMapImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.fetch.model.cache.ItemListReader;
import app.cache.SaveDataType;
import app.cache.entries.types.WarpEvent;
import app.rom.tools.model.map.MapEvents;
import app.rom.tools.model.map.MapHeader;
import app.rom.tools.model.map.event.FlyPoint;
import app.rom.tools.model.map.event.PersonEvent;
import app.rom.tools.model.map.event.SignEvent;
import app.rom.tools.model.map.event.TriggerEvent;
import app.input.codec.RichTextItem;
import app.rom.tools.ui.page.MapTabPage;
import app.ui.core.dialog.BaseParamHolder;
import app.ui.dialog.EventEditHolder;
import app.ui.dialog.MapEventViewHolder;
import app.ui.dialog.ObjectEventPanel;
import app.ui.dialog.WarpItemHolder;

/**
 * The events tab of the map editor: the map, and the persons, warps, triggers and signs of the
 * current map with their positions. Events are numbered in that order, which is what selectEvent
 * takes; a selected event is edited in the panel of its kind (ObjectEventPanel, WarpItemHolder,
 * EventEditHolder, MapEventViewHolder), whose lists are the ones the save writes.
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
    /** The event panels, made on the first selection: persons, warps, triggers, signs. */
    public final List<BaseParamHolder<?>> panels = new ArrayList<>();
    @Nullable
    public BaseParamHolder<?> shownPanel;
    public FrameLayout panelHost;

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
        // The panels show over the page, in a frame of the activity's context.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.addView(root);
        panelHost = new FrameLayout(inflater.getContext());
        panelHost.setVisibility(View.GONE);
        frame.addView(panelHost, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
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
            // The old map's selection is dropped, unless the event to show on this map was
            // already selected (showWarp selects it before the page is shown).
            if (host.targetEventIndex < 0) {
                selectedEvent = -1;
            }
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

    /**
     * One row of the event list: the event's name and position; a tap shows the event in its
     * panel.
     */
    public final void row(String label, int x, int y) {
        TextView text = new TextView(getContext());
        text.setText(label + " (" + x + "," + y + ")");
        text.setPadding(24, 16, 24, 16);
        int index = eventRows.size();
        text.setOnClickListener(v -> selectEvent(index));
        content.addView(text);
        eventRows.add(text);
    }

    public final void bindViews() {
        if (content == null || header == null) {
            return;
        }
        // A panel still open belongs to the map shown before.
        panelHost.removeAllViews();
        panelHost.setVisibility(View.GONE);
        content.removeAllViews();
        eventRows.clear();
        MapEvents events = header.getEvents();
        List<PersonEvent> persons = events.getPersons();
        for (int i = 0; i < persons.size(); i++) {
            row("人物" + i, persons.get(i).getX(), persons.get(i).getY());
        }
        List<WarpEvent> warps = events.getWarps();
        for (int i = 0; i < warps.size(); i++) {
            row("出入口" + i, warps.get(i).getX(), warps.get(i).getY());
        }
        List<TriggerEvent> triggers = events.getTriggers();
        for (int i = 0; i < triggers.size(); i++) {
            row("陷阱脚本" + i, triggers.get(i).getX(), triggers.get(i).getY());
        }
        List<SignEvent> signs = events.getSigns();
        for (int i = 0; i < signs.size(); i++) {
            row("标志" + i, signs.get(i).getX(), signs.get(i).getY());
        }
        highlight(selectedEvent);
    }

    /**
     * Selects event index (persons, then warps, triggers and signs) and shows it in the panel of
     * its kind; an open panel is closed first, which writes its fields into its event.
     */
    public void selectEvent(int index) {
        highlight(index);
        if (header == null || host == null || panelHost == null || index < 0) {
            return;
        }
        MapEvents events = header.getEvents();
        int[] counts = {events.getPersonCount(), events.getWarpCount(), events.getTriggerCount(), events.getSignCount()};
        int kind = 0;
        while (kind < counts.length && index >= counts[kind]) {
            index -= counts[kind++];
        }
        if (kind == counts.length) {
            return;
        }
        closePanel();
        if (panels.isEmpty()) {
            panels.add(new ObjectEventPanel(panelHost));
            panels.add(new WarpItemHolder(panelHost));
            panels.add(new EventEditHolder(panelHost));
            // The item spinner's position is the item number: item 0 first.
            List<RichTextItem> items = new ItemListReader(host.rom).read();
            items.add(0, new RichTextItem(0, "无"));
            MapEventViewHolder signPanel = new MapEventViewHolder(panelHost);
            signPanel.setItems(items);
            panels.add(signPanel);
            for (BaseParamHolder<?> panel : panels) {
                // A panel's edit, once written into its event, shows in the event's row.
                panel.setIntervalCallback(this::bindViews);
            }
        }
        shownPanel = panels.get(kind);
        shownPanel.selectedIndex = index;
        shownPanel.show();
    }

    /**
     * Closes the open panel, which writes its fields into its event.
     */
    public final void closePanel() {
        if (shownPanel != null && shownPanel.isShowing()) {
            shownPanel.dismiss();
        }
    }

    /**
     * Highlights the row of event index and scrolls to it.
     */
    public final void highlight(int index) {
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
        closePanel();
        MapEvents events = header.getEvents();
        MapEvents stored = new MapEvents(host.rom, events.getOffset());
        if (!sameEvents(events, stored) || !addedFlyPoints.isEmpty()) {
            changed.add(SaveDataType.EVENT);
        }
        return changed;
    }

    public static boolean sameEvents(MapEvents a, MapEvents b) {
        return Arrays.deepEquals(fields(a), fields(b));
    }

    /**
     * Every value the save writes of each event, a row per event in the order of selectEvent.
     */
    public static int[][] fields(MapEvents events) {
        List<int[]> rows = new ArrayList<>();
        for (PersonEvent e : events.getPersons()) {
            rows.add(new int[] {e.getLocalId(), e.getGraphicsId(), e.getKind(), e.getReserved(), e.getX(), e.getY(),
                    e.getElevation(), e.getMovementType(), e.getRangeX(), e.getRangeY(), e.getTrainerType(),
                    e.getTrainerRange(), e.getScript(), e.getFlag()});
        }
        for (WarpEvent e : events.getWarps()) {
            rows.add(new int[] {e.getX(), e.getY(), e.getElevation(), e.getWarpId(), e.getMap(), e.getBank()});
        }
        for (TriggerEvent e : events.getTriggers()) {
            rows.add(new int[] {e.getX(), e.getY(), e.getElevation(), e.getPadding(), e.getVariable(),
                    e.getValue(), e.getReserved(), e.getScript()});
        }
        for (SignEvent e : events.getSigns()) {
            rows.add(new int[] {e.getX(), e.getY(), e.getElevation(), e.getKind(), e.getPadding(), e.getScript(),
                    e.getItem(), e.getHiddenFlag(), e.getQuantity(), e.isUnderfoot() ? 1 : 0, e.getSecretBaseId()});
        }
        // The counts too, so that a list that lost its last event differs from one that did not.
        rows.add(new int[] {events.getPersonCount(), events.getWarpCount(), events.getTriggerCount(), events.getSignCount()});
        return rows.toArray(new int[0][]);
    }
}
