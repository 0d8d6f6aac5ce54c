/*
 * Wraps an org.json JSONArray and turns failures into defaults instead of exceptions. The String
 * constructor falls back to an empty array when parsing fails. Typed getters return the caller's
 * default when the element is missing or unreadable. The static factories build a list from Java
 * collections, and stream and streamInt convert it back element by element.
 */
package app.cache;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonList {

    public JsonList() {
        this.array = new JSONArray();
    }

    public JsonList(JSONArray jsonArray) {
        // A null argument becomes an empty array, so array is never null.
        this.array = (jsonArray == null ? new JSONArray() : jsonArray);
    }

    public boolean hasItems() {
        return length() > 0;
    }

    @Override
    public String toString() {
        return array.toString();
    }


    public ExtensionFragment optWrapper(int i) {
        return optWrapper(i, null);
    }

    public int getInt(int i, int def) {
        try {
            // The default is kept if getInt throws, which covers an index out of range or a value
            // that is not numeric.
            def = array.getInt(i);
        } catch (Exception e) {
        }
        return def;
    }

    public String getString(int i) {
        return getString(i, null);
    }

    public String getString(int i, String def) {
        try {
            def = array.getString(i);
        } catch (Exception e) {
        }
        return def;
    }

    public JSONObject getJsonObject(int i) {
        return getJsonObject(i, null);
    }

    public JSONObject getJsonObject(int i, JSONObject def) {
        // Returns def whenever the element at i is not a JSON object, including when i is out of
        // range.
        return array.optJSONObject(i) == null ? def : array.optJSONObject(i);
    }


    public int length() {
        return array.length();
    }

    public JsonList put(int i) {
        try {
            array.put(i);
        } catch (Exception e) {
        }
        return this;
    }

    @NonNull
    public static JsonList of(int[] ints) {
        JsonList resultJsonList = new JsonList();
        if (ints != null) {
            for (int i : ints) {
                // Each int goes through put(int), which ignores any failure, so the result has one
                // element per accepted int.
                resultJsonList.put(i);
            }
        }
        return resultJsonList;
    }

    @NonNull
    public static JsonList of(List<String> strings) {
        JsonList resultJsonList = new JsonList();
        if (strings != null) {
            for (String s : strings) {
                resultJsonList.put(s);
            }
        }
        return resultJsonList;
    }

    @NonNull
    public static JsonList ofInt(List<Integer> strings) {
        JsonList resultJsonList = new JsonList();
        if (strings != null) {
            for (Integer s : strings) {
                resultJsonList.put(s);
            }
        }
        return resultJsonList;
    }

    public JsonList put(ExtensionFragment l) {
        try {
            // Appends whatever getOriginal returns; any exception, including one from a null
            // argument, is swallowed and the list is left unchanged.
            array.put(l.getOriginal());
        } catch (Exception e) {
        }
        return this;
    }

    public JsonList put(Object l) {
        try {
            array.put(l);
        } catch (Exception e) {
        }
        return this;
    }

    public JsonList(String json) {
        JSONArray result = null;
        try {
            result = new JSONArray(json);
        } catch (Exception e) {
        }
        // For example, new JsonList("not json") yields an empty list instead of throwing.
        this.array = result == null ? new JSONArray() : result;
    }

    public final JSONArray array;

    public JSONArray getArray() {
        return array;
    }

    public ExtensionFragment optWrapper(int i, ExtensionFragment def) {
        // Returns def unless element i is a JSON object; otherwise it wraps that object in a new
        // ExtensionFragment.
        if ((getJsonObject(i) == null)) return def;
        return new ExtensionFragment(getJsonObject(i));
    }

    public List<String> stream() {
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            // Elements that getString cannot read are added as null, so the result always has
            // length() entries.
            resultList.add(getString(i));
        }
        return resultList;
    }

    public List<Integer> streamInt() {
        List<Integer> resultList = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            // Elements that cannot be read as ints become 0, so the list length still matches.
            resultList.add(getInt(i, 0));
        }
        return resultList;
    }
}
