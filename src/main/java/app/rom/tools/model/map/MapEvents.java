package app.rom.tools.model.map;

import java.util.ArrayList;
import java.util.List;

import app.cache.bitmap.TileSet;
import app.cache.entries.types.WarpEvent;
import app.gba.editor.core.rom.RomAccessor;
import app.rom.tools.model.map.event.FlyPoint;
import app.rom.tools.model.map.event.PersonEvent;
import app.rom.tools.model.map.event.SignEvent;
import app.rom.tools.model.map.event.TriggerEvent;

/**
 * A map's 20-byte events table: four count bytes (persons, warps, triggers, signs) and four
 * pointers at +4, +8, +12 and +16. The lists hold the edited events; the original counts and
 * offsets are what the ROM held when the table was read, so a save can tell growth from shrink.
 */
public class MapEvents {
    public int offset;
    public int originalPersonCount, originalWarpCount, originalTriggerCount, originalSignCount;
    public int personsOffset, warpsOffset, triggersOffset, signsOffset;
    public final List<PersonEvent> persons = new ArrayList<>();
    public final List<WarpEvent> warps = new ArrayList<>();
    public final List<TriggerEvent> triggers = new ArrayList<>();
    public final List<SignEvent> signs = new ArrayList<>();
    public final List<FlyPoint> flyPoints = new ArrayList<>();
    public int originalFlyPointCount;
    /** These lists as the map-event panels reach them (MapHeader.getTiles); made on first use. */
    public TileSet journal;

    /**
     * An offset of 0 or below is a map without events table: every list starts empty.
     */
    public MapEvents(RomAccessor rom, int offset) {
        this.offset = offset;
        if (offset <= 0) {
            return;
        }
        originalPersonCount = rom.readUnsignedByte(offset);
        originalWarpCount = rom.readUnsignedByte(offset + 1);
        originalTriggerCount = rom.readUnsignedByte(offset + 2);
        originalSignCount = rom.readUnsignedByte(offset + 3);
        personsOffset = rom.readIntPointer(offset + 4);
        warpsOffset = rom.readIntPointer(offset + 8);
        triggersOffset = rom.readIntPointer(offset + 12);
        signsOffset = rom.readIntPointer(offset + 16);
        if (personsOffset > 0) {
            for (int i = 0; i < originalPersonCount; i++) {
                persons.add(new PersonEvent(rom, personsOffset + i * 24));
            }
        }
        if (warpsOffset > 0) {
            for (int i = 0; i < originalWarpCount; i++) {
                warps.add(new WarpEvent(rom, warpsOffset + i * 8));
            }
        }
        if (triggersOffset > 0) {
            for (int i = 0; i < originalTriggerCount; i++) {
                triggers.add(new TriggerEvent(rom, triggersOffset + i * 16));
            }
        }
        if (signsOffset > 0) {
            boolean fireRed = rom.getGameVersion().isFireRedProject();
            for (int i = 0; i < originalSignCount; i++) {
                signs.add(new SignEvent(rom, signsOffset + i * 12, fireRed));
            }
        }
    }

    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }

    public int getPersonCount() { return persons.size(); }
    public int getWarpCount() { return warps.size(); }
    public int getTriggerCount() { return triggers.size(); }
    public int getSignCount() { return signs.size(); }
    public int getFlyPointCount() { return flyPoints.size(); }

    public int getOriginalPersonCount() { return originalPersonCount; }
    public int getOriginalWarpCount() { return originalWarpCount; }
    public int getOriginalTriggerCount() { return originalTriggerCount; }
    public int getOriginalSignCount() { return originalSignCount; }
    public int getOriginalFlyPointCount() { return originalFlyPointCount; }

    public int getPersonsOffset() { return personsOffset; }
    public int getWarpsOffset() { return warpsOffset; }
    public int getTriggersOffset() { return triggersOffset; }
    public int getSignsOffset() { return signsOffset; }

    public List<PersonEvent> getPersons() { return persons; }
    public List<WarpEvent> getWarps() { return warps; }
    public List<TriggerEvent> getTriggers() { return triggers; }
    public List<SignEvent> getSigns() { return signs; }
    public List<FlyPoint> getFlyPoints() { return flyPoints; }

    /**
     * Sets the fly points read from the fly table for this map; they count as the original ones.
     */
    public void setFlyPoints(List<FlyPoint> points) {
        flyPoints.clear();
        flyPoints.addAll(points);
        originalFlyPointCount = points.size();
    }
}
