/*
 * Combines several section adapters into one flat list of positions. Each section's position
 * offset is the running total of the sizes of the sections before it, and totalCount is the sum of
 * all sizes. A global position is mapped to its section by a linear scan whose result is cached,
 * then to a local position by subtracting that section's offset. Subclasses supply flatten,
 * registerSection and clearSections. On structural callbacks reset rebuilds all offsets and then
 * forwards notifications to the wrapped SectionAdapter.
 */
package app.drag.sort;

import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.list.contract.ItemAdapter;
import app.list.contract.ItemCallback;

/**
 * 关于getItemId和getItemViewType
 * getItemId: 获取某个section的某个position下，携带些视图信息的id
 * getItemViewType：根据getItemId获取最终的itemViewType，itemId为996时返回-1
 */
public abstract class BaseSectionAdapter2 implements ItemAdapter, ItemCallback {

    /**
     * Keyed by global position and cleared only in reset, so an entry stays correct only while no
     * section offset has changed.
     */
    public Map<Integer/*positionInRecycler*/, BaseSectionAdapter> cache = new HashMap<>();
    public List<BaseSectionAdapter> sections = new ArrayList<>();
    /**
     * Gathers every section's span start positions and is sorted after each full pass of
     * addAllSections.
     */
    public List<Integer> spanStarts = new ArrayList<>();

    public final SectionAdapter adapter;
    /**
     * Running sum of section sizes, which is also the offset handed to the next section added.
     */
    public int totalCount;

    public BaseSectionAdapter2(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract List<BaseSectionAdapter> flatten(BaseSectionAdapter... sections);

    public abstract void registerSection(BaseSectionAdapter section);

    public abstract void clearSections();

    @Override
    public int getItemCount() {
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        BaseSectionAdapter section = getSection(position);
        // Converts to a section-local position first; for example, with a section offset of 5,
        // global position 7 becomes local 2.
        int itemId = section.getItemViewType(getLocalPosition(section, position));
        if (itemId == 996) return -1;
        // The view type comes from the section's own getPositionOffsetFor, so its value depends on
        // how that section encodes its ids.
        return section.getPositionOffsetFor(itemId);
    }

    @Override
    public BaseSectionAdapter getSection(int position) {
        if (cache.containsKey(position)) {
            return cache.get(position);
        }
        BaseSectionAdapter target = null;
        // The first section whose range [offset, offset + size) holds the position wins; for sizes
        // 3 and 4 the offsets are 0 and 3, so position 5 resolves to the second section.
        for (BaseSectionAdapter section : sections) {
            int localStart = section.getPositionOffset();
            if (position < localStart + section.size()
                    && position >= localStart) {
                target = section;
                break;
            }
        }
        // Reached when no range holds the position, for example when the position is at or past
        // totalCount.
        if (target == null) {
            throw new RuntimeException("After the data changes, must be called notifyXXX");
        }
        cache.put(position, target);
        return target;
    }

   /**
    * clearSections runs first so that subclass registration state restarts, and totalCount returns
    * to zero so offsets are recomputed from the first section; the sections list itself is kept.
    */
   public void reset() {
        clearSections();
        cache.clear();
        spanStarts.clear();
        totalCount = 0;
        addAllSections(sections);
    }

    public void addSection(BaseSectionAdapter section) {
        registerSection(section);
        section.addCallback(this);
        // The offset is set before totalCount grows, so the section starts right after all earlier
        // ones.
        section.setPositionOffset(totalCount);
        totalCount = totalCount + section.size();
        spanStarts.addAll(section.getSpanStartPositions());
    }

    public void addSections(BaseSectionAdapter... sections) {
        // A null argument rebuilds the existing sections instead of adding any.
        if (sections == null) {
            reset();
            return;
        }
        List<BaseSectionAdapter> flatten = flatten(sections);
        this.sections.addAll(flatten);
        addAllSections(this.sections);
    }

    public BaseSectionAdapter findSectionByName(String name) {
        for (BaseSectionAdapter section : sections) {
            // Compares fully qualified class names and returns the first match, or null when no
            // section matches.
            if (TextUtils.equals(section.getClass().getName(), name)) {
                return section;
            }
        }
        return null;
    }

    public void addAllSections(List<BaseSectionAdapter> sections) {
        // For null or empty input spanStarts is not sorted and totalCount stays as it was.
        if (sections == null || sections.isEmpty()) return;
        for (BaseSectionAdapter section : sections) {
            addSection(section);
        }
        Collections.sort(spanStarts);
    }

    /**
     * GridLayoutManager的SpanSize由position所在的section决定
     */
    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Layout managers other than GridLayoutManager are left untouched.
        if (layoutManager == null) {
            return;
        }
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    BaseSectionAdapter section = getSection(position);
                    // The grid's current span count is pushed into the section before asking for a
                    // size, so the section computes against the live count.
                    section.setSpanCount(gridLayoutManager.getSpanCount());
                    return section.getSpanSizeFor(position);
                }
            });
        }
    }

    @Override
    public void onDataSetChanged(BaseSectionAdapter target) {
        reset();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(BaseSectionAdapter target, int oldPosition, int newPosition) {
        reset();
        // Turns the section-local index into a global one using the offset that reset has just
        // recomputed.
        int position = target.getPositionOffset() + oldPosition;
        if (position > 0) {
            adapter.notifyItemRangeInserted(position, newPosition);
        }
        adapter.notifyItemRangeChanged(position, totalCount, "AdapterHelpImpl_ADAPTER_SIZE_UPDATE_PAYLOAD");
    }

    @Override
    public void onItemRangeChanged(BaseSectionAdapter target, int positionStart, int itemCount, int adapterPosition) {
        // No reset here because sizes do not change; the section supplies the global
        // adapterPosition directly.
        adapter.notifyItemRangeChanged(adapterPosition, itemCount);
    }

    @Override
    public void onItemRemoved(BaseSectionAdapter target, int oldPosition, int itemCount) {
        reset();
        // Computed after reset so that the offset reflects the section's new layout.
        int range = target.getPositionOffset() + oldPosition;
        adapter.notifyItemRangeRemoved(range, itemCount);
        adapter.notifyItemRangeChanged(range, totalCount, "AdapterHelpImpl_ADAPTER_SIZE_UPDATE_PAYLOAD");
    }

    @Override
    public void onItemPayloadChanged(BaseSectionAdapter target, int oldPosition, int newPosition, int adapterPosition, Object payload) {
        adapter.notifyItemRangeChanged(adapterPosition, newPosition, payload);
    }

    /*获取在section内的position，每个section占1000个位置*/
    @Override
    public int getPositionInSection(int position) {
        // For example, 2005 gives 5.
        return position % 1000;
    }

    @Override
    public int getLocalPosition(BaseSectionAdapter sectionAdapter, int position) {
        // For example, with offset 10 and size 4, position 12 gives 2, while position 14 throws.
        int result = position - sectionAdapter.getPositionOffset();
        if (result < 0 || result >= sectionAdapter.size()) {
            throw new RuntimeException("After the data changes, must be called notifyXXX");
        }
        return result;
    }
}
