/*
 * Base holder for rows that need only positions. The final bindItem drops the item data and passes
 * both positions to onBindPosition, which subclasses implement.
 */
package app.list.holder;

import android.view.ViewGroup;

import app.drag.sort.ViewHolder;

public abstract class PositionedHolder extends ViewHolder<Object> {
    public PositionedHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    @Override
    public final void bindItem(Object itemData, int itemPosition, int adapterPosition) {
        onBindPosition(itemPosition, adapterPosition);
    }

    public abstract void onBindPosition(int itemPosition, int adapterPosition);
}
