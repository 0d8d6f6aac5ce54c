/*
 * Maps ids to zero-based positions in one of two ways. It works either arithmetically from a start
 * and a step, with the upper bound supplied by a LimitProvider, or through an explicit
 * id-to-position map.
 */
package app.dict.localize;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IndexRange {
    public String name;
    public int recordSize;

    public int offset;
    public int step;
    public Map<Integer, Integer> indexMap = new HashMap<>();
    public LimitProvider counter;

    public IndexRange(String name, int start, int step, LimitProvider counter) {
        this(name, start, step, step, counter);
    }

    public IndexRange(String name, int start, int step, int count, LimitProvider counter) {
        this.name = name;
        this.offset = start;
        this.step = step;
        this.recordSize = count;
        this.counter = counter;
    }

    // A start of -1 means the ids are looked up in the explicit index map
    public IndexRange(String tab, Collection<Integer> keys, int screenIds) {
        this.name = tab;
        this.offset = -1;
        this.step = 0;
        this.recordSize = screenIds;
        setIndices(keys);
    }

    /**
     * With offset 100 and step 8, id 124 gives diff 24 and position 3, returned only if the
     * provider's count exceeds 3; ids below the start or off the step give -1.
     */
    public int indexOf(int id) {
        if (offset == -1) {
            Integer value = indexMap.get(id);
            return (value != null) ? value : -1;
        }

        int diff = id - offset;
        if (diff < 0) {
            return -1;
        }
        if (diff % step != 0) {
            return -1;
        }

        int index = diff / step;
        return index < counter.getCount(this) ? index : -1;
    }

    /**
     * Positions follow the collection's iteration order; a repeated key keeps its last position.
     */
    public void setIndices(Collection<Integer> keys) {
        indexMap.clear();
        int i = 0;
        for (Integer key : keys) {
            indexMap.put(key, i++);
        }
    }
}
