package app.rom.tools.dialog;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bralerex.tools.activity.AdvanceMapActivity;

import java.util.ArrayList;
import java.util.List;

import app.gba.editor.core.rom.RomAccessor;
import app.rom.tools.model.map.MapBank;
import app.rom.tools.model.map.MapHeader;
import app.util.ToastUtil;

/**
 * Finds maps by a part of their name, or by "bank.map", and opens the one picked in the editor.
 */
public class SearchDialog {
    public final AdvanceMapActivity activity;
    public final RomAccessor rom;

    public SearchDialog(AdvanceMapActivity activity, RomAccessor rom) {
        this.activity = activity;
        this.rom = rom;
    }

    public void show() {
        EditText input = new EditText(activity);
        input.setHint("地图名称或 组.编号");
        input.setSingleLine();
        new AlertDialog.Builder(activity)
                .setTitle("搜索地图")
                .setView(input)
                .setPositiveButton("搜索", (dialog, which) -> search(input.getText().toString().trim()))
                .setNegativeButton("取消", null)
                .show();
    }

    public final void search(String text) {
        List<MapHeader> found = new ArrayList<>();
        for (MapBank bank : activity.getMapRepository().getBanks()) {
            for (MapHeader header : bank.getHeaders()) {
                String key = header.getId() + "." + header.getIndex();
                if (key.equals(text) || header.getRichText().getText().contains(text)) {
                    found.add(header);
                }
            }
        }
        if (found.isEmpty()) {
            ToastUtil.showToast("没有找到地图");
            return;
        }
        String[] labels = new String[found.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = found.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("搜索结果")
                .setItems(labels, (dialog, which) -> {
                    MapHeader header = found.get(which);
                    activity.openMapInternal(header.getId(), header.getIndex(), true);
                })
                .show();
    }
}
