package app.ui.dialog;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

/**
 * Passes the edited text to SearchPickerDialog.filterFrom after every change.
 */
public final class EditTextWatcher2 implements SimpleOnTextChangedListener {

    public final SearchPickerDialog searchPicker;

    public EditTextWatcher2(SearchPickerDialog searchPicker) {
        this.searchPicker = searchPicker;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        SearchPickerDialog.filterFrom(searchPicker, editable);
    }
}
