package app.worldmap.editor;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

/**
 * Forwards spinner selections to the dialog's onSectionSelected with every argument unchanged, so
 * selection handling stays in the dialog.
 */
public final class RegionSpinnerListener implements SimpleOnItemSelectedListener {
    public final MapEditDialog dialog;

    public RegionSpinnerListener(MapEditDialog mapEditDialog) {
        this.dialog = mapEditDialog;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        this.dialog.onSectionSelected(adapterView, view, position, id);
    }
}
