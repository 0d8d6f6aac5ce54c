/*
 * Maps integer resource IDs to stored text in a single shared HashMap. The constructor fills all
 * entries, and getInstance returns the instance held by InstanceHolder, which the JVM builds once
 * when that nested class is first initialized, even under concurrent callers.
 * LocalizedText.getText looks an ID up here and hands the value to decode.
 */
package app.settings;

import java.util.HashMap;

public class StringResourceMap extends HashMap<Integer, String> {

    public StringResourceMap() {
        super();
        // Each value is empty, so decode returns an empty string for these IDs; an ID missing from
        // the map yields null, which decode also turns into an empty string.
        put(2131820631, "");
        put(2131820636, "");
        put(2131820623, "");
        put(2131820621, "");
        put(2131820611, "");
        put(2131820614, "");
        put(2131820617, "");
        put(2131820639, "");
        put(2131820622, "");
        put(2131820638, "");
        put(2131820620, "");
        put(2131820651, "");
        put(2131820653, "");
        put(2131820649, "");
        put(2131820652, "");
        put(2131820650, "");
        put(2131820609, "");
        put(2131820608, "");
        put(2131820619, "");
        put(2131820615, "");
        put(2131820612, "");
        put(2131820616, "");
        put(2131820613, "");
        put(2131820640, "");
        put(2131820641, "");
        put(2131820618, "");
        put(2131820630, "");
        put(2131820632, "");
        put(2131820637, "");
        put(2131820629, "");
        put(2131820644, "");
        put(2131820633, "");
        put(2131820634, "");
        put(2131820635, "");
        put(2131820646, "");
        put(2131820624, "");
        put(2131820647, "");
        put(2131820648, "");
        put(2131820627, "");
        put(2131820610, "");
        put(2131820628, "");
        put(2131820626, "");
        put(2131820625, "");
        put(2131820645, "");
        put(2131820643, "");
        put(2131820642, "");
    }


    public static StringResourceMap getInstance() {
        return InstanceHolder.getInstance();
    }
    public static class InstanceHolder {
        public static final StringResourceMap INSTANCE = new StringResourceMap();
        public static StringResourceMap getInstance() {
            return StringResourceMap.InstanceHolder.INSTANCE;
        }
    }
}
