package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import app.activity.AppContext;

/**
 * One SharedPreferences file with an editor kept open across calls. Every put applies at once,
 * so a value written without a later apply or commit is still stored; commit writes to disk
 * before it returns. The no-name accessors all give the app's default preferences file.
 */
public class PrefsHelper {

    private static final Map<String, PrefsHelper> instances = new HashMap<>();

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public PrefsHelper(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    /**
     * One instance per file name, made on first use.
     */
    public static PrefsHelper getInstance(String name) {
        synchronized (instances) {
            PrefsHelper helper = instances.get(name);
            if (helper == null) {
                Context context = AppContext.getApplicationContext();
                helper = new PrefsHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
                instances.put(name, helper);
            }
            return helper;
        }
    }

    public static PrefsHelper getInstance() {
        // Same file name as the framework's default preferences.
        return getInstance(AppContext.getApplicationContext().getPackageName() + "_preferences");
    }

    public static PrefsHelper getDefault() {
        return getInstance();
    }

    public static PrefsHelper getPrefs() {
        return getInstance();
    }

    public static PrefsHelper get(String name) {
        return getInstance(name);
    }

    public static PrefsHelper forName(String name) {
        return getInstance(name);
    }

    public static PrefsHelper create(String name) {
        return getInstance(name);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * null when nothing is stored under key.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Enums are stored by name; a missing or unknown name gives defValue.
     */
    public <E extends Enum<E>> E getEnum(String key, E defValue) {
        String name = prefs.getString(key, null);
        if (name == null) {
            return defValue;
        }
        try {
            return Enum.valueOf(defValue.getDeclaringClass(), name);
        } catch (IllegalArgumentException e) {
            return defValue;
        }
    }

    public PrefsHelper putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
        return this;
    }

    public PrefsHelper putLong(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
        return this;
    }

    public PrefsHelper putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
        return this;
    }

    public PrefsHelper putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
        return this;
    }

    public PrefsHelper putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
        return this;
    }

    public PrefsHelper setString(String key, String value) {
        return putString(key, value);
    }

    /**
     * A secret (an API key) stored by putSecureString, read back in plain; null when nothing is
     * stored under key.
     */
    public String getEncryptedString(String key) {
        return TextCipher.decrypt(prefs.getString(key, null), TextCipher.TEXT_KEY);
    }

    /**
     * Stores a secret encrypted with TextCipher; null removes it.
     */
    public PrefsHelper putSecureString(String key, String value) {
        return putString(key, value == null ? null : TextCipher.encrypt(value, TextCipher.TEXT_KEY));
    }

    public PrefsHelper putEnum(String key, Enum<?> value) {
        return putString(key, value == null ? null : value.name());
    }

    public PrefsHelper removeKey(String key) {
        editor.remove(key);
        editor.apply();
        return this;
    }

    public boolean commitBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public void apply() {
        editor.apply();
    }

    /**
     * Writes the file synchronously; false when the write failed.
     */
    public boolean commit() {
        return editor.commit();
    }
}
