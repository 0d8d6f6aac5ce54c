package com.bralerex.tools.base;

import java.util.HashMap;

/**
 * Arguments one screen leaves for the screen it starts. They are kept in memory instead of the
 * Intent, so objects that cannot be parcelled (bitmaps, callbacks, ROM readers) can be passed. A
 * value stays until the same key is written again.
 */
public class ActivityExtras {
    public final HashMap<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * False when the key is missing or holds no Boolean.
     */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * 0 when the key is missing or holds no number.
     */
    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(String key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) value;
    }
}
