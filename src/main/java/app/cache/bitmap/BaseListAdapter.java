/*
 * Bundles an int index and value with a list of MapInfo entries; the IndexedSource count and item
 * calls read that list, and toString shows only the value as decimal text, so a value of 7 prints
 * as "7".
 */
package app.cache.bitmap;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.cache.core.map.bitmap.MapInfo;
import app.cache.codec.image.IndexedSource;

public class BaseListAdapter extends IndexedSource<MapInfo> {
    @NonNull
    @Override
    public String toString() {
        return valueText();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getCount and getItem; a
     * null list makes those calls throw.
     */
    public void setItems(List<MapInfo> items) {
        this.items = items;
    }

    public List<MapInfo> getItems() {
        return items;
    }

    @Override
    public MapInfo getItem(int index) {
        return items.get(index);
    }
    public int getValue() {
        return value;
    }
    public String valueText()
    {
        return String.valueOf(value);
    }
    public int getIndex() {
        return index;
    }

    public BaseListAdapter(int index, int value)
    {
        this.index = index;
        this.value = value;
    }
    public int index;
    public int value;
    public List<MapInfo> items  = new ArrayList<>();
}
