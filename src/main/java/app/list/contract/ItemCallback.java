/*
 * Change notifications reported per section adapter. They cover range changes, plain changes,
 * removals, payload changes and a whole data-set change, each with a start position and a count
 * where the method takes them.
 */
package app.list.contract;

import app.drag.sort.BaseSectionAdapter;

public interface ItemCallback {
	void onItemRangeChanged(BaseSectionAdapter itemAutoGBAdapter, int startPosition, int itemCount, int adapterPosition);

	void onItemChanged(BaseSectionAdapter itemAutoGBAdapter, int startPosition, int itemCount);

	void onItemRemoved(BaseSectionAdapter itemAutoGBAdapter, int startPosition, int itemCount);

	void onItemPayloadChanged(BaseSectionAdapter itemAutoGBAdapter, int startPosition, int itemCount, int payloadCount, Object payload);

	void onDataSetChanged(BaseSectionAdapter itemAutoGBAdapter);

}
