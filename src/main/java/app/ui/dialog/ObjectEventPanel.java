/*
 * Edits one object event of a map through a panel of number edits and two spinners. onItemSelected
 * fills the spinner lists once, then copies each value of the MapInfo into its widget. showItem
 * reads the widgets back and puts them, under fixed keys, into the bundle that createParams
 * returns; these are the same fields the getters supplied. onCreate must run before either method,
 * since it finds every widget they touch. The script button opens the script at the offset
 * currently typed in the panel.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import java.util.List;

import app.editor.core.cache.entries.types.MapInfo;
import app.cache.entries.types.EmptyStub.ParamBundle;
import app.settings.Constants;
import com.bralerex.tools.R;
import app.ui.core.dialog.BaseParamHolder;

/**
 * Panel that edits one ObjectEvent. bindValues fills the fields from the event, and writeValues
 * puts them back into its properties by key.
 * Here they are onItemSelected and showItem, the names BaseParamHolder gives them.
 */
public class ObjectEventPanel extends BaseParamHolder<MapInfo> {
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
    
    /**
     * Null until loadLists first runs; a non-null movementTypes is what marks both spinners as
     * already filled.
     */
    public List<String> movementTypes = null;
    public List<String> trainerTypes = null;
    
    public ObjectEventPanel(@NonNull ViewGroup parentView) {
        super(parentView, R.layout.panel_object_event);
    }

    @Override
    public void onItemSelected(@NonNull MapInfo objectEvent) {
        // The lists must be in the spinners before the setSelection calls below, because
        // setSelection selects by position, so each type value is used directly as a list index.
        loadLists(activity.getDataSource().getProject());
        localIdEdit.setValue(objectEvent.getLocalId());
        graphicsIdEdit.setValue(objectEvent.getGraphicsId());
        // offsetEdit holds X and statusLabel holds Y; each is read in that edit's own number type.
        offsetEdit.setValue(objectEvent.getX(offsetEdit.getNumberType()));
        statusLabel.setValue(objectEvent.getY(statusLabel.getNumberType()));
        elevationEdit.setValue(objectEvent.getElevation());
        movementTypeSpinner.setSelection(objectEvent.getMovementType());
        coordinateLabel.setValue(objectEvent.getMovementRangeX());
        movementRangeYEdit.setValue(objectEvent.getMovementRangeY());
        trainerTypeSpinner.setSelection(objectEvent.getTrainerType());
        trainerRangeEdit.setValue(objectEvent.getTrainerRange());
        flagIdEdit.setValue(objectEvent.getFlagId());
        scriptOffsetEdit.setValue(objectEvent.getScriptOffset());
        // The allowed range comes from the data source and is set again, after the value, on every
        // selection.
        scriptOffsetEdit.setValueRange(activity.getDataSource().getScriptOffsetRange());
    }
    
    @NonNull
    @Override
    public List<MapInfo> getItems() {
        // The panel's items are the object list of the current map's journal.
        return activity.getMapInfo().getJournal().getObjectList();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews relies on the layout that super.onCreate set up; the two spinners are looked
        // up here rather than in bindViews.
        bindViews();
    
        movementTypeSpinner = (PokeTextSpinner) findView(R.id.spinner_movement_type);
        trainerTypeSpinner = (PokeTextSpinner) findView(R.id.spinner_trainer_type);
    
        // Only the movement type popup is widened to fill the width.
        movementTypeSpinner.setFillWidthPopup(true);
        findView(R.id.btn_object_script).setOnClickListener(this::onScriptOffsetClick);
    }
    
    private void onScriptOffsetClick(View v) {
        // Uses the offset as typed, so a change not yet written back is the one that opens.
        openScript(scriptOffsetEdit.getIntValue());
    }
    
    @Override
    public void showItem(@NonNull MapInfo event) {
        // Each key mirrors one getter read in onItemSelected, for example x pairs with getX and
        // offsetEdit, and y with getY and statusLabel.
        ParamBundle properties = event.createParams();
        properties.put("localId", localIdEdit.getIntValue());
        properties.put("graphicsId", graphicsIdEdit.getIntValue());
        properties.put("x", offsetEdit.getIntValue());
        properties.put("y", statusLabel.getIntValue());
        properties.put("elevation", elevationEdit.getIntValue());
        // The selected position is stored as the movement type value, the inverse of
        // setSelection(getMovementType()); trainerType below works the same way.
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
        // The ids do not match the fields: coordinateLabel is bound to the X coordinate id but
        // carries movement range X, movementRangeYEdit uses the Y coordinate id, and
        // trainerRangeEdit uses the vision id.
        coordinateLabel = findNumberEdit(R.id.edit_coordinate_x);
        movementRangeYEdit = findNumberEdit(R.id.edit_coordinate_y);
        trainerRangeEdit = findNumberEdit(R.id.edit_coordinate_vision);
        flagIdEdit = findNumberEdit(R.id.edit_flag_id);
        scriptOffsetEdit = findNumberEdit(R.id.edit_script_offset);
        elevationEdit = findNumberEdit(R.id.edit_elevation);
    }
    
    public final void loadLists(Constants version) {
        // Fills the lists only once per panel; a later call returns here even with a different
        // version, so the action names stay those of the first call.
        if (movementTypes != null)
            return;
        // Movement names depend on the version passed in, while trainer type names do not.
        movementTypes = MapInfo.actionNames(version);
        trainerTypes = MapInfo.trainerTypeNames();
        
        movementTypeSpinner.setDataList(movementTypes);
        trainerTypeSpinner.setDataList(trainerTypes);
    }
}
