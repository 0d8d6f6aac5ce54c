package app.list.holder;

import android.view.ViewGroup;

import app.ui.list.drag.sort.GbaColor;

public abstract class PositionedHolder extends GbaColor<Object> {
    public PositionedHolder(int layoutId, ViewGroup parent) {
        super(layoutId, parent);
    }

    @Override
    public final void bindData(Object itemData, int itemPosition, int adapterPosition) {
        onBindPosition(itemPosition, adapterPosition);
    }

    public abstract void onBindPosition(int itemPosition, int adapterPosition);
}
