/*
 * Item-selection listener for the door animation activity that passes parent, view, position and
 * id unchanged to the activity's own onItemSelected. Any other listener callbacks come from the
 * defaults of SimpleOnItemSelectedListener, because this final class defines no others.
 */
package app.activity.common.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.activity.MapDoorAnimateActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class MapDoorSelectionListener implements SimpleOnItemSelectedListener {

    public final MapDoorAnimateActivity activity;

    public MapDoorSelectionListener(MapDoorAnimateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.onItemSelected(parent, view, position, id);
    }
}
