/*
 * Forwards AdapterView selections to the onItemSelected method of a
 * TranslationDictManagerActivity. Any selection callbacks this class does not override fall back
 * to SimpleOnItemSelectedListener.
 */
package app.editor.ui.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.bralerex.tools.activity.TranslationDictManagerActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnItemSelectedListener;

public final class TranslationDictSelectionListener implements SimpleOnItemSelectedListener {

    public final TranslationDictManagerActivity activity;

    public TranslationDictSelectionListener(TranslationDictManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Position and id are relayed exactly as given, with no range check at this point.
        activity.onItemSelected(parent, view, position, id);
    }
}
