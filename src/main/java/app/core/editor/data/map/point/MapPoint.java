package app.core.editor.data.map.point;

/**
 * A point on one map: the map's group and number, and the x/y position on it.
 * Immutable; withX/withY give a copy with one coordinate changed.
 */
public class MapPoint {
    public final int group;
    public final int number;
    public final int x;
    public final int y;

    public MapPoint(int group, int number, int x, int y) {
        this.group = group;
        this.number = number;
        this.x = x;
        this.y = y;
    }

    public static MapPoint withX(MapPoint point, int x) {
        return new MapPoint(point.group, point.number, x, point.y);
    }

    public static MapPoint withY(MapPoint point, int y) {
        return new MapPoint(point.group, point.number, point.x, y);
    }

    public int getGroup() {
        return group;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The point of a section fix (map name index = group, map number, x/y); null gives null.
     */
    public static MapPoint fromFormat(app.cache.bitmap.Rect2 format) {
        return format == null ? null : new MapPoint(format.index, format.value, format.x, format.y);
    }
}
