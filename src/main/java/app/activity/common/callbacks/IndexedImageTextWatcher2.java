/*
 * Forwards edits of a text field to the indexed image activity. After each change the whole
 * Editable goes to onContrastInputChanged, and any reading of the contrast value is left to the
 * activity.
 */
package app.activity.common.callbacks;

import android.text.Editable;

import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

public final class IndexedImageTextWatcher2 implements SimpleOnTextChangedListener {

    public final IndexedImageProcessActivity activity;

    public IndexedImageTextWatcher2(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.onContrastInputChanged(s);
    }
}
