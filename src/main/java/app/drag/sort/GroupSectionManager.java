/*
 * Maps view types to sections by class. registerSection gives each distinct section class a slot
 * number in the static classNames table and passes slot times 1000 to setHeaderCount.
 * getSectionForViewType reverses this by integer-dividing the view type by 1000 and looking the
 * class name up again. flatten expands each section into a chain by following getNestedAdapter,
 * first wrapping a placeholder-enabled section in a Layer.
 */
package app.drag.sort;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import app.list.ui.drag.sort.Layer;

public class GroupSectionManager extends BaseSectionAdapter2 {
    /**
     * Static, so every instance shares the slots for the life of the process. Keys are added as 0,
     * 1, 2 and so on.
     */
    public static SparseArray<String> classNames = new SparseArray<>();

    public GroupSectionManager(SectionAdapter sectionAdapter, BaseSectionAdapter... sections) {
        super(sectionAdapter);
        //Se establecen las secciones
        addSections(sections);
    }

    @Override
    public BaseSectionAdapter getSectionForViewType(int viewType) {
        // Example: view type 2005 gives 2, the slot of the third class registered.
        int viewTypeBase = viewType / 1000;

        BaseSectionAdapter section = findSectionByName(classNames.get(viewTypeBase));

        // Null when the slot is unknown or no current section has that class.
        if (section == null) {
            throw new RuntimeException("After the data changes, must be called notifyXXX");
        }

        return section;
    }

    @Override
    public List<BaseSectionAdapter> flatten(BaseSectionAdapter... sections) {
        List<BaseSectionAdapter> allSections = new ArrayList<>();
        for (BaseSectionAdapter section : sections) {
            if (section.isPlaceholderEnabled()) {
                collectSections(new Layer(section), allSections);
            } else {
                collectSections(section, allSections);
            }
        }
        return allSections;
    }

    /**
     * Adds the section, then recurses through its nested adapters until one is null.
     */
    public final void collectSections(BaseSectionAdapter section, List<BaseSectionAdapter> collected) {
        if (section == null) return;
        collected.add(section);
        collectSections(section.getNestedAdapter(), collected);
    }

    @Override
    public void clearSections() {

    }

    @Override
    public void registerSection(BaseSectionAdapter section) {
        String className = section.getClass().getName();
        // indexOfValue returns an index rather than a key, but keys are dense from 0 and kept
        // sorted, so the two coincide.
        int position = classNames.indexOfValue(section.getClass().getName());

        if (position == -1) {
            position = classNames.size();
            classNames.put(position, className);
        }

        section.setHeaderCount(position * 1000);
    }
}
