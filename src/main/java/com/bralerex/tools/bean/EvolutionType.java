/*
 * Describes one evolution method by numeric code, label and the kind of parameter its condition
 * takes, with a fixed table of codes 0 to 15 from getAll. Each instance gets a random id that
 * survives parcelling and copy, so copies stay tied to their source. toString renders the code as
 * at least two upper-case hex digits followed by the label.
 */
package com.bralerex.tools.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EvolutionType implements Parcelable {

    /**
     * A random UUID with its dashes removed, giving 32 hex characters; the Parcel constructor and
     * copy overwrite it with the source's id.
     */
    public String id = UUID.randomUUID().toString().replace("-", "");

    public int code;
    public String label;
    public String param;
    public String comment = null;
    public ConditionType conditionType;

    /**
     * Stays -1 until a caller assigns it; copy carries it over.
     */
    public int priority = -1;

    /**
     * Each constant holds its display text in des; the enum goes into parcels through
     * writeSerializable.
     */
    public enum ConditionType implements Serializable {
        NONE("无"),
        ITEM("道具"),
        ATTACK("技能"),
        VALUE("数值"),
        ;

        public final String des;

        ConditionType(String des) {
            this.des = des;
        }
    }

    /**
     * The factory methods fix the condition type and the parameter caption; ofUnknown gives a
     * generic label to an unlisted code but still treats it as a value condition.
     */
    public static EvolutionType ofItem(int code, String label) {
        return new EvolutionType(code, label, ConditionType.ITEM, "道具编号");
    }

    public static EvolutionType ofValue(int code, String label) {
        return new EvolutionType(code, label, ConditionType.VALUE, "最低等级");
    }

    public static EvolutionType ofNone(int code, String label) {
        return new EvolutionType(code, label, ConditionType.NONE, "参数");
    }

    public static EvolutionType ofUnknown(int code) {
        return new EvolutionType(code, "未知", ConditionType.VALUE, "参数");
    }

    /**
     * Leaves comment null, while priority keeps -1 and id gets a fresh random value.
     */
    public EvolutionType(int code, String label, ConditionType conditionType, String param) {
        this(code, label, conditionType, param, null);
    }

    public EvolutionType(int code, String label, ConditionType conditionType, String param, String comment) {
        this.code = code;
        this.label = label;
        this.conditionType = conditionType;
        this.param = param;
        this.comment = comment;
    }

    @NonNull
    public static List<EvolutionType> getAll() {
        // A new list is built on each call, so callers may change it or its entries without
        // affecting later calls; each code equals its index, 0 through 15.
        ArrayList<EvolutionType> all = new ArrayList<>();

        all.add(EvolutionType.ofNone(0, "不能进化"));
        all.add(EvolutionType.ofNone(1, "亲密度达到220"));
        all.add(EvolutionType.ofNone(2, "亲密度达到220(12点~24点)"));
        all.add(EvolutionType.ofNone(3, "亲密度达到220(0点~12点)"));
        all.add(EvolutionType.ofValue(4, "升级"));
        all.add(EvolutionType.ofNone(5, "通信交换"));
        all.add(EvolutionType.ofItem(6, "通信交换，持有特定道具"));
        all.add(EvolutionType.ofItem(7, "使用特定道具"));
        all.add(EvolutionType.ofValue(8, "升级，攻击大于防御"));
        all.add(EvolutionType.ofValue(9, "升级，攻击等于防御"));
        all.add(EvolutionType.ofValue(10, "升级，攻击小于防御"));
        all.add(EvolutionType.ofValue(11, "升级，性格值余数除10小于5"));
        all.add(EvolutionType.ofValue(12, "升级，性格值余数除10大于等于5"));
        all.add(EvolutionType.ofValue(13, "升级，不持有道具"));
        all.add(EvolutionType.ofValue(14, "升级，持有道具"));
        all.add(new EvolutionType(15, "美丽值", ConditionType.VALUE, "美丽值"));

        return all;
    }

    @NonNull
    @Override
    public String toString() {
        // Codes below 16 give one hex digit and get a leading 0: code 4 gives "04" and code 15
        // gives "0F", while 255 stays "FF".
        StringBuilder res = new StringBuilder();
        res.append(Integer.toHexString(code).toUpperCase());
        if (res.length() == 1) {
            // 前面补0
            res.insert(0, '0');
        }
        res.append(' ');
        res.append(label);
        return res.toString();
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; priority is not in the parcel
     * and keeps its default of -1.
     */
    public EvolutionType(Parcel in) {
        id = in.readString();
        code = in.readInt();
        label = in.readString();
        conditionType = (ConditionType) in.readSerializable();
        param = in.readString();
        comment = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeInt(code);
        parcel.writeString(label);
        parcel.writeSerializable(conditionType);
        parcel.writeString(param);
        parcel.writeString(comment);
    }

    public static final Creator<EvolutionType> CREATOR = new Creator<EvolutionType>() {
        @Override
        public EvolutionType createFromParcel(Parcel in) {
            return new EvolutionType(in);
        }

        @Override
        public EvolutionType[] newArray(int size) {
            return new EvolutionType[size];
        }
    };

    /**
     * Copies every field, including id and priority, so the copy shares its source's id while
     * being a separate object.
     */
    public EvolutionType copy() {
        EvolutionType evolutionType = new EvolutionType(
                code,
                label,
                conditionType,
                param,
                comment);
        evolutionType.priority = priority;
        evolutionType.id = id;
        return evolutionType;
    }
}
