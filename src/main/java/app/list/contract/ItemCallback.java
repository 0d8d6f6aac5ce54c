package app.list.contract;

import app.drag.sort.BaseSectionAdapter;

public interface ItemCallback {
	void onItemMoved(BaseSectionAdapter itemAutoGBAdapter, int fromPosition, int toPosition, int itemCount);

	void onItemChanged(BaseSectionAdapter itemAutoGBAdapter, int startPosition, int itemCount);

	void onItemRemoved(BaseSectionAdapter itemAutoGBAdapter, int startPosition, int itemCount);

	void onItemPayloadChanged(BaseSectionAdapter itemAutoGBAdapter, int startPosition, int itemCount, int payloadCount, Object payload);

	void onItemDetached(BaseSectionAdapter itemAutoGBAdapter);

}
