package app.worldmap.editor;

import android.graphics.Point;
import android.util.Size;

import app.cache.bitmap.Rect2;
import app.cache.bitmap.Triple;
import app.cache.codec.image.TileGroup;
import app.core.editor.data.map.point.MapPoint;
import app.rom.tools.model.map.event.FlyPoint;
import app.tools.core.model.map.MapLocation;

import java.util.LinkedHashMap;

/**
 * The state of one region-map section while it is edited.
 * MapEditDialog keeps one per panel and changes its fields in place (modified/dirty mark unsaved
 * edits). FlyPointEditor treats it as a value: withValue/withFlag give a changed copy, and slots
 * hold the 1-based fly point indices of the section.
 */
public class SectionRecord {

    // FlyPointEditor: tile position, value/flag set from the editors, 1-based fly point slots.
    public int x;
    public int y;
    public int value;
    public int flag;
    public int[] slots = new int[0];

    // MapEditDialog: the selected section and its points.
    public int selectedIndex = -1;
    public boolean modified;
    public boolean dirty;
    public LinkedHashMap<Integer, MapPoint> points = new LinkedHashMap<>();
    public MapLocation location;
    public MapPoint point;

    // MapEditDialog: the section shown next and the spinner positions waiting for confirmation.
    public Triple nextPreview;
    public FlyPoint nextSection;
    public int sectionIndex;
    public int xIndex;
    public int yIndex;
    public boolean needsConfirm;

    // MapEditDialog: section fixes (keys are positions in the export list) and the picked area.
    public LinkedHashMap<Integer, Rect2> entries = new LinkedHashMap<>();
    public LinkedHashMap<Integer, Rect2> exportMap;
    public Triple lastTile;
    public TileGroup.Grid.Rect2 bounds;

    // MapEditDialog: what the selected layer row showed when it was bound.
    public boolean hasMap;
    public int spinnerPosition;
    public int regionIndex;
    public int dungeonIndex;
    public Triple groupEntry;
    public FlyPoint selectedGroup;
    public Size sectionSize;
    public Point sectionPoint;

    /**
     * Copies the given record; null gives an empty one.
     */
    public SectionRecord(SectionRecord from) {
        if (from == null) {
            return;
        }
        x = from.x;
        y = from.y;
        value = from.value;
        flag = from.flag;
        slots = from.slots.clone();
        selectedIndex = from.selectedIndex;
        modified = from.modified;
        dirty = from.dirty;
        points = new LinkedHashMap<>(from.points);
        location = from.location;
        point = from.point;
        nextPreview = from.nextPreview;
        nextSection = from.nextSection;
        sectionIndex = from.sectionIndex;
        xIndex = from.xIndex;
        yIndex = from.yIndex;
        needsConfirm = from.needsConfirm;
        entries = new LinkedHashMap<>(from.entries);
        exportMap = from.exportMap;
        lastTile = from.lastTile;
        bounds = from.bounds;
        hasMap = from.hasMap;
        spinnerPosition = from.spinnerPosition;
        regionIndex = from.regionIndex;
        dungeonIndex = from.dungeonIndex;
        groupEntry = from.groupEntry;
        selectedGroup = from.selectedGroup;
        sectionSize = from.sectionSize;
        sectionPoint = from.sectionPoint;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** A copy of record (or a new one when it is null) with its value set. */
    public static SectionRecord withValue(SectionRecord record, int value) {
        SectionRecord copy = new SectionRecord(record);
        copy.value = value;
        return copy;
    }

    /** A copy of record (or a new one when it is null) with its flag set. */
    public static SectionRecord withFlag(SectionRecord record, int flag) {
        SectionRecord copy = new SectionRecord(record);
        copy.flag = flag;
        return copy;
    }
}
