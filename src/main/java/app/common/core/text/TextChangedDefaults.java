package app.common.core.text;

import android.text.Editable;

import com.bralerex.tools.sys.interfaces.SimpleOnTextChangedListener;

import app.color.picker.WhereClause;

/** Forwards finished edits to its owner; the other callbacks keep the interface defaults. */
public final class TextChangedDefaults implements SimpleOnTextChangedListener {

    public TextChangedDefaults(WhereClause color) {
        this.color = color;
    }

    public final WhereClause color;

    @Override
    public final void afterTextChanged(Editable s) {
        color.onHexTextChanged(s);
    }

}
