package app.cache.bitmap;

/**
 * One entry of the sMapHealLocations table: for a region-map section, the map the player lands on
 * after flying there (group and number) and the 1-based heal-location index (0 = none). In ROM the
 * entry is 3 bytes (group, number, index), the table ends with a group byte of 0x7F.
 * <p>
 * The editors read the three values under several names: mapGroup/x, mapNum/mapNumber/y and
 * healIndex/index/sectionIndex/mapX/z. They are final, so the names never disagree.
 */
public class Triple {
    public final int mapGroup;
    public final int mapNum;
    public final int healIndex;

    public final int x;
    public final int y;
    public final int z;
    public final int mapNumber;
    public final int index;
    public final int sectionIndex;
    public final int mapX;

    public Triple(int mapGroup, int mapNum, int healIndex) {
        this.mapGroup = mapGroup;
        this.mapNum = mapNum;
        this.healIndex = healIndex;
        this.x = mapGroup;
        this.y = mapNum;
        this.z = healIndex;
        this.mapNumber = mapNum;
        this.index = healIndex;
        this.sectionIndex = healIndex;
        this.mapX = healIndex;
    }
}
