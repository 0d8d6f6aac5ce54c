/*
 * Forwards each AdapterView selection event, with all four arguments unchanged, to the owning
 * MoveDialog's handleItemSelected.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class ItemSelectListener implements SimpleOnItemSelectedListener {
    public final MoveDialog owner;

    public ItemSelectListener(MoveDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        owner.handleItemSelected(parent, view, position, id);
    }
}
