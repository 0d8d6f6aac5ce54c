/*
 * Contract for an adapter made of section adapters. It maps a list position to its section, view
 * type and position within that section.
 */
package app.list.contract;

import androidx.recyclerview.widget.RecyclerView;

import app.drag.sort.BaseSectionAdapter;

public interface ItemAdapter {

	void setLayoutManager(RecyclerView.LayoutManager layoutManager);

	BaseSectionAdapter getSection(int position);

	int getLocalPosition(BaseSectionAdapter itemAutoGBAdapter, int index);

	int getItemCount();

	BaseSectionAdapter getSectionForViewType(int position);

	int getItemViewType(int position);

	int getPositionInSection(int position);
}
