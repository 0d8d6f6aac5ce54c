package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

/**
 * Forwards each spinner selection unchanged to the dialog's onSpinnerItemSelected handler.
 */
public final class SpinnerItemForwarder implements SimpleOnItemSelectedListener {
    public final ToolSettingsDialog dialog;

    public SpinnerItemForwarder(ToolSettingsDialog d) {
        this.dialog = d;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent,
                               View view,
                               int pos,
                               long id) {
        dialog.onSpinnerItemSelected(parent, view, pos, id);
    }
}
