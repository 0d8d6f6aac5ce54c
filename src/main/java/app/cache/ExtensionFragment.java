/*
 * Presents an org.json JSONObject as a Map of String to Object, with typed getters and chainable
 * put overloads. The Map methods overridden here read and write the wrapped mJson instead of the
 * inherited LinkedHashMap storage, so size, keys and values come from the JSON object. Reads and
 * writes swallow org.json exceptions: getters fall back to a caller default, and puts leave the
 * object unchanged. Nested objects are wrapped without copying, so a change made through a wrapper
 * lands in the parent JSON.
 */
package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将json当做map使用
 */
public class ExtensionFragment extends LinkedHashMap<String, Object> {

    /**
     * Never null: every constructor and clear assign a non-null JSONObject.
     */
    @NonNull
    private JSONObject mJson;

    public ExtensionFragment(JSONObject o) {
        mJson = (o == null ? new JSONObject() : o);
    }

    /**
     * Text that does not parse, including null, gives an empty object instead of an exception.
     */
    public ExtensionFragment(String json) {
        JSONObject j = null;
        try {
            j = new JSONObject(json);
        } catch (Exception ignored) {
        }
        mJson = (j == null ? new JSONObject() : j);
    }

    public ExtensionFragment(File file) {
        // Reads the file as text and parses it with the same fallback to an empty object.
        this(FileUtils.readText(file));
    }

    public ExtensionFragment() {
        mJson = new JSONObject();
    }

    @Override
    public void clear() {
        // Replaces the wrapped object instead of emptying it, so a JSONObject returned earlier by
        // getOriginal keeps its old content.
        mJson = new JSONObject();
    }

    @Override
    public boolean containsKey(@Nullable Object key) {
        // Null and the empty string are never reported as keys, even when the JSON holds an
        // empty-string key.
        if (key == null || "".equals(key)) {
            return false;
        }
        return mJson.has(key.toString());
    }

    @Override
    public boolean containsValue(Object value) {
        // Reports false for any value without searching the JSON.
        return false;
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        // Builds a snapshot of the current keys. Each entry reads its value live through opt, and
        // setValue writes through put and returns what put returns, which is this fragment.
        Set<Map.Entry<String, Object>> set = new LinkedHashSet<>();
        Iterator<String> ks = keys();
        while (ks.hasNext()) {
            String key = ks.next();
            set.add(new Map.Entry<String, Object>() {
                @Override
                public Object getValue() {
                    return mJson.opt(key);
                }

                @Override
                public Object setValue(Object value) {
                    return ExtensionFragment.this.put(key, value);
                }

                @Override
                public String getKey() {
                    return key;
                }
            });
        }
        return set;
    }

    @Override
    public Object get(Object key) {
        // A null or empty key returns null; any other key is turned into a string and read with a
        // null default.
        if (key == null || "".equals(key)) {
            return null;
        }
        return get(key.toString());
    }

    public Object get(String key) {
        return get(key, null);
    }

    public Object get(String key, Object defValue) {
        try {
            // org.json throws for a missing key, and the typed getters below also throw for a
            // value it cannot convert; each catch turns that into defValue.
            return mJson.get(key);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            return mJson.getBoolean(key);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public double getDouble(String key, double defValue) {
        try {
            return mJson.getDouble(key);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public int getInt(String key, int defValue) {
        try {
            return mJson.getInt(key);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public JSONArray getJSONArray(String key) {
        return getJSONArray(key, null);
    }

    public JSONArray getJSONArray(String key, JSONArray defValue) {
        try {
            return mJson.getJSONArray(key);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public JSONObject getJSONObject(String key) {
        return getJSONObject(key, null);
    }

    public JSONObject getJSONObject(String key, JSONObject defValue) {
        try {
            return mJson.getJSONObject(key);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        try {
            return mJson.getLong(key);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public JSONObject getOriginal() {
        return mJson;
    }

    public JsonList getSafeJSONArray(String key) {
        return getSafeJSONArray(key, null);
    }

    public JsonList getSafeJSONArray(String key, JsonList defValue) {
        JSONArray j = getJSONArray(key);
        // A missing or non-array value gives defValue; a found array is wrapped in a new JsonList.
        return j == null ? defValue : new JsonList(j);
    }

    public ExtensionFragment getSafeJSONObject(String key) {
        return getSafeJSONObject(key, null);
    }

    public ExtensionFragment getSafeJSONObject(String key, ExtensionFragment defValue) {
        JSONObject j = getJSONObject(key);
        // The new fragment wraps the same nested JSONObject, so puts on it also change the content
        // of this object.
        return (j == null ? defValue : new ExtensionFragment(j));
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        try {
            return mJson.getString(key);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public boolean has(String key) {
        return mJson.has(key);
    }

    @Override
    public boolean isEmpty() {
        return mJson.length() == 0;
    }

    public boolean isNotEmpty() {
        return mJson.length() > 0;
    }

    public ArrayList<String> keyList() {
        ArrayList<String> list = new ArrayList<>();
        Iterator<String> ks = keys();
        while (ks.hasNext()) {
            list.add(ks.next());
        }
        return list;
    }

    @Override
    public Set<String> keySet() {
        // LinkedHashSet keeps the order in which the JSONObject iterator yields keys; the set is a
        // copy, so removing from it leaves the JSON untouched.
        Set<String> set = new LinkedHashSet<>();
        Iterator<String> ks = keys();
        while (ks.hasNext()) {
            set.add(ks.next());
        }
        return set;
    }

    public Iterator<String> keys() {
        return mJson.keys();
    }

    public int length() {
        return mJson.length();
    }

    @Override
    public void putAll(@NonNull Map<? extends String, ?> from) {
        // Each value goes through the Object overload of put, so a nested ExtensionFragment or
        // JsonList is handed to org.json as is, not unwrapped as the typed overloads do.
        for (Map.Entry<? extends String, ?> entry : from.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    @Nullable
    public Object remove(@Nullable Object key) {
        if (key == null || "".equals(key)) {
            return null;
        }
        return remove(key.toString());
    }

    public Object remove(String key) {
        // Returns the removed value, or null when the key was absent.
        return mJson.remove(key);
    }

    @Override
    public int size() {
        return mJson.length();
    }

    @Override
    @NonNull
    public String toString() {
        return mJson.toString();
    }

    @NonNull
    public String toString(int indentSpaces) {
        String s;
        try {
            // If indented output fails, the compact form is returned instead.
            s = mJson.toString(indentSpaces);
        } catch (Exception e) {
            s = mJson.toString();
        }
        return s;
    }

    public ExtensionFragment put(String key, String value) {
        try {
            // A null string is stored as an empty string, so after put("a", (String) null),
            // has("a") is true and getString("a") returns an empty string.
            mJson.put(key, value == null ? "" : value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ExtensionFragment put(String key, int value) {
        try {
            mJson.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ArrayList<Object> valueList() {
        ArrayList<Object> list = new ArrayList<>();
        for (String k : keyList()) {
            list.add(mJson.opt(k));
        }
        return list;
    }

    @Override
    public Collection<Object> values() {
        ArrayList<Object> collection = new ArrayList<>();
        for (String key : keyList()) {
            collection.add(mJson.opt(key));
        }
        return collection;
    }

    public ExtensionFragment put(String key, long value) {
        try {
            mJson.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ExtensionFragment put(String key, double value) {
        try {
            // org.json rejects NaN and infinite doubles; the exception is swallowed and the key
            // keeps its previous value.
            mJson.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ExtensionFragment put(String key, boolean value) {
        try {
            mJson.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ExtensionFragment put(String key, ExtensionFragment value) {
        try {
            // Stores the other fragment's own JSONObject, so a later change to either shows in
            // both; a null value throws inside the try and nothing is stored.
            mJson.put(key, value.mJson);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ExtensionFragment put(String key, JsonList values) {
        try {
            // A null list throws inside the try and nothing is stored.
            mJson.put(key, values.getArray());
        } catch (Exception ignored) {
        }
        return this;
    }

    /**
     * Returns this fragment, not the previous value as Map.put does; in org.json a null value
     * removes the key, and a null key throws, which is swallowed here.
     */
    @Override
    public ExtensionFragment put(String key, Object values) {
        try {
            mJson.put(key, values);
        } catch (Exception ignored) {
        }
        return this;
    }
}
