package app.tools.core.data;

import app.core.lib.json.StringList;

import java.io.File;

import org.json.JSONObject;

/**
 * A JSON object read from a file or taken from an array; its arrays come out as {@link StringList}.
 */
public class ExtensionFragment extends app.cache.ExtensionFragment {

    public ExtensionFragment(JSONObject o) {
        super(o);
    }

    public ExtensionFragment(File file) {
        super(file);
    }

    /** The array under key; an empty list when the key is missing or holds no array. */
    @Override
    public StringList getSafeJSONArray(String key) {
        return new StringList(getJSONArray(key));
    }
}
