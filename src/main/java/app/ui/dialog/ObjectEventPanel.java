package app.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.List;

import app.cache.codec.image.PacketCodec.TileGroup.TileKind.ObjectEvent;
import app.cache.codec.image.PacketCodec.TileGroup.TileKind.property.ObjectProperties;
import app.settings.Journal.GameVersion;
import com.bralerex.tools.R;
import app.ui.core.dialog.BaseParamHolder;

/**
 * Panel that edits one ObjectEvent. bindValues fills the fields from the event, and writeValues
 * puts them back into its properties by key.
 */
public class ObjectEventPanel extends BaseParamHolder<ObjectEvent> {
    public NumberEditText localIdEdit;
    public NumberEditText graphicsIdEdit;
    public NumberEditText coordinateLabel;
    public NumberEditText movementRangeYEdit;
    public NumberEditText trainerRangeEdit;
    public NumberEditText flagIdEdit;
    public NumberEditText scriptOffsetEdit;
    public NumberEditText elevationEdit;
    public PokeTextSpinner movementTypeSpinner;
    public PokeTextSpinner trainerTypeSpinner;
    
    public List<String> movementTypes = null;
    public List<String> trainerTypes = null;
    
    public ObjectEventPanel(@NonNull ViewGroup parentView) {
        super(parentView, R.layout.panel_object_event);
    }

    @Override
    public void bindValues(@NonNull ObjectEvent objectEvent) {
        // The lists must be on the spinners before the selections below, which index into them.
        loadLists(colorSpinner.getSession().getConstants());
        localIdEdit.setValue(objectEvent.getLocalId());
        graphicsIdEdit.setValue(objectEvent.getGraphicsId());
        // xEdit holds X and statusLabel holds Y; each is read in that edit's own number type.
        xEdit.setValue(objectEvent.getX(xEdit.getNumberType()));
        statusLabel.setValue(objectEvent.getY(statusLabel.getNumberType()));
        elevationEdit.setValue(objectEvent.getElevation());
        movementTypeSpinner.setSelection(objectEvent.getMovementType());
        // coordinateLabel holds movement range X, not a coordinate.
        coordinateLabel.setValue(objectEvent.getMovementRangeX());
        movementRangeYEdit.setValue(objectEvent.getMovementRangeY());
        trainerTypeSpinner.setSelection(objectEvent.getTrainerType());
        trainerRangeEdit.setValue(objectEvent.getTrainerRange());
        flagIdEdit.setValue(objectEvent.getFlagId());
        scriptOffsetEdit.setValue(objectEvent.getScriptOffset());
        scriptOffsetEdit.setValueRange(colorSpinner.getSession().getScriptOffsetRange());
    }
    
    @NonNull
    @Override
    public List<ObjectEvent> getValue() {
        // The list comes from the current map data in the panel state.
        return colorSpinner.getPanelState().getMapData().getObjectEvents();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields must be bound here, before bindValues uses them.
        bindViews();
    
        movementTypeSpinner = (PokeTextSpinner) findView(R.id.spinner_movement_type);
        trainerTypeSpinner = (PokeTextSpinner) findView(R.id.spinner_trainer_type);
    
        movementTypeSpinner.setFillWidthPopup(true);
        findView(R.id.btn_object_script).setOnClickListener(this::onScriptOffsetClick);
    }
    
    private void onScriptOffsetClick(View v) {
        // Opens the offset currently typed, which may not be saved yet.
        openScript(scriptOffsetEdit.getIntValue());
    }
    
    @Override
    public void writeValues(@NonNull ObjectEvent event) {
        // The two spinner positions are stored as the type values, mirroring bindValues. List
        // order must therefore match the type numbers.
        ObjectProperties properties = event.getProperties();
        properties.put("localId", localIdEdit.getIntValue());
        properties.put("graphicsId", graphicsIdEdit.getIntValue());
        properties.put("x", xEdit.getIntValue());
        // Y is read from statusLabel, matching bindValues.
        properties.put("y", statusLabel.getIntValue());
        properties.put("elevation", elevationEdit.getIntValue());
        properties.put("movementType", movementTypeSpinner.getSelectedItemPosition());
        properties.put("movementRangeX", coordinateLabel.getIntValue());
        properties.put("movementRangeY", movementRangeYEdit.getIntValue());
        properties.put("trainerType", trainerTypeSpinner.getSelectedItemPosition());
        properties.put("trainerRange", trainerRangeEdit.getIntValue());
        properties.put("flagId",flagIdEdit.getIntValue());
        properties.put("scriptOffset", scriptOffsetEdit.getIntValue());
    }
    
    public final void bindViews() {
        localIdEdit = findNumberEdit(R.id.edit_local_id);
        graphicsIdEdit = findNumberEdit(R.id.edit_graphics_id);
        coordinateLabel = findNumberEdit(R.id.edit_coordinate_x);
        movementRangeYEdit = findNumberEdit(R.id.edit_coordinate_y);
        trainerRangeEdit = findNumberEdit(R.id.edit_coordinate_vision);
        flagIdEdit = findNumberEdit(R.id.edit_flag_id);
        scriptOffsetEdit = findNumberEdit(R.id.edit_script_offset);
        elevationEdit = findNumberEdit(R.id.edit_elevation);
    }
    
    public final void loadLists(GameVersion version) {
        // Lists load only once per panel. A later call with another version keeps the first lists.
        if (movementTypes != null)
            return;
        movementTypes = ObjectEvent.getMovementTypes(version);
        trainerTypes = ObjectEvent.getTrainerTypes();
        
        movementTypeSpinner.setDataList(movementTypes);
        trainerTypeSpinner.setDataList(trainerTypes);
    }
}
