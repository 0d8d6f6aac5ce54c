/*
 * Forwards each spinner item selection to the owning ToolSettingsDialog's onItemChosen, passing
 * the adapter view, the clicked view, the position and the id unchanged.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class SpinnerSelectionListener implements SimpleOnItemSelectedListener {
    public final ToolSettingsDialog dialog;

    public SpinnerSelectionListener(ToolSettingsDialog toolSettingsDialog) {
        this.dialog = toolSettingsDialog;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        dialog.onItemChosen(adapterView, view, position, id);
    }
}
