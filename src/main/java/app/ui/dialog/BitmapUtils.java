package app.ui.dialog;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

import app.cache.AiProviders.IntStringPair;

/**
 * Text watcher that re-filters entries for the held pair after every text change.
 */
public final class BitmapUtils implements SimpleOnTextChangedListener {
    public final IntStringPair pair;

    @Override
    public final void afterTextChanged(Editable s) {
        SearchDialog.ParamAdapter.filterEntries(this.pair, s);
    }

    public BitmapUtils(IntStringPair intStringPair) {
        this.pair = intStringPair;
    }
}
