/*
 * Shows four numeric controls, each limited to the UINT8 range, filled from the journal of the
 * activity's map info. showItem passes each control's value to the journal's matches method in
 * turn and calls refresh at most once if any call returns true. The item list is a single static
 * default MapEvent.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.NumberControlView;

import java.util.ArrayList;
import java.util.List;

import app.cache.bitmap.TileSet;
import app.editor.core.cache.entries.types.MapInfo;
import app.cache.entries.types.MapEvent;
import app.editor.core.cache.entries.types.BaseListAdapter;
import app.cache.entries.types.TextChangedDefaults;
import app.cache.IntRange2;
import app.ui.core.dialog.BaseParamHolder;

public class ModelParamsHolder extends BaseParamHolder<MapEvent> {

    public NumberControlView mapInfoControl;
    public NumberControlView eventControl;
    public NumberControlView topKControl;
    public NumberControlView textControl;
    /**
     * Holds one entry from MapEvent.createDefault; getItems returns this same instance every time,
     * so any change to it is seen by every holder.
     */
    public static final List<MapEvent> DEFAULT_ITEMS = new ArrayList<MapEvent>() {
        {
            add(MapEvent.createDefault());
        }
    };

    public ModelParamsHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.holder_model_params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapInfoControl = findView(R.id.mapInfoControl);
        eventControl = findView(R.id.eventControl);
        topKControl = findView(R.id.topKControl);
        textControl = findView(R.id.textControl);
        // Ranges are set here, before onItemSelected puts values into the controls.
        mapInfoControl.setValueRange(IntRange2.UINT8);
        eventControl.setValueRange(IntRange2.UINT8);
        topKControl.setValueRange(IntRange2.UINT8);
        textControl.setValueRange(IntRange2.UINT8);
    }

    @Override
    public void onItemSelected(@NonNull MapEvent bindParams) {
        // bindParams is not read; the values always come from the journal, so every item shows the
        // same numbers.
        TileSet params = activity.getMapInfo().getJournal();
        mapInfoControl.setValue(params.getMapInfo());
        eventControl.setValue(params.getMapEvent());
        topKControl.setValue(params.getTopK());
        textControl.setValue(params.getTextDefaults());
    }

    @Override
    @NonNull
    public List<MapEvent> getItems() {
        return DEFAULT_ITEMS;
    }

    @Override
    public void showItem(@NonNull MapEvent target) {
        TileSet params = activity.getMapInfo().getJournal();
        // Later checks run only while no earlier one has matched
        boolean restartRequired = false;
        // Once any matches call returns true, the later calls are skipped.
        restartRequired = restartRequired
                || params.matches(MapInfo.class, mapInfoControl.getValue())
                || params.matches(MapEvent.class, eventControl.getValue());
        restartRequired = restartRequired || params.matches(BaseListAdapter.class, topKControl.getValue());
        restartRequired = restartRequired || params.matches(TextChangedDefaults.class, textControl.getValue());
        if (restartRequired) {
            refresh();
        }
    }
}
