/*
 * A string-keyed map of arbitrary values, filled through chainable put calls and read through
 * typed getters that all route to removeOrDefault.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class EmptyHolder {

    public final Map<String, Object> values;

    public EmptyHolder() {
        this.values = new HashMap<>();
    }

    /**
     * A null value is stored here but reads back the same as a missing key.
     */
    public EmptyHolder put(String key, Object value) {
        this.values.put(key, value);
        return this;
    }

    public <T> T get(String key) {
        return this.removeOrDefault(key, null);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // A stored value of another type throws ClassCastException here, because the generic
        // result is cast when it is assigned.
        Boolean val = this.get(key);
        return null == val ? defValue : val;
    }

    public int getInt(String key) {
        return this.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Integer val = this.get(key);
        return null == val ? defValue : val;
    }

    public String getString(String key, String defValue) {
        String val = this.get(key);
        return null == val ? defValue : val;
    }

    // Values are consumed: reading a key removes it
    @SuppressWarnings("unchecked")
    public <T> T removeOrDefault(String key, T defaultValue) {
        Object value = this.values.remove(key);
        // Typed getters pass null as the default and then apply their own default, so getInt on a
        // missing key gives 0.
        return null == value ? defaultValue : (T) value;
    }
}
