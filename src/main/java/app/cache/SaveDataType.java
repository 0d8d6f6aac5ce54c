/*
 * Kinds of map data to save, each with a Chinese label. getValue is the ordinal, so reordering the
 * constants changes it.
 */
package app.cache;

public enum SaveDataType {


    LAYOUT("保存地图布局"),
    EVENT("保存地图事件"),
    WILD("保存野生精灵"),
    HEADER("保存地图头");

    public final String name;

    SaveDataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return ordinal();
    }

}
