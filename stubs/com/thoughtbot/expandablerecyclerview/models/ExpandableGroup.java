package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExpandableGroup of the expandablerecyclerview library (com.thoughtbot), which no
 * registry serves any more: a titled group of child items for a two-level list, that can be put
 * into a Parcel with its title and items.
 */
public class ExpandableGroup<T extends Parcelable> implements Parcelable {
    public String title;
    public List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    /**
     * Reads what writeToParcel wrote: the title, then the items with their class loader.
     */
    protected ExpandableGroup(Parcel in) {
        title = in.readString();
        byte hasItems = in.readByte();
        int size = in.readInt();
        if (hasItems == 0x01) {
            items = new ArrayList<T>(size);
            Class<?> type = (Class<?>) in.readSerializable();
            in.readList(items, type.getClassLoader());
        } else {
            items = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String toString() {
        return "ExpandableGroup{title='" + title + "', items=" + items + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        if (items == null) {
            dest.writeByte((byte) 0x00);
            dest.writeInt(0);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeInt(items.size());
            Class<?> type = items.isEmpty() ? Object.class : items.get(0).getClass();
            dest.writeSerializable(type);
            dest.writeList(items);
        }
    }

    public static final Creator<ExpandableGroup> CREATOR = new Creator<ExpandableGroup>() {
        @Override
        public ExpandableGroup createFromParcel(Parcel in) {
            return new ExpandableGroup(in);
        }

        @Override
        public ExpandableGroup[] newArray(int size) {
            return new ExpandableGroup[size];
        }
    };
}
