/*
 * Text watcher for a CharCodeDialog that ignores the before- and during-change callbacks by
 * handing them to the shared defaults in TextChangeDefaults. Only the finished text is acted on:
 * each afterTextChanged call passes the Editable straight to the dialog's onCharInputChanged.
 */
package app.main.core.dialog;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

import app.main.core.adapter.core.TextChangeDefaults;
import app.ui.dialog.CharCodeDialog;

public final class TextChangeListener implements SimpleOnTextChangedListener {
    /**
     * The dialog that is told about each finished edit.
     */
    public final CharCodeDialog dialog;

    public TextChangeListener(CharCodeDialog charCodeDialog) {
        this.dialog = charCodeDialog;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextChangeDefaults.$default$beforeTextChanged(this, charSequence, i, i2, i3);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextChangeDefaults.$default$onTextChanged(this, charSequence, i, i2, i3);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // TextWatcher also fires for text set in code, so onCharInputChanged receives those changes
        // too.
        this.dialog.onCharInputChanged(editable);
    }
}
