package app.ui.dialog;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

import app.cache.IntStringPair;

/**
 * Text watcher that re-filters entries for the held pair after every text change.
 */
public final class BitmapUtils implements SimpleOnTextChangedListener {
    public final IntStringPair pair;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Writes the typed text straight into the held pair, as the search dialog's parameter rows do.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        this.pair.text = s.toString();
    }

    public BitmapUtils(IntStringPair intStringPair) {
        this.pair = intStringPair;
    }
}
