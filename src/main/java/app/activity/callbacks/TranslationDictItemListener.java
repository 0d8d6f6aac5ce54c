/*
 * Relays item selections from an AdapterView to the translation dictionary settings activity's
 * onItemSelected, with all four arguments unchanged. Clearing the selection falls to the interface
 * default.
 */
package app.activity.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.activity.TranslationDictConfigsActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class TranslationDictItemListener implements SimpleOnItemSelectedListener {
    public final TranslationDictConfigsActivity activity;

    public TranslationDictItemListener(TranslationDictConfigsActivity activity) {
        this.activity = activity;
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // i is the selected position and j its row id, as the AdapterView contract supplies them.
        this.activity.onItemSelected(adapterView, view, i, j);
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
        // The activity is not told when the selection is cleared.
        SimpleOnItemSelectedListener.super.onNothingSelected(adapterView);
    }
}
