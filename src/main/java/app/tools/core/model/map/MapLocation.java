package app.tools.core.model.map;

/**
 * The map (group and number) a region-map section stands for.
 */
public class MapLocation {
    public final int group;
    public final int number;

    public MapLocation(int group, int number) {
        this.group = group;
        this.number = number;
    }
}
