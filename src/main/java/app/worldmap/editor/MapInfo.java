package app.worldmap.editor;

import app.cache.bitmap.Quint;
import app.cache.bitmap.Triple;
import app.core.editor.data.map.point.MapPoint;
import app.rom.tools.model.map.event.FlyPoint;
import app.romhack.core.buffer.model.HealLocations;

/**
 * What FlyPointEditor shows for the selected region-map section, with the edits not yet saved.
 * editing marks unsaved edits (needsRefresh those of the region map points); new MapInfo(old)
 * copies old (null gives an empty one).
 */
public class MapInfo {

    /** Where the section's name is stored: id is the offset of its text. */
    public static class Header {
        public int id;

        public Header(int id) {
            this.id = id;
        }
    }

    // The section (region id) and its spinner position.
    public int index = -1;
    public Header header = new Header(0);

    // Heal location (map the player lands on) and the fly points of the section.
    public Triple group;
    public SectionRecord section;
    public SectionRecord layer;
    public int layerMask;
    public int bitMask;
    public FlyPoint firstSection;
    public FlyPoint secondSection;
    public int sectionCount = 1;
    public Quint customQuantity;
    public int selectedSlot;
    public HealLocations.Location activity;
    public HealLocations.Location colorSpinner;

    // Fly icon type (spinner position) and the bytes the icon table grows by.
    public int flyIconIndex;
    public int flyIconOffset;

    // Region map points of the section.
    public Triple triple;
    public MapPoint type1Point;
    public MapPoint type2Point;

    public boolean editing;
    public boolean needsRefresh;

    public MapInfo(MapInfo from) {
        if (from == null) {
            return;
        }
        index = from.index;
        header = new Header(from.header.id);
        group = from.group;
        section = from.section;
        layer = from.layer;
        layerMask = from.layerMask;
        bitMask = from.bitMask;
        firstSection = from.firstSection;
        secondSection = from.secondSection;
        sectionCount = from.sectionCount;
        customQuantity = from.customQuantity;
        selectedSlot = from.selectedSlot;
        activity = from.activity;
        colorSpinner = from.colorSpinner;
        flyIconIndex = from.flyIconIndex;
        flyIconOffset = from.flyIconOffset;
        triple = from.triple;
        type1Point = from.type1Point;
        type2Point = from.type2Point;
        editing = from.editing;
        needsRefresh = from.needsRefresh;
    }
}
