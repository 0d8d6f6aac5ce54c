/*
 * Binds a panel of numeric edit fields to trigger entries taken from the map journal's trigger
 * list. After onCreate looks up the fields, onItemSelected copies a chosen entry into them, and
 * showItem copies the fields back out into the entry's parameter bundle. X and y go through the
 * inherited offsetEdit and statusLabel fields. The script button opens a picker seeded with the
 * script field's current value.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberEditText;

import java.util.List;

import app.cache.entries.types.TextChangedDefaults;
import app.cache.entries.types.EmptyStub.ParamBundle;
import app.ui.core.dialog.BaseParamHolder;

public class EventEditHolder extends BaseParamHolder<TextChangedDefaults> {
    public NumberEditText trigger;
    public NumberEditText index;
    public NumberEditText scriptOffsetInput;
    public NumberEditText elevation;

    public EventEditHolder(@NonNull ViewGroup container) {
        super(container, R.layout.panel_event_edit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trigger = findView(R.id.trigger_value);
        index = findView(R.id.index_value);
        scriptOffsetInput = findView(R.id.script);
        elevation = findView(R.id.elevation_value);
        findViewById(R.id.btn_open_script).setOnClickListener(this::onScriptOffsetClick);
    }

    private void onScriptOffsetClick(View v) {
        showScriptOffsetPicker(scriptOffsetInput.getIntValue());
    }

    @NonNull
    @Override
    public List<TextChangedDefaults> getItems() {
        return activity.getMapInfo().getJournal().getTriggerList();
    }

    @Override
    public void showItem(@NonNull TextChangedDefaults item) {
        ParamBundle data = item.createParams();
        // The keys written here pair with the getters used in onItemSelected, so each field
        // round-trips under its own key.
        data.put("x", offsetEdit.getIntValue());
        data.put("y", statusLabel.getIntValue());
        data.put("elevation", elevation.getIntValue());
        data.put("trigger", trigger.getIntValue());
        data.put("index", index.getIntValue());
        data.put("scriptOffset", scriptOffsetInput.getIntValue());
    }

    @Override
    public void onItemSelected(@NonNull TextChangedDefaults item) {
        // X and Y are fetched in the number type each field reports, so each value arrives in the
        // form that field expects.
        offsetEdit.setValue(item.getX(offsetEdit.getNumberType()));
        statusLabel.setValue(item.getY(statusLabel.getNumberType()));
        elevation.setValue(item.getElevation());
        trigger.setValue(item.getTrigger());
        index.setValue(item.getIndex());
        scriptOffsetInput.setValue(item.getScriptOffset());
        // The allowed script range comes from the activity's data source and is applied after the
        // value on every selection.
        scriptOffsetInput.setValueRange(activity.getDataSource().getScriptOffsetRange());
    }
}
