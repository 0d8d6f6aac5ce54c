/*
 * Forwards each spinner selection, with all its arguments unchanged, to the held
 * ToolSettingsDialog's onColorItemSelected. That dialog is its only state.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class SpinnerItemSelectedListener implements SimpleOnItemSelectedListener {
    public final ToolSettingsDialog dialog;

    public SpinnerItemSelectedListener(ToolSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override

    public final void onItemSelected(AdapterView spinner, View child, int index, long id) {
        this.dialog.onColorItemSelected(spinner, child, index, id);
    }
}
