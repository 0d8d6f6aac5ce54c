/*
 * Sends a field's edited text to the universal image activity's onTextEdited after each change.
 * The before and during callbacks go to TextChangeDefaults with this watcher.
 */
package app.activity.callbacks;

import android.text.Editable;

import app.main.core.adapter.core.TextChangeDefaults;
import com.bralerex.tools.activity.UniversalImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

public final class UniversalTextWatcher implements SimpleOnTextChangedListener {
    public final UniversalImageProcessActivity activity;

    public UniversalTextWatcher(UniversalImageProcessActivity target) {
        this.activity = target;
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener
    public final void afterTextChanged(Editable editable) {
        // Runs once per edit, including edits made from code such as setText, with the live
        // Editable, so writing to it in the handler fires this watcher again.
        this.activity.onTextEdited(editable);
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        TextChangeDefaults.$default$beforeTextChanged(this, sequence, start, count, after);
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        TextChangeDefaults.$default$onTextChanged(this, sequence, start, before, count);
    }
}
