/*
 * Forwards item selections from a spinner to the ToolSettingsDialog it was built with, passing the
 * adapter view, the selected view, the position and the row id unchanged to that dialog's own
 * onItemSelected.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class OwnerSpinnerListener implements SimpleOnItemSelectedListener {
    public final ToolSettingsDialog dialog;

    public OwnerSpinnerListener(ToolSettingsDialog toolSettingsDialog) {
        this.dialog = toolSettingsDialog;
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener, android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        this.dialog.onItemSelected(adapterView, view, i, j);
    }
}
