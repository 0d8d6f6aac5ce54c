/*
 * Holder for the empty item layout that ignores its data and positions, so each bind leaves the
 * view unchanged.
 */
package app.list.holder;

import android.view.ViewGroup;

import com.bralerex.tools.R;
import app.drag.sort.ViewHolder;

public class EmptyHolder<T> extends ViewHolder<T> {

	public EmptyHolder(ViewGroup parent) {
		super(R.layout.empty_item_layout, parent);
	}

	@Override
	public void bindItem(T itemData, int itemPosition, int adapterPosition) {

	}
}
