package app.rom.tools.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.rom.tools.model.map.MapBank;
import app.rom.tools.model.map.MapHeader;
import app.rom.tools.model.map.MapRepository;
import app.rom.tools.util.name.MapName;

/**
 * Lists every map of the ROM as "bank.map name" and reports the one picked. The names come from
 * setItems by name id; a map whose name is not known shows its header's own name.
 */
public class MapPickerDialog {

    public interface OnMapSelectedListener {
        void onMapSelected(int bank, int map);
    }

    public final Context context;
    public MapRepository repository;
    public final Map<Integer, MapName> names = new HashMap<>();
    public final List<int[]> entries = new ArrayList<>();
    public OnMapSelectedListener listener;
    public int selectedBank = -1;
    public int selectedMap = -1;

    public MapPickerDialog(Context context) {
        this.context = context;
    }

    public void setOnMapSelectedListener(OnMapSelectedListener listener) {
        this.listener = listener;
    }

    public void setRepository(MapRepository repository) {
        this.repository = repository;
    }

    public void setItems(MapName[] items) {
        names.clear();
        for (MapName name : items) {
            names.put(name.getId(), name);
        }
    }

    public void setSelection(int bank, int map) {
        selectedBank = bank;
        selectedMap = map;
    }

    public final String labelOf(MapHeader header) {
        MapName name = names.get(header.getNameId());
        String text = name != null ? name.getName() : header.getRichText().getText();
        return header.getId() + "." + header.getIndex() + " " + text;
    }

    /**
     * Shows the maps with (bank, map) checked; -1 for both checks none.
     */
    public void show(int bank, int map) {
        setSelection(bank, map);
        if (repository == null) {
            return;
        }
        entries.clear();
        List<String> labels = new ArrayList<>();
        int checked = -1;
        for (MapBank group : repository.getBanks()) {
            for (MapHeader header : group.getHeaders()) {
                if (header.getId() == bank && header.getIndex() == map) {
                    checked = entries.size();
                }
                entries.add(new int[]{header.getId(), header.getIndex()});
                labels.add(labelOf(header));
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("选择地图")
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, this::onItemClick)
                .setNegativeButton("取消", null)
                .show();
    }

    private void onItemClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int[] entry = entries.get(which);
        setSelection(entry[0], entry[1]);
        if (listener != null) {
            listener.onMapSelected(entry[0], entry[1]);
        }
    }
}
