package app.rom.tools.model.map.wild;

/**
 * A 4-byte wild encounter slot: min level, max level, species.
 */
public class WildSlot {
    public int minLevel;
    public int maxLevel;
    public int species;

    public WildSlot(int minLevel, int maxLevel, int species) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.species = species;
    }
}
