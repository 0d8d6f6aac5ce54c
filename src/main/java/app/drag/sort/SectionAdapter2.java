/*
 * Gives each registered section a block of 1000 values: the nth section gets header count n*1000
 * and is stored under n in a sorted map, so getSectionForViewType recovers it by integer division.
 * flatten expands each section into itself followed by its chain of nested adapters, wrapping
 * placeholder-enabled sections in a Layer first. clearSections restarts the numbering at zero, so
 * reset registers the sections again in list order.
 */
package app.drag.sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.list.ui.drag.sort.Layer;

public class SectionAdapter2 extends BaseSectionAdapter2 {

    public Map<Integer, BaseSectionAdapter> sectionMap = new TreeMap<>();
    /**
     * The index the next registered section receives.
     */
    public int sectionIndex = 0;

    public SectionAdapter2(SectionAdapter adapter, BaseSectionAdapter... sections) {
        super(adapter);
        addSections(sections);
    }

    // 每个section占1000个位置，position / 1000 即为section的序号
    @Override
    public BaseSectionAdapter getSectionForViewType(int position) {
        // For example, 3007 / 1000 = 3, which selects the fourth registered section.
        int key = position / 1000;
        if (!sectionMap.containsKey(key)) {
            throw new RuntimeException("After the data changes, must be called notifyXXX");
        }
        return sectionMap.get(key);
    }

    @Override
    public void clearSections() {
        sectionMap.clear();
        sectionIndex = 0;
    }

    @Override
    public List<BaseSectionAdapter> flatten(BaseSectionAdapter... sections) {
        List<BaseSectionAdapter> result = new ArrayList<>();
        for (BaseSectionAdapter section : sections) {
            if (section.isPlaceholderEnabled()) {
                // The Layer wrapper, not the section itself, is added, and its nested chain is the
                // one followed.
                addFlattened(new Layer(section), result);
            } else {
                addFlattened(section, result);
            }
        }
        return result;
    }

    public final void addFlattened(BaseSectionAdapter section, List<BaseSectionAdapter> result) {
        if (section == null) return;
        result.add(section);
        // Recursion stops at a null nested adapter, so a chain A to B to C adds A, B and C in that
        // order.
        addFlattened(section.getNestedAdapter(), result);
    }

    @Override
    public void registerSection(BaseSectionAdapter section) {
        // For example, the third registered section gets a header count of 2000.
        section.setHeaderCount(sectionIndex * 1000);
        sectionMap.put(sectionIndex, section);
        ++sectionIndex;
    }
}
