/*
 * Holds an int and a string; copy gives an independent instance with the same values.
 */
package app.cache;

public class MapInfo {
    public int first;
    public String second;

    /** 深复制 */
    public MapInfo copy() {
        return new MapInfo(first, second);
    }

    public MapInfo(int a, String b) {
        first = a;
        second = b;
    }
}
