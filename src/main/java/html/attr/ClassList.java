/*
 * Holds an element's class names as an ordered list and writes them back to the element's class
 * attribute after each add. parse splits the element's className on runs of whitespace and drops
 * blank pieces, so " a  b " yields [a, b]. Changing classes directly does not reach the element
 * until updateElement is called.
 */
package html.attr;

import java.util.ArrayList;
import java.util.List;

import app.layout.tree.Element;
import app.app.core.core.core.util.StringUtils;

public class ClassList {
    public final List<String> classes;
    public final Element element;

    public ClassList(Element element) {
        this.classes = new ArrayList<>();
        this.element = element;
    }

    public static ClassList parse(Element element) {
        String className = element.className();
        String[] split = className.split("\\s+");
        ClassList result = new ClassList(element);
        for (String clazz : split) {
            if (!StringUtils.isBlank(clazz)) {
                result.classes.add(clazz);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < classes.size(); i++) {
            String clazz = classes.get(i);
            // Blank entries are skipped; parse, add and addFirst never insert one.
            if (StringUtils.isBlank(clazz)) {
                continue;
            }
            if (i != 0) {
                result.append(' ');
            }
            result.append(clazz);
        }
        return result.toString();
    }

    public void add(String clazz) {
        if (StringUtils.isBlank(clazz)) return;
        classes.add(clazz);
        updateElement();
    }

    public final void updateElement() {
        // Replaces the whole class attribute with the space-joined list, e.g. [btn, wide] gives
        // "btn wide".
        element.setAttribute("class", toString());
    }

    public void addFirst(String clazz) {
        if (StringUtils.isBlank(clazz)) return;
        // Inserting at index 0 shifts the rest, so addFirst("a") on [b] renders "a b".
        classes.add(0, clazz);
        updateElement();
    }
}
