/*
 * Keeps an element's attributes keyed by name in insertion order and renders them as a run of
 * name="value" pairs, each led by a space. Entries with blank values are left out of the
 * rendering, put ignores null values, and sort rebuilds the map in descending rank order from
 * RANKS, where any name not listed counts as 0 and so lands after every listed one.
 */
package html.attr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.fn.compare.TileSet;
import app.app.core.core.core.util.StringUtils;

public class AttributeMap {
    // Attributes with a higher rank are placed first when sorting; unknown ones rank 0.
    public static final Map<String, Integer> RANKS = new HashMap<String, Integer>() {{
        put("id", 10000);
        put("class", 9999);

        put("width", 9998);
        put("height", 9997);
        put("orientation", 9996);
        put("type", 9995);

        put("text", 9994);
        put("hint", 9993);
        put("textColor", 9992);
        put("textSize", 9991);
        put("gravity", 9990);
        put("lines", 9989);

        put("visibility", 9988);
        put("checked", 9987);

        put("background", 9986);
        put("alpha", 9985);

        put("padding", 9984);
        put("paddingTop", 9983);
        put("paddingRight", 9982);
        put("paddingBottom", 9981);
        put("paddingLeft", 9980);

        put("margin", 9979);
        put("marginTop", 9978);
        put("marginRight", 9977);
        put("marginBottom", 9976);
        put("marginLeft", 9975);
    }};

    /**
     * Keyed by attribute name; toString and copy follow its iteration order, which sort rewrites.
     */
    public final LinkedHashMap<String, Attribute> attributes;

    public AttributeMap() {
        this.attributes = new LinkedHashMap<>();
    }
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Attribute> entry : attributes.entrySet()) {
            String string = entry.getValue().toString();
            // Attribute.toString returns an empty string for a blank value, so such attributes are
            // dropped entirely rather than written as name="".
            if (StringUtils.isBlank(string)) {
                continue;
            }
            // The space goes before each pair, e.g. ' id="a" class="b"', so the result can follow
            // a tag name directly.
            result.append(' ');
            result.append(string);
        }
        return result.toString();
    }

    public AttributeMap copy() {
        AttributeMap copy = new AttributeMap();
        for (Map.Entry<String, Attribute> entry : attributes.entrySet()) {
            // New Attribute objects are made, and a null value becomes "" through getValue; each
            // entry is keyed by the attribute's own name, not the source map key.
            Attribute value =  entry.getValue();
            copy.attributes.put(
                value.getName(),
                new Attribute(value.getName(), value.getValue())
            );
        }
        return copy;
    }

    /**
     * The Attribute itself, or null when there is none; getValue gives the value alone.
     */
    public Attribute get(String name) {
        return attributes.get(name);
    }

    public String getValue(String name) {
        Attribute attr = attributes.get(name);
        return attr == null ? "" : attr.getValue();
    }

    public void sort() {
        List<Attribute> list = new ArrayList<>();
        for (Map.Entry<String, Attribute> entry : attributes.entrySet()) {
            list.add(entry.getValue());
        }
        TileSet.sort(list, new AttributeComparator(this));
        // Clearing is needed because re-putting an existing key in a LinkedHashMap keeps its old
        // position, so the sorted order would be lost.
        attributes.clear();
        for (Attribute attribute : list) {
            attributes.put(attribute.getName(), attribute);
        }
    }

    // This can be used as a comparator to sort attributes by the specific rank
    public int compare(Attribute a, Attribute b) {
        return compareByRank(a,b);
    }

    private int compareByRank(Attribute a, Attribute b) {
        int rankA = rankOf(a.getName());
        int rankB = rankOf(b.getName());
        // Subtracting rankA from rankB gives descending order: for id (10000) against class (9999)
        // it yields 9999 - 10000 = -1, so id sorts first; two unlisted names give 0. With the
        // listed ranks between 0 and 10000 the subtraction cannot overflow.
        return (rankB - rankA);
    }

    public final int rankOf(String name) {
        Integer rank = RANKS.get(name);
        // Lookup is case-sensitive, so Width or a null name falls back to 0.
        if (rank == null) return 0;
        return rank;
    }

    public Attribute remove(String attr) {
        return attributes.remove(attr);
    }

    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    public boolean hasValue(String attr) {
        Attribute att = attributes.get(attr);
        if (att == null) {
            return false;
        }
        // True only when the attribute exists with a non-empty value; a value of spaces still
        // counts.
        return att.getValue().length() != 0;
    }

    public boolean isNotEmpty() {
        return !attributes.isEmpty();
    }

    public void put(String name, String value) {
        // A null value leaves any existing entry untouched rather than removing it, while an empty
        // string is stored.
        if (value == null) {
            return;
        }
        attributes.put(name, new Attribute(name, value));
    }

    public void putAll(AttributeMap attributes) {
        if (attributes == null) {
            return;
        }
        if (attributes.isEmpty()) {
            return;
        }
        // The other map's Attribute objects are shared, not copied; names already present take the
        // new Attribute but keep their current position.
        this.attributes.putAll(attributes.attributes);
    }
}
