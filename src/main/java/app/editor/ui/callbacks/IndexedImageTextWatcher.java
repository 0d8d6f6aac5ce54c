/*
 * Forwards the edited text of a brightness field to an IndexedImageProcessActivity. Only
 * afterTextChanged is overridden, so the other text-change callbacks come from
 * SimpleOnTextChangedListener.
 */
package app.editor.ui.callbacks;

import android.text.Editable;

import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

public final class IndexedImageTextWatcher implements SimpleOnTextChangedListener {

    public final IndexedImageProcessActivity activity;

    public IndexedImageTextWatcher(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.onBrightnessEditChanged(editable);
    }
}
