package app.list.holder;

import android.view.ViewGroup;

import app.R;
import app.ui.list.drag.sort.GbaColor;

public class EmptyHolder<T> extends GbaColor<T> {

	public EmptyHolder(ViewGroup parent) {
		super(R.layout.empty_item_layout, parent);
	}

	@Override
	public void bindData(T itemData, int itemPosition, int adapterPosition) {

	}
}
