/*
 * A stateless shared listener that passes every adapter-view selection, with all its arguments,
 * straight to MoveDialog.handleItemSelected.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class ItemSelectedHandler implements SimpleOnItemSelectedListener {
    public static final ItemSelectedHandler INSTANCE = new ItemSelectedHandler();

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long j) {
        MoveDialog.handleItemSelected(adapterView, view, position, j);
    }
}
