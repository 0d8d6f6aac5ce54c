package app.list.contract;

import androidx.recyclerview.widget.RecyclerView;

import app.drag.sort.BaseSectionAdapter;

public interface ItemAdapter {

	void setLayoutManager(RecyclerView.LayoutManager layoutManager);

	BaseSectionAdapter getSection(int position);

	int indexOf(BaseSectionAdapter itemAutoGBAdapter, int index);

	int getCount();

	BaseSectionAdapter getItem(int position);

	int getViewType(int position);

	int getSpanSize(int position);
}
