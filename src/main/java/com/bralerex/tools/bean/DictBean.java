/*
 * A dictionary entry identified by its file path, with a selected flag that also serves as its
 * enabled state, made parcelable so it can pass between components. The File is built lazily from
 * path when first requested.
 */
package com.bralerex.tools.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.assets.io.FileUtils2;

/**
 * 词典
 */
public class DictBean implements Parcelable {

    public final String path;
    /**
     * Not parcelled; after unparcelling it stays null until getFile recreates it from path.
     */
    public File file;
    public boolean selected = false;

    public DictBean(String filePath) {
        this.path = filePath;
    }

    public DictBean(File file) {
        this(file.getAbsolutePath());
        this.file = file;
    }

    /**
     * The order here, path and then selected as a byte 1 or 0, must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(path);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return FileUtils2.baseName(getFile().getName());
    }


    public boolean isEnabled() {
        return selected;
    }

    public String getFileName() {
        return getFile().getName();
    }

    public File getFile() {
        if (file == null) {
            file = new File(path);
        }
        return file;
    }

    public void setEnabled(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any non-zero byte counts as
     * selected.
     */
    public DictBean(Parcel in) {
        path = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<DictBean> CREATOR = new Creator<DictBean>() {
        @Override
        public DictBean createFromParcel(Parcel in) {
            return new DictBean(in);
        }

        @Override
        public DictBean[] newArray(int size) {
            return new DictBean[size];
        }
    };
}
