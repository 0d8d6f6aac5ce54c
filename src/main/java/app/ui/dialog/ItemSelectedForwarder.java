/*
 * Adapts the AdapterView item-selected callback to the held dialog, passing parent, view, position
 * and id unchanged to its colour-item handler.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

// Forwards item selections to the tool settings dialog
public final class ItemSelectedForwarder implements SimpleOnItemSelectedListener {
    public final ToolSettingsDialog dialog;

    public ItemSelectedForwarder(ToolSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.onColorItemSelected(parent, view, position, id);
    }
}
