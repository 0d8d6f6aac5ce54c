/*
 * Edit panel for one warp in the current map's journal warp list. Selecting a warp copies its x,
 * y, elevation, warp id, map group and map number into number inputs, and showItem writes the
 * inputs back into the warp's parameter bundle. The save button first writes back and applies the
 * edit, then asks the activity to show the warp's destination.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bralerex.tools.widget.NumberEditText;

import java.util.List;

import app.editor.core.cache.entries.types.BaseListAdapter;
import app.cache.entries.types.EmptyStub.ParamBundle;
import app.ui.base.EmptyHolder;
import app.ui.core.dialog.BaseParamHolder;

public class WarpItemHolder extends BaseParamHolder<BaseListAdapter> {
    public NumberEditText warpIdInput, mapGroupInput, mapNumInput, elevationInput;

    public WarpItemHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.view_navi_warp_item);
    }

    @NonNull
    @Override
    public List<BaseListAdapter> getItems() {
        // The list is taken from the map loaded in the activity at the time of the call.
        return activity.getMapInfo().getJournal().getWarpList();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        warpIdInput = findView(R.id.navi_warp_id);
        mapGroupInput = findView(R.id.navi_warp_map_group);
        mapNumInput = findView(R.id.navi_warp_map_num);
        elevationInput = findView(R.id.navi_warp_elevation);
        EmptyHolder.setOnClick(getViewById(R.id.up_warp_btn), this::onSaveClick);
    }

    private void onSaveClick(View view) {
        // If no warp is selected, validate returns at once, yet showWarp still runs with the typed
        // group, number and warp id.
        validate();
        activity.showWarp(
                mapGroupInput.getIntValue(), mapNumInput.getIntValue(), warpIdInput.getIntValue()
        );
    }

    /**
     * Writes the typed values into the selected warp and logs the changes, as dismiss does, but
     * keeps the panel open, so no edit is lost when the destination map is opened.
     */
    private void validate() {
        BaseListAdapter item = getSelectedItem();
        // With no selection, nothing is written and no action is triggered.
        if (item == null) return;
        showItem(item);
        item.onAction().onItemSelected(this::applySelection, true);
    }

    @Override
    public void showItem(@NonNull BaseListAdapter item) {
        ParamBundle param = item.createParams();
        // x and y come from the inherited offsetEdit and statusLabel inputs, and each key matches
        // the field that onItemSelected reads into the same input.
        param.putInt("x", offsetEdit.getIntValue());
        param.putInt("y", statusLabel.getIntValue());
        param.putInt("elevation", elevationInput.getIntValue());
        param.putInt("warpId", warpIdInput.getIntValue());
        param.putInt("mapGroup", mapGroupInput.getIntValue());
        param.putInt("mapNum", mapNumInput.getIntValue());
    }

    @Override
    public void onItemSelected(@NonNull BaseListAdapter item) {
        // x and y are read in the number type their input reports, so each field shows its value
        // in its own format.
        offsetEdit.setValue(item.getX(offsetEdit.getNumberType()));
        statusLabel.setValue(item.getY(statusLabel.getNumberType()));
        elevationInput.setValue(item.getElevation());
        warpIdInput.setValue(item.getWarpId());
        mapGroupInput.setValue(item.getMapGroup());
        mapNumInput.setValue(item.getMapNum());
    }
}
