/*
 * A parcelable holder of one name string, used as the child item type of MapGroup. The parcel
 * carries only name, so writeToParcel and the Parcel constructor must both keep treating it as a
 * single string.
 */
package com.bralerex.tools.adapter.multilevel_list;

import android.os.Parcel;
import android.os.Parcelable;

public class MapNum implements Parcelable {

    public String  name;

    public MapNum(Parcel in){
        name = in.readString();
    }

    public static final Creator<MapNum> CREATOR = new Creator<MapNum>() {
        @Override
        public MapNum createFromParcel(Parcel parcel) {
            return new MapNum(parcel);
        }

        @Override
        public MapNum[] newArray(int i) {
            return new MapNum[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
    }
}
