/*
 * Keeps two parallel lists, a category and a string value at each index, plus a title and an
 * enabled flag. Both lists must stay the same length, since every method reads or writes them at
 * one shared index.
 */
package app.cache;

import app.settings.Constants;

import java.util.List;

public class EntryList {

    public List<Constants> categories;

    public List<String> values;

    public void removeAt(int index) {
        // Out-of-range indexes are ignored silently, with no exception.
        if (index < 0 || index >= categories.size()) return;
        categories.remove(index);
        values.remove(index);
    }
    public List<Constants>  getCategories(){
        return categories;
    }
    public void set(int index, String categoryName, String value) {
        if (index < 0 || index >= categories.size()) return;
        categories.set(index, Constants.safeValueOf(categoryName));
        values.set(index, value);
    }

    public String describe(int index) {
        // For example, a category named A with value "5" gives "A=5".
        return categories.get(index).name()+ "=" + values.get(index);
    }

    public int size() {
        return values.size();
    }



    public String getValue(int index) {
        return values.get(index);
    }

    public Constants getCategory(int index) {
        return categories.get(index);
    }

    public String title;

    public boolean enabled;

    public EntryList add(String key, String val) {
        // Converts the key through Constants.safeValueOf and then appends it like the typed
        // overload.
        return add(Constants.safeValueOf(key), val);
    }

    public EntryList add(Constants key, String val) {
        // Both lists get an element on every add, so an index stays aligned.
        this.categories.add(key);
        this.values.add(val);
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
