/*
 * Relays AdapterView selection events to an ItemSelectedListener, passing the adapter view, the
 * selected view, the position and the row id through unchanged. Clearing the selection is not
 * relayed and only runs the interface default.
 */
package app.tileset.maker.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

import app.tools.core.feature.tileset.ItemSelectedListener;

// Forwards item selections to an ItemSelectedListener
public final class ItemSelectedForwarder2 implements SimpleOnItemSelectedListener {

    public final ItemSelectedListener listener;

    public ItemSelectedForwarder2(ItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        this.listener.onItemSelected(adapterView, view, i, j);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        // The listener is never told about onNothingSelected.
        SimpleOnItemSelectedListener.super.onNothingSelected(adapterView);
    }
}
