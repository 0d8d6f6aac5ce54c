/*
 * Shows and edits the x, y, group and map values of TileFormat items taken from the task list of
 * the activity's map journal. onItemSelected copies an item into four number fields, and showItem
 * copies the fields back into a parameter bundle obtained from the item.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import java.util.List;

import app.cache.entries.types.TileFormat;
import app.cache.entries.types.EmptyStub.ParamBundle;
import app.ui.core.dialog.BaseParamHolder;

public class EvolutionViewHolder extends BaseParamHolder<TileFormat> {
    public NumberEditText mapEdit;
    public NumberEditText groupEdit;

    public EvolutionViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.dialog_map_popup_tile_format);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupEdit = findViewById(R.id.et_group);
        mapEdit = findViewById(R.id.et_map);
    }

    @Override
    public void onItemSelected(@NonNull TileFormat item) {
        // X and Y are read in whatever number type each inherited editor currently uses.
        offsetEdit.setValue(item.getX(offsetEdit.getNumberType()));
        statusLabel.setValue(item.getY(statusLabel.getNumberType()));
        groupEdit.setValue(item.getGroup());
        mapEdit.setValue(item.getMap());
    }

    @Override
    public void showItem(@NonNull TileFormat item) {
        ParamBundle params = item.createParams();
        // The keys x, y, group and map mirror the four getters used in onItemSelected.
        params.put("x", offsetEdit.getIntValue());
        params.put("y", statusLabel.getIntValue());
        params.put("group", groupEdit.getIntValue());
        params.put("map", mapEdit.getIntValue());
    }

    @NonNull
    @Override
    public List<TileFormat> getItems() {
        return activity.getMapInfo().getJournal().getTaskList();
    }
}
