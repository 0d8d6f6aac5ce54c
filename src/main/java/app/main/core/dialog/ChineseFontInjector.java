/*
 * Bridges a spinner's selection events to parameter handling, passing the stored MapInfo along
 * with each selection to ParamDialog.ParamAdapter.onItemSelected. A cleared selection goes to the
 * shared default handler in ColorSpinnerAdapter.
 */
package app.main.core.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

import app.main.core.cache.MapInfo;
import app.main.core.adapter.core.ColorSpinnerAdapter;

public final class ChineseFontInjector implements SimpleOnItemSelectedListener {
    /**
     * Fixed at construction and passed unchanged with every selection event.
     */
    public final MapInfo mapInfo;

    public ChineseFontInjector(MapInfo mapInfo) {
        this.mapInfo = mapInfo;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        ParamDialog.ParamAdapter.onItemSelected(this.mapInfo, adapterView, view, i, j);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        ColorSpinnerAdapter.$default$onNothingSelected(this, adapterView);
    }
}
