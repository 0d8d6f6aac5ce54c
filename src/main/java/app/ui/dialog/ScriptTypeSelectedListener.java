package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

/**
 * Forwards the script-type spinner's selections unchanged to ScriptEditDialog.onItemSelected.
 */
public final class ScriptTypeSelectedListener implements SimpleOnItemSelectedListener {
    public final ScriptEditDialog dialog;

    public ScriptTypeSelectedListener(ScriptEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.onItemSelected(parent, view, position, id);
    }
}
