/*
 * Passes each spinner selection to the callback's onItemPicked, with every argument forwarded
 * unchanged.
 */
package app.worldmap.editor.ui.tileset;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class AppContext implements SimpleOnItemSelectedListener {
    public final ImportCallback callback;

    public AppContext(ImportCallback importCallback) {
        this.callback = importCallback;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        this.callback.onItemPicked(adapterView, view, position, id);
    }
}
