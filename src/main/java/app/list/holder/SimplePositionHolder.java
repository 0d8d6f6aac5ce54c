/*
 * Position-only holder on the empty item layout whose onBindPosition does nothing, so every bind
 * leaves the row unchanged.
 */
package app.list.holder;

import android.view.ViewGroup;

import com.bralerex.tools.R;

public class SimplePositionHolder extends PositionedHolder {
    public SimplePositionHolder(ViewGroup parent) {
        super(R.layout.empty_item_layout, parent);
    }

    @Override
    public void onBindPosition(int itemPosition, int adapterPosition) {

    }
}
