/*
 * Keeps one SearchPickerDialog for its whole life and acts only on finished edits.
 */
package app.ui.dialog;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

/**
 * Passes the edited text to SearchPickerDialog.filter after every change.
 */
public final class EditTextWatcher2 implements SimpleOnTextChangedListener {

    public final SearchPickerDialog searchPicker;

    public EditTextWatcher2(SearchPickerDialog searchPicker) {
        this.searchPicker = searchPicker;
    }

    /**
     * The two earlier callbacks do nothing, so filtering runs once per change, after the text is
     * final.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The Editable is passed on directly, not turned into a String.
        searchPicker.filter(editable);
    }
}
