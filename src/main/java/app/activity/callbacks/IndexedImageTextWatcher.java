/*
 * Hands the edited text to the image activity's hue handler once each change has been applied. The
 * before and during callbacks go to TextChangeDefaults with this watcher and never reach the
 * activity.
 */
package app.activity.callbacks;

import android.text.Editable;

import com.bralerex.tools.activity.IndexedImageProcessActivity;
import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

import app.main.core.adapter.core.TextChangeDefaults;

/**
 * Sends finished preview edits to IndexedImageProcessActivity.onHueEditChanged. The before and
 * during callbacks never reach the activity; they go to TextChangedDefaults.
 */
public final class IndexedImageTextWatcher implements SimpleOnTextChangedListener {
    public final IndexedImageProcessActivity activity;

    public IndexedImageTextWatcher(IndexedImageProcessActivity activity) {
        this.activity = activity;
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener
    public final void afterTextChanged(Editable editable) {
        // The Editable is the field's live content after the edit, so anything the handler writes
        // into it changes the field and fires the text callbacks again.
        this.activity.onHueEditChanged(editable);
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // Arguments keep the order Android gives them: count is the length about to be replaced
        // and after is its new length.
        TextChangeDefaults.$default$beforeTextChanged(this, sequence, start, count, after);
    }

    @Override // com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        TextChangeDefaults.$default$onTextChanged(this, sequence, start, before, count);
    }
}
