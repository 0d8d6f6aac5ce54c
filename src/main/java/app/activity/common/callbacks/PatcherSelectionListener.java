/*
 * Relays spinner or list selections to the patcher activity by calling its onItemSelected with the
 * same four arguments. It holds no state beyond the activity reference, and other selection
 * callbacks rely on the interface defaults.
 */
package app.activity.common.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.activity.PatcherActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class PatcherSelectionListener implements SimpleOnItemSelectedListener {

    public final PatcherActivity activity;

    public PatcherSelectionListener(PatcherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.onItemSelected(parent, view, position, id);
    }
}
