package app.core.lib.json;

import app.cache.ExtensionFragment;
import app.cache.JsonList;

import org.json.JSONArray;

/**
 * A JSON array of names or objects; an array read from a file hands its objects out as
 * {@link app.tools.core.data.ExtensionFragment}.
 */
public class StringList extends JsonList {

    public StringList() {
        super();
    }

    public StringList(JSONArray jsonArray) {
        super(jsonArray);
    }

    public StringList add(String value) {
        put((Object) value);
        return this;
    }

    public StringList addJson(ExtensionFragment value) {
        put(value);
        return this;
    }

    /** True when the array holds at least one entry. */
    public boolean isValid() {
        return hasItems();
    }

    /** The object at index i (an empty one when the entry is missing or not an object). */
    public app.tools.core.data.ExtensionFragment getObject(int i) {
        return new app.tools.core.data.ExtensionFragment(getJsonObject(i));
    }

    /** Parses the JSON text of an array (an empty list when it is not one). */
    public StringList(String json) {
        super(json);
    }

    /** The entries as text, in order. */
    public java.util.List<String> getValues() {
        return stream();
    }
}
