/*
 * Forwards AdapterView item selections to the owning CheaterMakeActivity. Every argument goes
 * unchanged to its onModeItemSelected, so the activity holds all selection logic and this listener
 * keeps no state of its own.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.activity.CheaterMakeActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class CheaterSelectionListener implements SimpleOnItemSelectedListener {

    public final CheaterMakeActivity owner;

    public CheaterSelectionListener(CheaterMakeActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        owner.onModeItemSelected(parent, view, position, id);
    }
}
