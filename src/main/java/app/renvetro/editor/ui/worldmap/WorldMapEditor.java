/*
 * Edits a ROM's world map data: the names of map ids from 88 up, the section grids of four maps,
 * each section's corner and size, its heal-location entry, the fly point table, the position fixes
 * and two fly flag tables. loadWorldMap reads them into lists and grids indexed by id - 88.
 * selectIds and bindSectionState show the ids under the map cursor and keep a SectionState for
 * them. A user edit sets its dirty mark, and a new pick while it is set waits in pendingIndexA/B
 * behind a save prompt. applyChanges names the free space a save needs, and saveWorldMap writes
 * from the address found and logs the changes.
 */
package app.renvetro.editor.ui.worldmap;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.renvetro.editor.adapter.FlyPointAdapter;
import app.renvetro.editor.adapter.HealAdapter;
import app.renvetro.editor.adapter.LayerAdapter;
import app.renvetro.editor.adapter.NameAdapter;
import app.renvetro.editor.adapter.RegionAdapter;
import app.renvetro.editor.adapter.SectionAdapter;
import app.data.numeric.IntValue;
import app.data.numeric.NumericValue;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.cache.bitmap.Rect2;
import app.cache.bitmap.Triple;
import app.db.callback.BeginFinishAction;
import app.editor.core.util.BitPlane;
import app.util.FolderPickerActivity;
import app.util.NumberUtils;
import app.cache.io.CoverSection;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.worldmap.editor.BaseMapActivity;
import app.worldmap.editor.MapEditDialog;
import android.os.Bundle;
import android.util.Pair;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import androidx.annotation.Nullable;
import app.cache.codec.image.TileGroup.TileEntry;
import app.cache.io.ByteUtils;
import app.db.callback.Processor;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder.Instruction;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.MessageDialog2;
import app.util.BitmapUtils;
import app.worldmap.editor.Game;
import com.bralerex.tools.R;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.Arrays;

/**
 * 大地图编辑器页面。
 */
public class WorldMapEditor extends BaseMapActivity {
    /**
     * Picks the map name id of the section; position 0 is the "无" item, position n the id 87 + n,
     * as positionOf computes.
     */
    public PokeTextSpinner mapSpinner;
    /**
     * Draws the map bitmap, keeps the cursor cell (getMapSectionPoint) and reports taps; the save
     * writes only the cell under its cursor.
     */
    public WorldMapImageView mapImage;
    /**
     * One item per spinner position, filled by loadWorldMap and shared by both name spinners; each
     * item's index is its map id, and the "无" item's index is mapsecNone.
     */
    public List<RichTextItem> nameItems;
    public NumberEditText flyIndexField;
    public View saveButton;
    public View startIndexEdit;
    /**
     * The sMapHealLocations entries (group, number, heal index) indexed by id - 88; a heal index n
     * above 0 points at flyPoints entry n - 1, and 0 points at none.
     */
    public List<Triple> healList;
    public View endIndexEdit;
    public View saveHolder;
    public View previewView;
    public LayerAdapter layerAdapter;
    public FlyPointAdapter flyPointAdapter;
    public NumberControlView dungeonNumber;
    public TextView coordinateLabel;
    public NumberControlView numberControl;
    public TextView layerLabel;
    public HealAdapter healAdapter;
    public NameAdapter nameAdapter;
    public LinearLayout listContainer;
    /**
     * Picks the dungeon map name id, with the same positions as mapSpinner.
     */
    public PokeTextSpinner destSpinner;
    public RegionAdapter regionAdapter;
    public SectionAdapter sectionAdapter;
    /**
     * A drawn bitmap per map; showSection shows it when present and getPreview exports it, falling
     * back to an empty picture.
     */
    public Bitmap[] regionPatchesA_list = new Bitmap[4];
    public Bitmap[] regionPatchesB_list = new Bitmap[4];
    /**
     * Start of each map's section grid in the ROM, in section spinner order; the dungeon plane
     * follows COLS * ROWS bytes later.
     */
    public int[] groupOffsets = new int[4];
    /**
     * Plane 0 of each map as [row][column] map ids, in groupOffsets order; the save updates a cell
     * here as it writes it, so the view and later compares stay in step.
     */
    public List<int[][]> layerGrids = new ArrayList<>();
    /**
     * Plane 1 of each map, the dungeon map ids, laid out like layerGrids.
     */
    public List<int[][]> secondLayerGrids = new ArrayList<>();
    public int saveCount = 0;
    /**
     * The map names' fly flag table, one short per id from 88; empty when the reading code at
     * GetMapsecType is not found, which sends flyFlagOf and the save to mapLocationIndex instead.
     */
    public List<Integer> sectionIds = new ArrayList<>();
    /**
     * Flags found by running GetMapsecType for an id, each with the offset of the literal it came
     * from; filled lazily by flyFlagOf and cleared once the save builds a table.
     */
    public Map<Integer, IntValue> mapLocationIndex = new HashMap<>();
    /**
     * The dungeon map names' fly flag table, like sectionIds, read through the pointer kept in
     * GetDungeonMapsecType's reading code.
     */
    public List<Integer> dungeonIds = new ArrayList<>();
    /**
     * Each section's width and height by id - 88; the save replaces an entry when it writes a new
     * size.
     */
    public List<Size> sectionSizes = new ArrayList<>();
    /**
     * Each section's top-left corner by id - 88, kept in step with the ROM like sectionSizes.
     */
    public List<Point> sectionCorners = new ArrayList<>();
    /**
     * The section shown and edited; bindSectionState replaces it with a fresh state, and the save
     * compares against the values it was loaded with to tell which tables changed.
     */
    public SectionState selectedSection = new SectionState(null);
    public Point selectedPoint = null;
    public int selectedRow = -1;
    public int selectedColumn = -1;
    public int pendingSection = -1;
    public int hubSectionId = 0;
    public RichTextItem pendingItem = null;
    public int flyWarpIndex = -1;
    /**
     * Patch images built on first use by overridesPatch, flyFlagsPatch and dungeonFlagsPatch and
     * reused by later saves.
     */
    public BitPlane overridesPatch = null;
    public BitPlane flyFlagsPatch = null;
    public BitPlane dungeonFlagsPatch = null;

    /**
     * Writes the shown section's edits into the ROM from offset, the start of the free space found
     * for the buffers named in romReader. Blocks that need free space are laid one after another:
     * offset2 counts the bytes already used, in the order map name, dungeon map name, position
     * fixes, fly point table and last the whole sMapHealLocations table. begin does the writing
     * and logging; finish then shows the toast and any ids picked while the edits were unsaved.
     */
    public final void saveWorldMap(int offset, LayerMap romReader) {
        // Name items given a new place in this save; begin fills it and finish hands it to
        // FolderPickerActivity.show when it is not empty.
        List<RichTextItem> changed = new ArrayList<>();
        onConfigChange(new BeginFinishAction() {
            @Override
            public void begin() {
                getEditorPanel(WorldMapEditor.this).refresh();
                StringBuilder sb = new StringBuilder();
                RomMapping m = getRobotHelper(WorldMapEditor.this).getRomContext().getMapping();
                // Spinner positions are read once, so every step of this save works from the same
                // choice.
                int pos1 = getMapSpinner(WorldMapEditor.this).getSelectedItemPosition();
                int pos2 = getDestSpinner(WorldMapEditor.this).getSelectedItemPosition();
                // Spinner position 0 is the no-section entry and maps to mapsecNone.
                int mapId1 = pos1 == 0 ? ActionListAdapter.mapsecNone
                        : getMapAdapter(WorldMapEditor.this).mapSectionId;
                int mapId2 = pos2 == 0 ? ActionListAdapter.mapsecNone
                        : getMapAdapter(WorldMapEditor.this).dungeonSectionId;
                // Index into the per-section tables: for a chosen map it is mapId1 - 88, so id 90
                // gives entry 2 and the corner at sMapSectionTopLeftCorners + 8; with no map
                // chosen the id is used as it is.
                int sectionIndex = mapId1 - (pos1 == 0 ? 0 : 88);
                RichTextItem nameItem1 = (RichTextItem) getMapSpinner(WorldMapEditor.this).getSelectedItem();
                final RichTextItem nameItem2 = (RichTextItem) getDestSpinner(WorldMapEditor.this).getSelectedItem();
                // Bytes of the free space already taken; each buffer written into the free space
                // adds its length here so the next block starts right after it.
                int offset2 = 0;
                // Present only when applyChanges found that the chosen name had no place yet.
                ByteChunk nameBuffer1 = romReader.getBuffer("mapName1Buffer");
                if (nameBuffer1 != null) {
                    // getOffset places the name with offset + offset2 as the free space and
                    // returns the bytes it used, which moves offset2 on.
                    int offsetAdd = nameBuffer1.getOffset(getMapNameRom(WorldMapEditor.this), offset + offset2, true);
                    offset2 += offsetAdd;
                    // The item keeps its new place, so on a later save its position is above 0 and
                    // applyChanges asks for no buffer for it.
                    nameItem1.withPosition(nameBuffer1.getWritePos());
                    sb.append("修改地图名称：[");
                    sb.append(NumberUtils.toHex(mapId1, 2));
                    sb.append("] 【");
                    // The log line shows the old name, decoded from the buffer's terminated bytes,
                    // then the new one.
                    sb.append(getNameHolder(WorldMapEditor.this).getLabel(nameBuffer1.getTerminatedBytes()));
                    sb.append("】->【");
                    sb.append(nameItem1.getName());
                    sb.append("】");
                    changed.add(nameItem1);
                }
                // Absent when both spinners use one name pointer, as applyChanges then asks only
                // for the first buffer, or when this name already has a place.
                ByteChunk nameBuffer2 = romReader.getBuffer("mapName2Buffer");
                if (nameBuffer2 != null) {
                    int offsetAdd = nameBuffer2.getOffset(getDungeonNameRom(WorldMapEditor.this), offset + offset2, true);
                    offset2 += offsetAdd;
                    nameItem2.withPosition(nameBuffer2.getWritePos());
                    sb.append("修改地图名称：[");
                    sb.append(NumberUtils.toHex(mapId2, 2));
                    sb.append("] 【");
                    sb.append(getSecondNameHolder(WorldMapEditor.this).getLabel(nameBuffer2.getTerminatedBytes()));
                    sb.append("】->【");
                    sb.append(nameItem2.getName());
                    sb.append("】");
                    changed.add(nameItem2);
                } else if (nameItem2.getOffset() >= 0 && nameItem2.getPosition() <= 0) {
                    // With a shared pointer the dungeon item takes the place just given to the
                    // first name, provided it has an offset and no position yet.
                    if (nameBuffer1 != null) {
                        nameItem2.withPosition(nameBuffer1.getWritePos());
                    }
                }
                // The corner is written only when it differs from the one bindSectionState loaded.
                Point newPoint = new Point(getXControl(WorldMapEditor.this).getValue(),
                        getYControl(WorldMapEditor.this).getValue());
                if (!getMapAdapter(WorldMapEditor.this).mapImage.equals(newPoint)) {
                    // The list is updated too, so showing this section again loads the new corner.
                    getSectionCorners(WorldMapEditor.this).set(sectionIndex, newPoint);
                    // Four bytes per section, x then y as shorts: entry 2 puts x at table + 8 and
                    // y at table + 10.
                    int addr = m.sMapSectionTopLeftCorners() + sectionIndex * 4;
                    getCornerXWriter(WorldMapEditor.this).writeShort(addr, newPoint.x);
                    getCornerYWriter(WorldMapEditor.this).writeShort(addr + 2, newPoint.y);
                    sb.append("\n修改大地图定位坐标：(");
                    sb.append(newPoint.x);
                    sb.append(",");
                    sb.append(newPoint.y);
                    sb.append(")");
                }
                final Size newSize = new Size(getWidthControl(WorldMapEditor.this).getValue(),
                        getHeightControl(WorldMapEditor.this).getValue());
                // Same compare-then-write step for the size, with width then height as shorts.
                if (!getMapAdapter(WorldMapEditor.this).sizeValue.equals(newSize)) {
                    getSectionSizes(WorldMapEditor.this).set(sectionIndex, newSize);
                    int addr = m.sMapSectionDimensions() + sectionIndex * 4;
                    getWidthWriter(WorldMapEditor.this).writeShort(addr, newSize.getWidth());
                    getHeightWriter(WorldMapEditor.this).writeShort(addr + 2, newSize.getHeight());
                    sb.append("\n修改大地图区域大小：(");
                    sb.append(newSize.getWidth());
                    sb.append("x");
                    sb.append(newSize.getHeight());
                    sb.append(")");
                }
                // Present whenever the fixes changed; whether the reading code exists and how long
                // the buffer is pick one of three ways to place the table.
                ByteChunk overridesBuffer = romReader.getBuffer("sPlayerPositionRegionMapOverridesBuffer");
                if (overridesBuffer != null) {
                    int adj;
                    // Pointer 0 means loadWorldMap did not find the reading code, so that code is
                    // written first, with its table right after it.
                    if (getOverridesPointer(WorldMapEditor.this) == 0) {
                        // 未安装补丁时，先写入读取修正点表的代码
                        int baseOffset = m.GetPlayerPositionOnRegionMap_HandleOverrides();
                        // 0xc0 is 192: the table starts there, and the patch's pointer slot at +
                        // 188 sits the 4 bytes before it.
                        adj = baseOffset + 0xc0;
                        final BitPlane reader = getOverridesPatch(WorldMapEditor.this);
                        // Fills the patch's named pointer slot with the table address before the
                        // patch bytes are copied into the ROM.
                        reader.writeBytes("sPlayerPositionRegionMapOverrides", adj);
                        int r0 = adj - 4;
                        // adj - 4 is the pointer slot the written patch now has, so the rest of
                        // this save and later saves use it.
                        setCursorIndex(WorldMapEditor.this, r0);
                        // Clears 864 bytes at the table start with 119 (0x77), one of the two
                        // bytes applyChanges counts as free when the list later grows.
                        getOverridesFillWriter(WorldMapEditor.this).fillRange(adj, 864, 119);
                        getPatchWriter(WorldMapEditor.this).writeBytes(baseOffset, reader.getBytes());
                    } else if (overridesBuffer.getLength() > 0) {
                        adj = offset + offset2;
                        offset2 += overridesBuffer.getLength();
                    } else {
                        // Otherwise the list is rewritten where the pointer already points.
                        adj = getPointerReader(WorldMapEditor.this)
                                .readPointer(getOverridesPointer(WorldMapEditor.this));
                    }
                    // Entries are 4 bytes each and followed by a terminator whose first byte is
                    // mapsecNone. With 3 points they sit at adj, adj + 4 and adj + 8, and the
                    // terminator at adj + 12.
                    for (int i = 0; i < getOverridePoints(WorldMapEditor.this).size(); i++) {
                        // Each fix writes its 4 bytes into its slot.
                        getOverridePoints(WorldMapEditor.this).get(i)
                                .setBytes(getSelectedSectionValue(WorldMapEditor.this), adj + i * 4);
                    }
                    getTerminatorWriter(WorldMapEditor.this).writeBytes(
                            adj + getOverridePoints(WorldMapEditor.this).size() * 4,
                            new byte[]{(byte) ActionListAdapter.mapsecNone, 0, 0, 0});
                    // The pointer is rewritten in every case, so a moved table is found at its new
                    // place.
                    getAddressWriter(WorldMapEditor.this).writePointer(getOverridesPointer(WorldMapEditor.this), adj);
                    // Bytes the shrunken list no longer uses: going from 5 fixes to 3 gives 8,
                    // cleared from adj + 16, just past the new terminator.
                    int freedLength = (getOriginalOverridePoints(WorldMapEditor.this).size()
                            - getOverridePoints(WorldMapEditor.this).size()) * 4;
                    if (freedLength > 0) {
                        getOverridesClearWriter(WorldMapEditor.this).fillRange(
                                adj + (getOverridePoints(WorldMapEditor.this).size() + 1) * 4, freedLength, 119);
                    }
                    sb.append("\n修改大地图定位坐标修正点");
                }
                // The section spinner picks which of the four maps, and so which grids and grid
                // start, the cursor cell belongs to.
                int mapIndex = getSectionSpinner(WorldMapEditor.this).getSelectedItemPosition();
                int[][] baseIds = getPrimaryLayers(WorldMapEditor.this).get(mapIndex);
                int[][] baseIds2 = getSecondaryLayers(WorldMapEditor.this).get(mapIndex);
                int layerOffset = getLayerOffsets(WorldMapEditor.this)[mapIndex];
                // Only the cursor cell is written: the loops below stop at the first cell equal to
                // it, once per plane.
                final Point point1 = getWorldMapView(WorldMapEditor.this).getMapSectionPoint();
                for (int plane = 0; plane < 2; plane++) {
                    // Plane 1 starts COLS * ROWS bytes after plane 0, as loadWorldMap reads it; a
                    // cell's byte is baseIndex + y * COLS + x.
                    final int baseIndex = WorldMapImageView.COLS * WorldMapImageView.ROWS * plane + layerOffset;
                    boolean found = false;
                    for (int y = 0; y < WorldMapImageView.ROWS && !found; y++) {
                        for (int x = 0; x < WorldMapImageView.COLS && !found; x++) {
                            if (point1.equals(x, y)) {
                                int cellIndex = y * WorldMapImageView.COLS + x;
                                int cellOffset = baseIndex + cellIndex;
                                if (plane == 0) {
                                    // The byte is written and logged only when the id changed, and
                                    // the grid is updated with it.
                                    if (baseIds[y][x] != mapId1) {
                                        baseIds[y][x] = mapId1;
                                        getPrimaryLayerWriter(WorldMapEditor.this).writeByte(cellOffset, mapId1);
                                        sb.append("\n设置大地图坐标点(");
                                        sb.append(x);
                                        sb.append(",");
                                        sb.append(y);
                                        sb.append(")为【");
                                        sb.append(nameItem1.toString());
                                        sb.append("】");
                                    }
                                } else {
                                    if (baseIds2[y][x] != mapId2) {
                                        baseIds2[y][x] = mapId2;
                                        getSecondaryLayerWriter(WorldMapEditor.this).writeByte(cellOffset, mapId2);
                                        sb.append("\n设置大地图坐标点2(");
                                        sb.append(x);
                                        sb.append(",");
                                        sb.append(y);
                                        sb.append(")为【");
                                        sb.append(nameItem2.toString());
                                        sb.append("】");
                                    }
                                }
                                found = true;
                            }
                        }
                    }
                }
                // With both spinners on "无" the save ends after the steps above, and no fly point,
                // flag or heal-location table is touched.
                if (pos1 == 0 && pos2 == 0) {
                    // offsetInfo is reset and the log entry written here, as at the normal end.
                    getChangeTracker(WorldMapEditor.this).reset();
                    getEditLog(WorldMapEditor.this).logEntry(CoverSection.WORLD_MAP, "大地图编辑器", sb.toString().trim());
                    return;
                }
                // Index of the section's fly point in flyPoints; -1 when it has none or the point
                // is not in the list yet.
                int newIndex1 = -1;
                if (getMapAdapter(WorldMapEditor.this).pendingImportType != null) {
                    newIndex1 = getFlyPoints(WorldMapEditor.this)
                            .indexOf(getMapAdapter(WorldMapEditor.this).pendingImportType);
                }
                StringBuilder flyLog = new StringBuilder();
                int healTable = getRomHelper(WorldMapEditor.this).getRomContext().getHealLocationTable();
                // Present only when the section's fly point is not in flyPoints.
                ByteChunk healBuffer = romReader.getBuffer("healLocationBuffer");
                int newHealTable;
                if (healBuffer != null) {
                    int healLength = healBuffer.getLength();
                    int flyPointAddr;
                    // Length 0 means applyChanges found the 8-byte slot after the table free, so
                    // the new point goes there: with 20 points, at healTable + 160.
                    if (healLength == 0) {
                        flyPointAddr = getFlyPoints(WorldMapEditor.this).size() * 8 + healTable;
                        newHealTable = 0;
                    } else {
                        // 把飞行点表搬到新空间，并改写所有引用它的指针
                        newHealTable = offset + offset2;
                        // The table moves into the free space: it is copied, the rest of the chunk
                        // is filled with 127 from the end of the copy, the old table is freed, and
                        // the three code pointers to it are rewritten.
                        int healTableSize = getFlyPoints(WorldMapEditor.this).size() * 8;
                        getHealCopyWriter(WorldMapEditor.this).copy(healTable, newHealTable, healTableSize);
                        RomAccessor fillBuffer = getHealFillBuffer(WorldMapEditor.this);
                        flyPointAddr = newHealTable + healTableSize;
                        fillBuffer.fill(flyPointAddr, newHealTable + healLength, 127);
                        getHealFreeWriter(WorldMapEditor.this).freeSpace(healTable, healTableSize);
                        getHealIndexPointerWriter(WorldMapEditor.this)
                                .writePointer(m.GetHealLocationIndexByMap() + 36, newHealTable);
                        RomAccessor healByMapBuffer = getHealByMapPointerBuffer(WorldMapEditor.this);
                        int healPtr = m.GetHealLocationByMap() + 28;
                        // The two pointers below get the address one 8-byte entry before the
                        // table, while the one at GetHealLocationIndexByMap + 36 gets the table
                        // itself; the heal indices this save writes are 1-based (newIndex1 + 1).
                        int healBase = newHealTable - 8;
                        healByMapBuffer.writePointer(healPtr, healBase);
                        getHealPointerWriter(WorldMapEditor.this).writePointer(m.GetHealLocation() + 20, healBase);
                    }
                    // A new point is appended after any move, so newIndex1 becomes the old count
                    // and the point is placed at flyPointAddr.
                    if (newIndex1 == -1 && getMapAdapter(WorldMapEditor.this).pendingImportType != null) {
                        newIndex1 = getFlyPoints(WorldMapEditor.this).size();
                        getFlyPoints(WorldMapEditor.this).add(getMapAdapter(WorldMapEditor.this).pendingImportType);
                        getMapAdapter(WorldMapEditor.this).pendingImportType
                                .setPosition(getFlyPointRom(WorldMapEditor.this), flyPointAddr);
                        flyLog.append("\n新增飞行点【");
                        flyLog.append(getFlyNameLabel(WorldMapEditor.this).getText());
                        flyLog.append(" {x=");
                        flyLog.append(getMapAdapter(WorldMapEditor.this).pendingImportType.getValue());
                        flyLog.append(",y=");
                        flyLog.append(getMapAdapter(WorldMapEditor.this).pendingImportType.getOffset());
                        flyLog.append("}】");
                    }
                    // Both bytes are written after the append: with 21 points the limit byte gets
                    // 20 and the count byte 21.
                    getHealIndexLimitWriter(WorldMapEditor.this).writeByte(m.GetHealLocationIndexByMap() + 44,
                            getFlyPoints(WorldMapEditor.this).size() - 1);
                    getHealCountWriter(WorldMapEditor.this).writeByte(m.GetHealLocation() + 6,
                            getFlyPoints(WorldMapEditor.this).size());
                    // The whole chunk is taken from the free space, not only the copied table.
                    offset2 += healLength;
                } else {
                    newHealTable = 0;
                }
                // When the table did not move, the section's fly point is written at its slot in
                // the original table, so index 3 goes to healTable + 24. A point just appended
                // into the free slot has that same address.
                if (newIndex1 != -1 && newHealTable == 0) {
                    getMapAdapter(WorldMapEditor.this).pendingImportType
                            .setPosition(getFlyPointSaveRom(WorldMapEditor.this), healTable + newIndex1 * 8);
                    flyLog.append("\n保存飞行点【");
                    flyLog.append(getFlyNameLabel(WorldMapEditor.this).getText());
                    flyLog.append(" {x=");
                    flyLog.append(getMapAdapter(WorldMapEditor.this).pendingImportType.getValue());
                    flyLog.append(",y=");
                    flyLog.append(getMapAdapter(WorldMapEditor.this).pendingImportType.getOffset());
                    flyLog.append("}】");
                }
                int flagId = getFlagControl(WorldMapEditor.this).getIntValue();
                int mapsecTypeAddr = m.GetMapsecType();
                // 当前 flag 无处可写时需要重建飞行点 flag 表
                boolean relocateFlags;
                // A table is built only for a real flag (not 0 or 65535) when none exists and the
                // flag can't be written in place: no value was found for the id, or the value
                // differs and its literal's offset is unknown (0).
                if (flagId != 0 && flagId != 65535 && getFlyFlags(WorldMapEditor.this).isEmpty()) {
                    // Read straight from the map, so an id that flyFlagOf never looked up counts
                    // as not found.
                    NumericValue flagValue = getFlagValues(WorldMapEditor.this).get(mapId1);
                    relocateFlags = (!NumberUtils.isEqual(flagValue, flagId) && flagValue != null
                            && flagValue.getOffset() == 0 ? null : flagValue) == null;
                } else {
                    relocateFlags = false;
                }
                // The dungeon map flag follows the same rule with its own table, values and
                // routine.
                int dungeonFlagId = getDungeonFlagControl(WorldMapEditor.this).getIntValue();
                int dungeonTypeAddr = m.GetDungeonMapsecType();
                boolean relocateDungeonFlags;
                if (dungeonFlagId != 0 && dungeonFlagId != 65535
                        && getDungeonFlyFlags(WorldMapEditor.this).isEmpty()) {
                    NumericValue flagValue = getDungeonFlagValues(WorldMapEditor.this).get(mapId2);
                    relocateDungeonFlags = (!NumberUtils.isEqual(flagValue, dungeonFlagId) && flagValue != null
                            && flagValue.getOffset() == 0 ? null : flagValue) == null;
                } else {
                    relocateDungeonFlags = false;
                }
                // The two decisions are joined: when either table must be built, both are rebuilt
                // below; otherwise each flag is written in place.
                if (!relocateFlags && !relocateDungeonFlags) {
                    boolean flagWritten;
                    // With a table the flag goes into the id's short; a negative id or one past
                    // the table writes nothing.
                    if (!getFlyFlags(WorldMapEditor.this).isEmpty()) {
                        if (mapId1 < 0) {
                            flagWritten = false;
                        } else {
                            int flagIndex = mapId1 - 88;
                            if (flagIndex >= getFlyFlags(WorldMapEditor.this).size()) {
                                flagWritten = false;
                            } else {
                                getFlyFlags(WorldMapEditor.this).set(flagIndex, flagId);
                                RomAccessor tableReader = getFlagTableReader(WorldMapEditor.this);
                                // The fly flag table of the map names is read through the pointer 100 bytes
                                // past GetMapsecType, where its reading code keeps it.
                                mapsecTypeAddr += 100;
                                // The entry is sectionIndex * 2 past the pointer's target; for id
                                // 90 that is + 4.
                                int tableAddr = tableReader.readPointer(mapsecTypeAddr) + sectionIndex * 2;
                                getFlagTableWriter(WorldMapEditor.this).writeShort(tableAddr, flagId);
                                flagWritten = true;
                            }
                        }
                    } else if (getFlagValues(WorldMapEditor.this).get(mapId1) == null) {
                        flagWritten = false;
                    } else {
                        IntValue flagEntry = getFlagValues(WorldMapEditor.this).get(mapId1);
                        if (flagEntry.getOffset() == 0) {
                            flagWritten = false;
                        } else {
                            // The cached value follows the ROM, so the next flyFlagOf call returns
                            // the new flag.
                            flagEntry.set(flagId);
                            getFlagValueWriter(WorldMapEditor.this).writeShort(flagEntry.getOffset(), flagId);
                            flagWritten = true;
                        }
                    }
                    if (flagWritten) {
                        sb.append("\n设置飞行点/定位 flag为 0x");
                        sb.append(NumberUtils.toHex(flagId, 4));
                    }
                } else {
                    // Rebuild: the patch code goes at GetMapsecType and the table 120 bytes after
                    // it, with one short per section from 88 up to mapsecNone - 1. Because
                    // flyFlags ends up non-empty, later saves take the in-place table branch
                    // above.
                    int flagAddr = mapsecTypeAddr + 120;
                    // The patch's slots get the table address at + 100 and FlagGet with bit 0 set
                    // at + 104, then the whole patch goes over GetMapsecType.
                    BitPlane flagPatch = getFlagPatch(WorldMapEditor.this);
                    flagPatch.writeBytes("sFlyPosFlags", flagAddr);
                    flagPatch.writeBytes("FlagGet", m.FlagGet() | 1);
                    getFlagPatchWriter(WorldMapEditor.this).writeBytes(mapsecTypeAddr, flagPatch.getBytes());
                    // With the list empty, flyFlagOf reads each other id through mapLocationIndex
                    // or the routine rather than the old table while the new one is written.
                    setFlyFlags(WorldMapEditor.this, new ArrayList<>());
                    List<Integer> newFlags = new ArrayList<>();
                    NumberUtils.getHexLabel(mapId1);
                    NumberUtils.getHexLabel(flagId);
                    // One short per id: id 88 at mapsecTypeAddr + 120, id 90 at + 124, and so on
                    // up to mapsecNone - 1.
                    for (int sectionId = 88; sectionId < ActionListAdapter.mapsecNone; sectionId++) {
                        int flag;
                        if (sectionId == mapId1) {
                            flag = flagId;
                        } else {
                            flag = getFlyFlag(WorldMapEditor.this, sectionId);
                        }
                        // A flag of 0, which is what a failed lookup gives, is stored as 65535.
                        if (flag == 0) {
                            flag = 65535;
                        }
                        newFlags.add(flag);
                        NumberUtils.getHexLabel(sectionId);
                        NumberUtils.getHexLabel(flagAddr);
                        NumberUtils.getHexLabel(flag);
                        getFlyFlagWriter(WorldMapEditor.this).writeShort(flagAddr, flag);
                        flagAddr += 2;
                    }
                    // The filled list is the table that the next save writes in place.
                    getFlyFlags(WorldMapEditor.this).addAll(newFlags);
                    // Cached routine flags are dropped, as the table now answers every id.
                    getFlagValues(WorldMapEditor.this).clear();
                    sb.append("\n设置飞行点/定位 flag为 0x");
                    sb.append(NumberUtils.toHex(flagId, 4));
                }
                if (!relocateFlags && !relocateDungeonFlags) {
                    boolean flagWritten;
                    // Dungeon flags are written in place the same way, at flagIndex * 2 past the
                    // pointer kept 68 bytes into GetDungeonMapsecType.
                    if (!getDungeonFlyFlags(WorldMapEditor.this).isEmpty()) {
                        if (mapId2 < 0) {
                            flagWritten = false;
                        } else {
                            int flagIndex = mapId2 - 88;
                            if (flagIndex >= getDungeonFlyFlags(WorldMapEditor.this).size()) {
                                flagWritten = false;
                            } else {
                                getDungeonFlyFlags(WorldMapEditor.this).set(flagIndex, dungeonFlagId);
                                RomAccessor tableReader = getDungeonFlagTableReader(WorldMapEditor.this);
                                dungeonTypeAddr += 68;
                                int tableAddr = tableReader.readPointer(dungeonTypeAddr) + flagIndex * 2;
                                getDungeonFlagTableWriter(WorldMapEditor.this).writeShort(tableAddr, dungeonFlagId);
                                flagWritten = true;
                            }
                        }
                    } else if (getDungeonFlagValues(WorldMapEditor.this).get(mapId2) == null) {
                        flagWritten = false;
                    } else {
                        IntValue flagEntry = getDungeonFlagValues(WorldMapEditor.this).get(mapId2);
                        if (flagEntry.getOffset() == 0) {
                            flagWritten = false;
                        } else {
                            flagEntry.set(dungeonFlagId);
                            getDungeonFlagValueWriter(WorldMapEditor.this)
                                    .writeShort(flagEntry.getOffset(), dungeonFlagId);
                            flagWritten = true;
                        }
                    }
                    if (flagWritten) {
                        sb.append("\n地图名称2 flag为 0x");
                        sb.append(NumberUtils.toHex(dungeonFlagId, 4));
                    }
                } else {
                    // The dungeon table goes 80 bytes after GetDungeonMapsecType, with the patch
                    // slots at + 68 for the table and + 72 for FlagGet, as dungeonFlagsPatch
                    // defines.
                    int flagAddr = dungeonTypeAddr + 80;
                    BitPlane flagPatch = getDungeonFlagPatch(WorldMapEditor.this);
                    flagPatch.writeBytes("sFlyPosFlags", flagAddr);
                    flagPatch.writeBytes("FlagGet", m.FlagGet() | 1);
                    getDungeonFlagPatchWriter(WorldMapEditor.this).writeBytes(dungeonTypeAddr, flagPatch.getBytes());
                    // Emptied for the same reason as sectionIds above, then refilled with the new
                    // table.
                    setDungeonFlyFlags(WorldMapEditor.this, new ArrayList<>());
                    List<Integer> newFlags = new ArrayList<>();
                    for (int sectionId = 88; sectionId < ActionListAdapter.mapsecNone; sectionId++) {
                        int flag;
                        if (sectionId == mapId2) {
                            flag = dungeonFlagId;
                        } else {
                            flag = getDungeonFlyFlag(WorldMapEditor.this, sectionId);
                        }
                        if (flag == 0) {
                            flag = 65535;
                        }
                        newFlags.add(flag);
                        getDungeonFlyFlagWriter(WorldMapEditor.this).writeShort(flagAddr, flag);
                        flagAddr += 2;
                    }
                    getDungeonFlyFlags(WorldMapEditor.this).addAll(newFlags);
                    getDungeonFlagValues(WorldMapEditor.this).clear();
                    sb.append("\n地图名称2 flag为 0x");
                    sb.append(NumberUtils.toHex(dungeonFlagId, 4));
                }
                // The whole table is rewritten at offset + offset2, 3 bytes per section (group,
                // number, heal index) for sections 88 up to mapsecNone - 1, followed by a
                // terminator. It is the last block in free space, so offset2 is not advanced
                // afterwards.
                ByteChunk mapHealBuffer = romReader.getBuffer("mapHealLocationsBuffer");
                // The buffer exists only when the section lies past the end of healList, so the
                // table is rebuilt in the free space instead of written in place.
                if (mapHealBuffer != null) {
                    // 重写整张 sMapHealLocations 表到新空间
                    int tableAddr = offset2 + offset;
                    // Default entries made for ids past healList, added to it after the loop so
                    // its indices keep matching id - 88.
                    List<Triple> newEntries = new ArrayList<>();
                    int writeAddr = tableAddr;
                    for (int sectionId = 88; sectionId < ActionListAdapter.mapsecNone; sectionId++) {
                        Triple entry;
                        // The chosen section takes the state's heal-location entry, which may be
                        // null and then gets group 1, number 1.
                        if (sectionId == mapId1) {
                            entry = getMapAdapter(WorldMapEditor.this).pendingSectionRef;
                        } else {
                            int entryIndex = sectionId - 88;
                            if (entryIndex < getMapHealLocations(WorldMapEditor.this).size()) {
                                entry = getMapHealLocations(WorldMapEditor.this).get(entryIndex);
                            } else {
                                entry = new Triple(1, 1, 0);
                                newEntries.add(entry);
                            }
                        }
                        int group;
                        int num;
                        int healIndex;
                        if (entry != null) {
                            group = entry.mapGroup;
                            num = entry.mapNum;
                            healIndex = entry.healIndex;
                        } else {
                            healIndex = 0;
                            group = 1;
                            num = 1;
                        }
                        // The heal index is 1-based: newIndex1 4 writes 5, and -1 (no fly point)
                        // writes 0.
                        if (sectionId == mapId1) {
                            healIndex = newIndex1 + 1;
                        }
                        getHealGroupWriter(WorldMapEditor.this).writeByte(writeAddr, group);
                        getHealNumWriter(WorldMapEditor.this).writeByte(writeAddr + 1, num);
                        getHealIndexWriter(WorldMapEditor.this).writeByte(writeAddr + 2, healIndex);
                        writeAddr += 3;
                    }
                    // Terminator after the last 3-byte entry, inside the (mapsecNone - 88) * 3 + 1
                    // bytes applyChanges asked for.
                    getHealTerminatorWriter(WorldMapEditor.this).writeByte(writeAddr, 127);
                    // The defaults are appended before the set below, which would be out of range
                    // for a section past the old end.
                    getMapHealLocations(WorldMapEditor.this).addAll(newEntries);
                    getMapHealLocations(WorldMapEditor.this).set(sectionIndex,
                            getMapAdapter(WorldMapEditor.this).pendingSectionRef);
                    // The code pointer at SetFlyWarpDestination + 44 now points at the new table.
                    getFlyWarpPointerWriter(WorldMapEditor.this).writePointer(m.SetFlyWarpDestination() + 44, tableAddr);
                    mapHealBuffer.getLength();
                } else {
                    // In place: the section's 3-byte entry at sMapHealLocations + sectionIndex *
                    // 3, with group and number 1 when the state has no entry.
                    int entryAddr = m.sMapHealLocations() + sectionIndex * 3;
                    Triple sectionRef = getMapAdapter(WorldMapEditor.this).pendingSectionRef;
                    int group;
                    int num;
                    if (sectionRef != null) {
                        group = sectionRef.mapGroup;
                        num = sectionRef.mapNum;
                    } else {
                        group = 1;
                        num = 1;
                    }
                    getHealGroupSlotWriter(WorldMapEditor.this).writeByte(entryAddr, group);
                    getHealNumSlotWriter(WorldMapEditor.this).writeByte(entryAddr + 1, num);
                    getHealIndexSlotWriter(WorldMapEditor.this).writeByte(entryAddr + 2, newIndex1 + 1);
                    getMapHealLocations(WorldMapEditor.this).set(sectionIndex, sectionRef);
                }
                // The heal map label and the fly point lines close the log entry.
                StringBuilder message = sb.append("\n设置定位地图为【")
                        .append(getMapNameLabel(WorldMapEditor.this).getText()).append("】").append(flyLog);
                // 更新内部状态
                getSaveTracker(WorldMapEditor.this).reset();
                getSaveLog(WorldMapEditor.this).logEntry(CoverSection.WORLD_MAP, "大地图编辑器",
                        message.toString().trim());
                // Cleared so picking another section shows it at once instead of asking again.
                getMapAdapter(WorldMapEditor.this).dirty = false;
            }

            // Runs after begin; when the save came from the prompt, the ids picked in the meantime
            // are shown now.
            @Override
            public void finish() {
                setValueText(WorldMapEditor.this, "保存成功");
                if (getPendingIndexA(WorldMapEditor.this) != -1 && getPendingIndexB(WorldMapEditor.this) != -1) {
                    // Positions follow positionOf, so id 90 gives 3; restoreSelections then
                    // rebinds the state from the lists the save has just updated.
                    getMapSpinner(WorldMapEditor.this).setSelection(getPendingIndexA(WorldMapEditor.this) - 88 + 1);
                    getDestSpinner(WorldMapEditor.this).setSelection(getPendingIndexB(WorldMapEditor.this) - 88 + 1);
                    restoreSelections(WorldMapEditor.this, getPendingIndexA(WorldMapEditor.this),
                            getPendingIndexB(WorldMapEditor.this));
                    // Reset so a later save does not move the selection again.
                    setPendingIndexA(WorldMapEditor.this, -1);
                    setPendingIndexB(WorldMapEditor.this, -1);
                }
                if (!changed.isEmpty()) {
                    FolderPickerActivity.show(changed);
                }
            }
        });
    }
    // ----- The screen: views, loading, the section shown and the save's collecting step -----

    public Spinner sectionSpinner;
    /**
     * With numberControl as x, the corner edits; widthControl and heightControl edit the size.
     */
    public NumberControlView yControl;
    public NumberControlView widthControl;
    public NumberControlView heightControl;
    /**
     * Fly flag of the map name and of the dungeon map name; 0 and 65535 never start a new flag
     * table.
     */
    public NumberEditText flagEdit;
    public NumberEditText dungeonFlagEdit;
    public TextView mapNameLabel;
    public TextView flyNameLabel;
    /**
     * Lists the ROM addresses of the shown section's entries; the save resets it when it logs.
     */
    public RomOffsetInfoView offsetInfo;
    public MessageDialog2 addressDialog;
    /**
     * Save prompt that selectIds shows while the section has unsaved edits.
     */
    public ConfirmDialog confirmDialog;

    /* The fly point table (getHealLocationTable) in table order, 8 bytes an entry */
    public List<TileEntry> flyPoints = new ArrayList<>();
    /* Position fixes (sPlayerPositionRegionMapOverrides): as loaded, and the working copy */
    public List<Rect2> originalOverridePoints = new ArrayList<>();
    /**
     * Edited apart from originalOverridePoints; applyChanges compares the two to decide whether
     * the fixes must be saved.
     */
    public List<Rect2> overridePoints = new ArrayList<>();
    /* Where the pointer to the fixes sits; 0 while the reading code is not installed */
    public int overridesPointer = 0;
    /* Flags of the dungeon map names, by mapsec, when no dungeon flag table exists */
    public Map<Integer, IntValue> dungeonFlagValues = new HashMap<>();
    /* Map and dungeon map id chosen while the shown section had unsaved changes */
    public int pendingIndexA = -1;
    public int pendingIndexB = -1;

    /**
     * The section being edited: its map and dungeon map id, the corner and size it was loaded
     * with, its heal-location map and its fly point. dirty marks unsaved edits.
     */
    public static class SectionState {
        /**
         * Map and dungeon map ids; an id outside 88 up to mapsecNone - 1 leaves the other fields
         * at their defaults.
         */
        public int mapSectionId = 0;
        public int dungeonSectionId = 0;
        /**
         * The corner as loaded, compared with the x and y controls at save time.
         */
        public Point mapImage = new Point(0, 0);
        /**
         * The size as loaded; 1x1 when the id has no entry.
         */
        public Size sizeValue = new Size(1, 1);
        /**
         * The fly point the heal-location entry points at, or a point not yet in flyPoints, which
         * the save appends.
         */
        public TileEntry pendingImportType = null;
        /**
         * The heal-location entry (group, number, heal index) that the save writes for this
         * section.
         */
        public Triple pendingSectionRef = null;
        public boolean dirty = false;

        /**
         * Copies the given state; null gives an empty one.
         */
        public SectionState(SectionState from) {
            if (from == null) {
                return;
            }
            // Field values are shared, not copied: both states hold the same Point, Size and
            // entries.
            mapSectionId = from.mapSectionId;
            dungeonSectionId = from.dungeonSectionId;
            mapImage = from.mapImage;
            sizeValue = from.sizeValue;
            pendingImportType = from.pendingImportType;
            pendingSectionRef = from.pendingSectionRef;
            dirty = from.dirty;
        }
    }

    /**
     * Views are looked up, the ROM tables read, then the prompt and listeners set; showSection(0)
     * comes last so every view and the dialog exist before selectIds can use them.
     */
    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        inflateView(R.layout.fragment_world_map_editor);
        mapImage = findView(R.id.map_view);
        coordinateLabel = findView(R.id.status_label);
        sectionSpinner = findView(R.id.spin_section);
        mapSpinner = findView(R.id.spin_region);
        destSpinner = findView(R.id.spin_dungeon);
        widthControl = findView(R.id.control_width);
        heightControl = findView(R.id.control_height);
        numberControl = findView(R.id.control_x);
        yControl = findView(R.id.control_y);
        flagEdit = findView(R.id.edit_fly_flag);
        dungeonFlagEdit = findView(R.id.edit_dungeon_flag);
        mapNameLabel = findView(R.id.text_heal_map);
        flyNameLabel = findView(R.id.text_fly_map);
        offsetInfo = findView(R.id.offset_info);

        // Must run before the spinners receive nameItems.
        loadWorldMap();

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("地图数据改变，是否保存？");
        builder.setNegativeText("不保存");
        builder.setPositiveText("保存");
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        // "保存" saves and finish then shows the pending ids, "不保存" drops the edits and shows
        // them, back keeps the section shown.
        builder.setOnPositiveClick(view -> applyChanges());
        builder.setOnNegativeClick(view -> showPending());
        builder.setOnCancelClick(this::dropPending);
        confirmDialog = builder.create();

        // Four maps, in groupOffsets order.
        sectionSpinner.setAdapter(new ArrayAdapter<>(activity, R.layout.item_array,
                new String[]{"大地图1", "大地图2", "大地图3", "大地图4"}));
        mapSpinner.setDataList(nameItems);
        destSpinner.setDataList(nameItems);
        // Switching maps shows that map and selects the ids under the cursor.
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showSection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mapImage.setOnCoordClickListener(this::onMapTapped);
        mapSpinner.setOnItemSelectedListener(this::onMapNameSelected);
        destSpinner.setOnItemSelectedListener(this::onDungeonNameSelected);
        // Each of the six value fields marks the state dirty when the user changes it.
        numberControl.setOnValueChangedListener(this::onEdited);
        yControl.setOnValueChangedListener(this::onEdited);
        widthControl.setOnValueChangedListener(this::onEdited);
        heightControl.setOnValueChangedListener(this::onEdited);
        flagEdit.setOnIntValueChangedListener(this::onEdited);
        dungeonFlagEdit.setOnIntValueChangedListener(this::onEdited);
        if (!layerGrids.isEmpty()) {
            showSection(0);
        }
    }

    /**
     * Reads what the save step writes back: the names (position 0 is "无", then mapsec 88 on),
     * the two section grids of each of the four maps, every section's corner and size (4 bytes
     * each, x/width then y/height as shorts), the heal-location map of every section
     * (sMapHealLocations, 3 bytes each), the fly point table, the position fixes and the two fly
     * flag tables when their reading code is installed.
     */
    public final void loadWorldMap() {
        // reader is the ROM accessor behind every read and write in this class.
        RomMapping m = reader.getActionList().getMapping();
        int limit = ActionListAdapter.mapsecNone;
        nameItems = new ArrayList<>();
        RichTextItem none = new RichTextItem("无");
        // The "无" item carries mapsecNone, so picking it binds no section and positionOf maps it
        // back to 0.
        none.setIndex(limit);
        nameItems.add(none);
        sectionSizes = new ArrayList<>();
        sectionCorners = new ArrayList<>();
        healList = new ArrayList<>();
        // One pass per id from 88: its name, its size and corner (4 bytes each) and its
        // heal-location entry (3 bytes).
        for (int id = 88; id < limit; id++) {
            RichTextItem name = reader.readText(id);
            // A missing name becomes an empty item so spinner positions stay at id - 88 + 1.
            if (name == null) {
                name = new RichTextItem("");
            }
            name.setIndex(id);
            nameItems.add(name);
            int i = id - 88;
            int size = m.sMapSectionDimensions() + i * 4;
            sectionSizes.add(new Size(reader.readShortValue(size), reader.readShortValue(size + 2)));
            int corner = m.sMapSectionTopLeftCorners() + i * 4;
            sectionCorners.add(new Point(reader.readShortValue(corner), reader.readShortValue(corner + 2)));
            int heal = m.sMapHealLocations() + i * 3;
            healList.add(new Triple(reader.readUnsignedByte(heal), reader.readUnsignedByte(heal + 1),
                    reader.readUnsignedByte(heal + 2)));
        }

        // Plane 0 of each map holds the map ids, plane 1 the dungeon map ids, COLS * ROWS bytes
        // each and back to back.
        groupOffsets = new int[]{m.sRegionMapSections_Kanto(), m.sRegionMapSections_Sevii123(),
                m.sRegionMapSections_Sevii45(), m.sRegionMapSections_Sevii67()};
        layerGrids = new ArrayList<>();
        secondLayerGrids = new ArrayList<>();
        int cells = WorldMapImageView.COLS * WorldMapImageView.ROWS;
        // Two grids per map; the cell (x 3, y 2) of plane 1 is read at base + cells + 2 * COLS +
        // 3.
        for (int base : groupOffsets) {
            int[][] first = new int[WorldMapImageView.ROWS][WorldMapImageView.COLS];
            int[][] second = new int[WorldMapImageView.ROWS][WorldMapImageView.COLS];
            for (int y = 0; y < WorldMapImageView.ROWS; y++) {
                for (int x = 0; x < WorldMapImageView.COLS; x++) {
                    first[y][x] = reader.readUnsignedByte(base + y * WorldMapImageView.COLS + x);
                    second[y][x] = reader.readUnsignedByte(base + cells + y * WorldMapImageView.COLS + x);
                }
            }
            layerGrids.add(first);
            secondLayerGrids.add(second);
        }

        // The count byte sits at GetHealLocation + 6, the place the save step writes it to.
        flyPoints = new ArrayList<>();
        int healTable = reader.getActionList().getHealLocationTable();
        // count entries of 8 bytes each are read from the table start.
        int count = reader.readUnsignedByte(m.GetHealLocation() + 6);
        for (int i = 0; i < count; i++) {
            flyPoints.add(new TileEntry(reader, healTable + i * 8));
        }

        // The fixes are read only when the reading code is installed at HandleOverrides; its
        // pointer to the table is at + 188 and the table ends at an entry whose first byte is
        // mapsecNone.
        originalOverridePoints = new ArrayList<>();
        overridePoints = new ArrayList<>();
        overridesPointer = 0;
        int handleOverrides = m.GetPlayerPositionOnRegionMap_HandleOverrides();
        // The code is recognised by its first bytes; anything else leaves overridesPointer at 0,
        // which the save takes as not installed.
        if (matches(handleOverrides, "F0B5FFF7DDFE0006040EFF25FF26C52C")) {
            overridesPointer = handleOverrides + 188;
            int table = reader.readPointer(overridesPointer);
            // At most 500 entries, and none when the pointer reads as 0 or below; the first entry
            // whose first byte is mapsecNone ends the list.
            for (int i = 0; i < 500 && table > 0; i++) {
                int at = table + i * 4;
                if (reader.readUnsignedByte(at) == limit) {
                    break;
                }
                // Byte 1 is read signed and the others unsigned. Two separate objects are made so
                // edits to overridePoints leave the loaded copy as it was.
                originalOverridePoints.add(new Rect2(reader.readUnsignedByte(at), reader.readByte(at + 1),
                        reader.readUnsignedByte(at + 2), reader.readUnsignedByte(at + 3)));
                overridePoints.add(new Rect2(reader.readUnsignedByte(at), reader.readByte(at + 1),
                        reader.readUnsignedByte(at + 2), reader.readUnsignedByte(at + 3)));
            }
        }

        // One flag (a short) per section from 88, through the pointer each reading code keeps.
        sectionIds = new ArrayList<>();
        mapLocationIndex = new HashMap<>();
        int mapsecType = m.GetMapsecType();
        // The table is read only when the reading code is found; otherwise sectionIds stays empty
        // and flags come from running the routine.
        if (matches(mapsecType, "00B51CB40004000C")) {
            int table = reader.readPointer(mapsecType + 100);
            for (int id = 88; id < limit; id++) {
                sectionIds.add(reader.readShortValue(table + (id - 88) * 2));
            }
        }
        dungeonIds = new ArrayList<>();
        dungeonFlagValues = new HashMap<>();
        int dungeonType = m.GetDungeonMapsecType();
        // Same for the dungeon map names, with the pointer 68 bytes in.
        if (matches(dungeonType, "00B512B40004000C")) {
            int table = reader.readPointer(dungeonType + 68);
            for (int id = 88; id < limit; id++) {
                dungeonIds.add(reader.readShortValue(table + (id - 88) * 2));
            }
        }
    }

    /** True when the ROM holds exactly these bytes (hex) at offset. */
    public final boolean matches(int offset, String hex) {
        byte[] bytes = ByteUtils.hexToBytes(hex);
        // Compares exactly bytes.length bytes read from offset.
        return Arrays.equals(bytes, reader.readBytes(offset, bytes.length));
    }

    /** Shows map index (the section spinner's choice) and selects the sections under the cursor. */
    public final void showSection(int index) {
        // Guards against the spinner reporting no selection.
        if (index < 0 || index >= layerGrids.size()) {
            return;
        }
        if (regionPatchesA_list[index] != null) {
            mapImage.setImageBitmap(regionPatchesA_list[index]);
        }
        mapImage.setMapSectionIdTable(layerGrids.get(index));
        mapImage.invalidate();
        // The cursor cell's ids go to selectIds, which may only park them behind the save prompt.
        Point point = mapImage.getMapSectionPoint();
        int mapId = layerGrids.get(index)[point.y][point.x];
        int dungeonId = secondLayerGrids.get(index)[point.y][point.x];
        selectIds(mapId, dungeonId);
    }

    /** A tap on the map: asks first when the shown section has unsaved changes. */
    private void onMapTapped(int mapX, int mapY, int viewX, int viewY) {
        // Converts the tapped map coordinate to a cell; the coordinate label is updated even when
        // the prompt holds the ids back.
        Point point = mapImage.toSectionPoint(mapX, mapY);
        int index = sectionSpinner.getSelectedItemPosition();
        if (index < 0 || index >= layerGrids.size()) {
            return;
        }
        selectIds(layerGrids.get(index)[point.y][point.x], secondLayerGrids.get(index)[point.y][point.x]);
        coordinateLabel.setText("x: " + point.x + "   y: " + point.y);
    }

    /**
     * Only user picks rebind; the map name changes while the current state's dungeon map id is
     * kept.
     */
    private void onMapNameSelected(int position, boolean byUser) {
        if (byUser) {
            selectIds(nameItems.get(position).getIndex(), selectedSection.dungeonSectionId);
        }
    }

    /**
     * The dungeon pick keeps the current map id.
     */
    private void onDungeonNameSelected(int position, boolean byUser) {
        if (byUser) {
            selectIds(selectedSection.mapSectionId, nameItems.get(position).getIndex());
        }
    }

    /**
     * Every user change to a corner, size or flag field marks unsaved edits, which makes the next
     * selectIds ask first.
     */
    private void onEdited(int value, boolean byUser) {
        if (byUser) {
            selectedSection.dirty = true;
        }
    }

    /**
     * With unsaved changes the ids wait in pendingIndexA/B until the save prompt is answered;
     * otherwise they are shown at once.
     */
    public final void selectIds(int mapId, int dungeonId) {
        // The prompt's answers: "保存" runs applyChanges and the save's finish shows these ids,
        // "不保存" calls showPending, and back calls dropPending.
        if (selectedSection.dirty) {
            pendingIndexA = mapId;
            pendingIndexB = dungeonId;
            confirmDialog.show();
            return;
        }
        // Without edits the spinners move to the ids and the state is rebuilt from the loaded
        // tables.
        mapSpinner.setSelection(positionOf(mapId));
        destSpinner.setSelection(positionOf(dungeonId));
        bindSectionState(mapId, dungeonId);
    }

    /** "不保存": drops the edits and shows the ids that were waiting. */
    public final void showPending() {
        // Cleared first, so the selectIds call below shows the ids instead of opening the prompt
        // again.
        selectedSection.dirty = false;
        if (pendingIndexA != -1 && pendingIndexB != -1) {
            selectIds(pendingIndexA, pendingIndexB);
        }
        pendingIndexA = -1;
        pendingIndexB = -1;
    }

    /** Back on the save prompt: forgets the waiting ids and puts the spinners back. */
    public final void dropPending() {
        pendingIndexA = -1;
        pendingIndexB = -1;
        // The spinners go back to the ids of the state still shown, undoing the pick that opened
        // the prompt.
        mapSpinner.setSelection(positionOf(selectedSection.mapSectionId));
        destSpinner.setSelection(positionOf(selectedSection.dungeonSectionId));
    }

    /** Spinner position of a map id (id - 88 + 1); mapsecNone and unknown ids give 0. */
    public final int positionOf(int id) {
        // Position 0 is "无": id 88 gives 1, id 100 gives 13, and mapsecNone or any id below 88
        // gives 0.
        return id >= 88 && id < ActionListAdapter.mapsecNone ? id - 88 + 1 : 0;
    }

    /** Loads the section of mapId (and the dungeon map id) into the state and the views. */
    public final void bindSectionState(int mapId, int dungeonId) {
        // Each bind starts from an empty state, so dirty is false afterwards.
        SectionState state = new SectionState(null);
        state.mapSectionId = mapId;
        state.dungeonSectionId = dungeonId;
        int i = mapId - 88;
        // Ids with no table entry, such as mapsecNone, keep corner (0,0), size 1x1 and no heal or
        // fly entry.
        if (i >= 0 && i < sectionCorners.size()) {
            // The corner is copied so the loaded value stays fixed for the save's compare.
            state.mapImage = new Point(sectionCorners.get(i));
            state.sizeValue = sectionSizes.get(i);
            state.pendingSectionRef = i < healList.size() ? healList.get(i) : null;
            Triple heal = state.pendingSectionRef;
            // Heal index 3 picks flyPoints entry 2; 0 or an index past the list leaves no fly
            // point.
            if (heal != null && heal.healIndex > 0 && heal.healIndex <= flyPoints.size()) {
                state.pendingImportType = flyPoints.get(heal.healIndex - 1);
            }
        }
        numberControl.setValue(state.mapImage.x);
        yControl.setValue(state.mapImage.y);
        widthControl.setValue(state.sizeValue.getWidth());
        heightControl.setValue(state.sizeValue.getHeight());
        // The flags come from flyFlagOf and dungeonFlyFlagOf, which may run the game routine on
        // first use.
        flagEdit.setValue(flyFlagOf(mapId));
        dungeonFlagEdit.setValue(dungeonFlyFlagOf(dungeonId));
        Triple heal = state.pendingSectionRef;
        mapNameLabel.setText(heal == null ? "无" : "(" + heal.mapGroup + "," + heal.mapNum + ")");
        TileEntry fly = state.pendingImportType;
        flyNameLabel.setText(fly == null ? "无" : "(" + fly.group + "," + fly.number + ")");
        // The state is stored only after every view shows it.
        selectedSection = state;
        // Where the section's entries sit, for the address list under the map.
        if (i >= 0 && i < sectionCorners.size()) {
            // The address list shows where this section's corner, size and heal-location entries
            // sit.
            RomMapping m = reader.getActionList().getMapping();
            offsetInfo.reset()
                    .addAddress("区域坐标", m.sMapSectionTopLeftCorners() + i * 4)
                    .addAddress("区域大小", m.sMapSectionDimensions() + i * 4)
                    .addAddress("定位地图", m.sMapHealLocations() + i * 3)
                    .refresh();
        }
    }

    /** The label the save log gives to the bytes of a name. */
    public final String getLabel(byte[] bytes) {
        // Decodes name bytes for the old-name text of the save log.
        return RichTextItem.decode(bytes);
    }

    /**
     * The fly flag of a map id: from the flag table when it exists, otherwise the flag value the
     * game's GetMapsecType routine loads for it (run once per id and kept in mapLocationIndex).
     * 0 when none is found.
     */
    public final int flyFlagOf(int mapSec) {
        // Ids outside 88 up to mapsecNone - 1 have no flag.
        if (mapSec < 88 || mapSec >= ActionListAdapter.mapsecNone) {
            return 0;
        }
        // With a table, the id's short is returned; an id past the table gives 0.
        if (!sectionIds.isEmpty()) {
            return mapSec - 88 < sectionIds.size() ? sectionIds.get(mapSec - 88) : 0;
        }
        // The routine runs once per id; when it never reaches FlagGet nothing is stored, the call
        // gives 0, and the next call runs it again.
        if (!mapLocationIndex.containsKey(mapSec)) {
            RomMapping rom = Game.getInstance().getRomMapping();
            // FlagGet, which runFlagRoutine compares with instruction addresses, and the
            // permission are both passed with 0x8000000 ORed in.
            runFlagRoutine(rom.GetMapsecType(), rom.FlagGet() | 0x8000000, mapSec, mapLocationIndex,
                    rom.GetRegionMapPermission() | 0x8000000);
        }
        IntValue value = mapLocationIndex.get(mapSec);
        return value == null ? 0 : value.intValue();
    }

    /** The same lookup for dungeon map ids, with the dungeon table and GetDungeonMapsecType. */
    public final int dungeonFlyFlagOf(int mapSec) {
        if (mapSec < 88 || mapSec >= ActionListAdapter.mapsecNone) {
            return 0;
        }
        if (!dungeonIds.isEmpty()) {
            return mapSec - 88 < dungeonIds.size() ? dungeonIds.get(mapSec - 88) : 0;
        }
        if (!dungeonFlagValues.containsKey(mapSec)) {
            RomMapping rom = Game.getInstance().getRomMapping();
            // No permission is set before the dungeon routine runs.
            runFlagRoutine(rom.GetDungeonMapsecType(), rom.FlagGet() | 0x8000000, mapSec, dungeonFlagValues, 0);
        }
        IntValue value = dungeonFlagValues.get(mapSec);
        return value == null ? 0 : value.intValue();
    }

    /**
     * Runs the routine with mapSec in r0 until it calls FlagGet, and stores the flag in r0 under
     * mapSec, with the offset of the literal it was loaded from, so the flag can be rewritten in
     * place. permission, when not 0, is set before the run.
     */
    public final void runFlagRoutine(int script, int flagGet, int mapSec, Map<Integer, IntValue> into, int permission) {
        // ldr instructions with a literal operand, kept in run order so the newest one that loaded
        // the flag can be found.
        List<Instruction> loads = new ArrayList<>();
        ThumbCpu ctx = Game.newScript();
        ctx.reset();
        // The routine gets mapSec in r0.
        ctx.setRegisterChained(0, mapSec);
        if (permission != 0) {
            // Sets the permission flag before the run when one is given.
            ctx.setFlag(permission, ThumbCpu.mask(1));
        }
        // The callback sees each instruction; reaching the FlagGet address means r0 holds the flag
        // about to be tested.
        ctx.start(script, 500, false, (cpu, instr) -> {
            if (flagGet == instr.getAddress()) {
                int flag = cpu.readRegister(0);
                Instruction load = null;
                // The newest ldr that loaded this value wins.
                for (int i = loads.size() - 1; i >= 0; --i) {
                    if (loads.get(i).getValue(2) == flag) {
                        load = loads.get(i);
                        break;
                    }
                }
                // The flag is kept even when no ldr loaded it; the offset is set only when a load
                // was found.
                IntValue value = IntValue.valueOf(flag);
                if (load != null) {
                    // Operand 1 of the ldr gives the literal's address, turned into a ROM offset
                    // the save can write to.
                    value.setOffset(RomAccessor.readOffset(load.getValue(1)));
                }
                into.put(mapSec, value);
                // Stops the run at the first FlagGet call.
                cpu.stop();
            } else if ("ldr".equals(instr.getMnemonic()) && instr.lastOperand().kind == 'J') {
                loads.add(instr);
            }
        });
    }

    /**
     * The reading code of the position fixes, written at HandleOverrides when it is missing; its
     * pointer to the table is at + 188.
     */
    public final BitPlane overridesPatch() {
        // Built once from the patch bytes with one named 4-byte slot at + 188; the save fills the
        // slot before copying the bytes into the ROM.
        if (overridesPatch == null) {
            overridesPatch = new BitPlane(ByteUtils.hexToBytes(
                    MapEditDialog.PLAYER_OVERRIDE_PATCH),
                    new BitPlane.EventFlag("sPlayerPositionRegionMapOverrides", 188, 4));
        }
        return overridesPatch;
    }

    /**
     * The reading code of the map names' fly flags, written at GetMapsecType; its pointer to the
     * table is at + 100.
     */
    public final BitPlane flyFlagsPatch() {
        // Two slots: the table pointer at + 100 and FlagGet at + 104.
        if (flyFlagsPatch == null) {
            flyFlagsPatch = new BitPlane(ByteUtils.hexToBytes(
                    MapEditDialog.FLY_POS_PATCH_ALT),
                    new BitPlane.EventFlag("sFlyPosFlags", 100, 4),
                    new BitPlane.EventFlag("FlagGet", 104, 4));
        }
        return flyFlagsPatch;
    }

    /**
     * The reading code of the dungeon map names' fly flags, written at GetDungeonMapsecType; its
     * pointer to the table is at + 68.
     */
    public final BitPlane dungeonFlagsPatch() {
        // Two slots: the table pointer at + 68 and FlagGet at + 72.
        if (dungeonFlagsPatch == null) {
            dungeonFlagsPatch = new BitPlane(ByteUtils.hexToBytes(
                    MapEditDialog.FLY_POS_PATCH),
                    new BitPlane.EventFlag("sFlyPosFlags", 68, 4),
                    new BitPlane.EventFlag("FlagGet", 72, 4));
        }
        return dungeonFlagsPatch;
    }

    /**
     * Collects, by name, the free space the save needs (the world map copy in app.worldmap.editor
     * shows the same step): a renamed map name that is not written yet, the whole
     * sMapHealLocations table when the section lies past its end, room for the fly point table
     * when the section's fly point is new and the slot after the table is taken, and the position
     * fixes when they changed. saveWorldMap then writes from the free space found.
     */
    @Override
    public void applyChanges() {
        // get names the buffers and their sizes; process receives the address found for them and
        // passes both to saveWorldMap.
        attachProcessor(new Processor() {
            @Override
            public LayerMap get() {
                LayerMap map = new LayerMap();
                int first = mapSpinner.getSelectedItemPosition();
                int second = destSpinner.getSelectedItemPosition();
                // Nothing chosen: no buffers, and the save stops before its fly point, flag and
                // heal-location steps.
                if (first == 0 && second == 0) {
                    return map;
                }
                SectionState state = selectedSection;
                int names = reader.getActionList().mapNameDataOffset();
                // One 4-byte name pointer per map id from 88.
                int namePointer1 = reader.readPointer(names + 4 * (state.mapSectionId - 88));
                int namePointer2 = reader.readPointer(names + 4 * (state.dungeonSectionId - 88));
                RichTextItem firstItem = (RichTextItem) mapSpinner.getSelectedItem();
                // A name with no place yet gets a buffer with its current pointer, its new bytes
                // and the length the old name takes.
                if (first != 0 && firstItem.getPosition() <= 0) {
                    map.put("mapName1Buffer", new ByteChunk(namePointer1, firstItem.getTerminatedBytes(),
                            nameLength(namePointer1), true));
                }
                // When both ids share a name pointer only one buffer is asked for, and the save
                // gives the second item the first one's place.
                if (second != 0 && namePointer1 != namePointer2) {
                    RichTextItem secondItem = (RichTextItem) destSpinner.getSelectedItem();
                    if (secondItem.getPosition() <= 0) {
                        map.put("mapName2Buffer", new ByteChunk(namePointer2, secondItem.getTerminatedBytes(),
                                nameLength(namePointer2), true));
                    }
                }
                // The section lies past the loaded sMapHealLocations entries, so room for the
                // whole table is asked for.
                if (first != 0 && state.mapSectionId - 88 >= healList.size()) {
                    ByteChunk chunk = ByteChunk.create();
                    // Three bytes per section from 88 up to mapsecNone - 1, plus the terminator.
                    chunk.setCapacity((ActionListAdapter.mapsecNone - 88) * 3 + 1, true);
                    map.put("mapHealLocationsBuffer", chunk);
                }
                // The section's fly point is new; an empty chunk tells the save it can use the
                // slot after the table.
                if (first != 0 && state.pendingImportType != null && !flyPoints.contains(state.pendingImportType)) {
                    int healTable = reader.getActionList().getHealLocationTable();
                    ByteChunk chunk = ByteChunk.create();
                    // The 8 bytes right after the last entry.
                    byte[] slot = reader.readBytes(healTable + flyPoints.size() * 8, 8);
                    // The 8-byte slot after the table is free only when each byte is 0xFF or 0x7F.
                    boolean free = true;
                    for (byte b : slot) {
                        if (b != -1 && b != 0x7F) {
                            free = false;
                            break;
                        }
                    }
                    if (!free) {
                        // With fewer than 64 points the chunk is 512 bytes; with 70 it is 71 * 8 =
                        // 568.
                        chunk.setCapacity(flyPoints.size() >= 64 ? (flyPoints.size() + 1) * 8 : 512, true);
                    }
                    map.put("healLocationBuffer", chunk);
                }
                // Any change to the fixes asks for the buffer, and its size picks how the save
                // places them.
                if (!sameOverrides(originalOverridePoints, overridePoints)) {
                    ByteChunk chunk = ByteChunk.create();
                    // The list grew and the table exists, so the bytes the added entries would
                    // take past the old terminator are checked: from 3 to 5 fixes that is 8 bytes
                    // from table + 16.
                    if (overridesPointer != 0 && overridePoints.size() > originalOverridePoints.size()) {
                        int table = reader.readPointer(overridesPointer);
                        // The slice covers only the added entries past the old terminator.
                        byte[] bytes = reader.readBytes(table + 4 * (originalOverridePoints.size() + 1),
                                (overridePoints.size() - originalOverridePoints.size()) * 4);
                        boolean free = true;
                        for (byte b : bytes) {
                            if (b != -1 && b != 0x77) {
                                free = false;
                                break;
                            }
                        }
                        // Not free: room for every fix plus the terminator, 4 * (5 + 1) = 24 bytes
                        // for 5 fixes. An empty chunk keeps the table where it is, or installs the
                        // reading code when overridesPointer is 0.
                        if (!free) {
                            chunk.setCapacity(4 * (overridePoints.size() + 1), true);
                        }
                    }
                    map.put("sPlayerPositionRegionMapOverridesBuffer", chunk);
                }
                return map;
            }

            @Override
            public void process(int address, LayerMap result) {
                saveWorldMap(address, result);
            }
        });
    }

    /** Bytes the name at this offset takes now, terminator included. */
    public final int nameLength(int textOffset) {
        // Loads the name at this offset and returns its encoded length.
        return new RichTextItem(reader, textOffset).loadFromReader().encodedLength();
    }

    /** True when both lists hold the same fixes in the same order. */
    public static boolean sameOverrides(List<Rect2> a, List<Rect2> b) {
        // Order counts: the same fixes in another order compare unequal.
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Rect2 p = a.get(i);
            Rect2 q = b.get(i);
            if (p.index != q.index || p.value != q.value || p.x != q.x || p.y != q.y) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Pair<String, Bitmap> getPreview() {
        // The map picked in the section spinner.
        int index = sectionSpinner.getSelectedItemPosition();
        // A map not drawn yet is exported as an empty 240x160 picture.
        if (index < 0 || index >= regionPatchesA_list.length || BitmapUtils.isNullOrRecycled(regionPatchesA_list[index])) {
            return new Pair<>("大地图", Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888));
        }
        return new Pair<>("大地图", regionPatchesA_list[index]);
    }

    @Override
    public void showMapInfo() {
        // Created on first use and reused.
        if (addressDialog == null) {
            addressDialog = new MessageDialog2(activity);
            addressDialog.setTitle("地址信息");
            addressDialog.setCancelable(true);
        }
        RomMapping data = reader.getActionList().getMapping();
        // Table addresses in hex, from the mapping and the ROM context.
        String body = "地图名称表地址：0x" + NumberUtils.toHexString(reader.getActionList().mapNameDataOffset())
                + "\n飞行地图表地址：0x" + NumberUtils.toHexString(data.sMapHealLocations())
                + "\n飞行点表地址：0x" + NumberUtils.toHexString(reader.getActionList().getHealLocationTable())
                + "\n地图区域大小地址：0x" + NumberUtils.toHexString(data.sMapSectionDimensions())
                + "\n地图区域坐标地址：0x" + NumberUtils.toHexString(data.sMapSectionTopLeftCorners())
                + "\n大地图区域表地址：0x" + NumberUtils.toHexString(data.sRegionMapSections_Kanto());
        addressDialog.setBody(body);
        addressDialog.show();
    }

    // Static accessors the save step uses.

    public static RomOffsetInfoView getEditorPanel(WorldMapEditor editor) {
        return editor.offsetInfo;
    }

    /**
     * Many accessors below return the same reader under a name for the save step that uses it.
     */
    public static RomAccessor getRobotHelper(WorldMapEditor editor) {
        return editor.reader;
    }

    public static PokeTextSpinner getMapSpinner(WorldMapEditor editor) {
        return editor.mapSpinner;
    }

    public static PokeTextSpinner getDestSpinner(WorldMapEditor editor) {
        return editor.destSpinner;
    }

    /**
     * The state being edited, whose loaded values and fly point the save reads.
     */
    public static SectionState getMapAdapter(WorldMapEditor editor) {
        return editor.selectedSection;
    }

    public static RomAccessor getMapNameRom(WorldMapEditor editor) {
        return editor.reader;
    }

    /**
     * The editor itself, whose getLabel decodes the old names for the log.
     */
    public static WorldMapEditor getNameHolder(WorldMapEditor editor) {
        return editor;
    }

    public static RomAccessor getDungeonNameRom(WorldMapEditor editor) {
        return editor.reader;
    }

    public static WorldMapEditor getSecondNameHolder(WorldMapEditor editor) {
        return editor;
    }

    public static NumberControlView getXControl(WorldMapEditor editor) {
        return editor.numberControl;
    }

    public static NumberControlView getYControl(WorldMapEditor editor) {
        return editor.yControl;
    }

    public static List<Point> getSectionCorners(WorldMapEditor editor) {
        return editor.sectionCorners;
    }

    public static RomAccessor getCornerXWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getCornerYWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static NumberControlView getWidthControl(WorldMapEditor editor) {
        return editor.widthControl;
    }

    public static NumberControlView getHeightControl(WorldMapEditor editor) {
        return editor.heightControl;
    }

    public static List<Size> getSectionSizes(WorldMapEditor editor) {
        return editor.sectionSizes;
    }

    public static RomAccessor getWidthWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHeightWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static int getOverridesPointer(WorldMapEditor editor) {
        return editor.overridesPointer;
    }

    /**
     * Built on first use by overridesPatch.
     */
    public static BitPlane getOverridesPatch(WorldMapEditor editor) {
        return editor.overridesPatch();
    }

    /** After the reading code is written, its pointer to the table is where the fixes are read from. */
    public static int setCursorIndex(WorldMapEditor editor, int pointer) {
        editor.overridesPointer = pointer;
        return pointer;
    }

    public static RomAccessor getOverridesFillWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getPatchWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getPointerReader(WorldMapEditor editor) {
        return editor.reader;
    }

    /**
     * The working fixes that the save writes.
     */
    public static List<Rect2> getOverridePoints(WorldMapEditor editor) {
        return editor.overridePoints;
    }

    public static RomAccessor getSelectedSectionValue(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getTerminatorWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getAddressWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    /**
     * The fixes as loaded, compared with the working list to size the cleared range.
     */
    public static List<Rect2> getOriginalOverridePoints(WorldMapEditor editor) {
        return editor.originalOverridePoints;
    }

    public static RomAccessor getOverridesClearWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static Spinner getSectionSpinner(WorldMapEditor editor) {
        return editor.sectionSpinner;
    }

    /**
     * Indexed by the section spinner's position.
     */
    public static List<int[][]> getPrimaryLayers(WorldMapEditor editor) {
        return editor.layerGrids;
    }

    public static List<int[][]> getSecondaryLayers(WorldMapEditor editor) {
        return editor.secondLayerGrids;
    }

    public static int[] getLayerOffsets(WorldMapEditor editor) {
        return editor.groupOffsets;
    }

    public static WorldMapImageView getWorldMapView(WorldMapEditor editor) {
        return editor.mapImage;
    }

    public static RomAccessor getPrimaryLayerWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getSecondaryLayerWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomOffsetInfoView getChangeTracker(WorldMapEditor editor) {
        return editor.offsetInfo;
    }

    public static RomAccessor getEditLog(WorldMapEditor editor) {
        return editor.reader;
    }

    /**
     * The fly point table; the save appends a new point here.
     */
    public static List<TileEntry> getFlyPoints(WorldMapEditor editor) {
        return editor.flyPoints;
    }

    public static RomAccessor getRomHelper(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealCopyWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealFillBuffer(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealFreeWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealIndexPointerWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealByMapPointerBuffer(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealPointerWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getFlyPointRom(WorldMapEditor editor) {
        return editor.reader;
    }

    public static TextView getFlyNameLabel(WorldMapEditor editor) {
        return editor.flyNameLabel;
    }

    public static RomAccessor getHealIndexLimitWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealCountWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getFlyPointSaveRom(WorldMapEditor editor) {
        return editor.reader;
    }

    public static NumberEditText getFlagControl(WorldMapEditor editor) {
        return editor.flagEdit;
    }

    /**
     * Gives sectionIds, the map names' flag table.
     */
    public static List<Integer> getFlyFlags(WorldMapEditor editor) {
        return editor.sectionIds;
    }

    /**
     * Gives mapLocationIndex, the routine-found flags that are cleared when a table is built.
     */
    public static Map<Integer, IntValue> getFlagValues(WorldMapEditor editor) {
        return editor.mapLocationIndex;
    }

    public static NumberEditText getDungeonFlagControl(WorldMapEditor editor) {
        return editor.dungeonFlagEdit;
    }

    public static List<Integer> getDungeonFlyFlags(WorldMapEditor editor) {
        return editor.dungeonIds;
    }

    public static Map<Integer, IntValue> getDungeonFlagValues(WorldMapEditor editor) {
        return editor.dungeonFlagValues;
    }

    public static RomAccessor getFlagTableReader(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getFlagTableWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getFlagValueWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static BitPlane getFlagPatch(WorldMapEditor editor) {
        return editor.flyFlagsPatch();
    }

    public static RomAccessor getFlagPatchWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    /**
     * Replaces sectionIds and returns the new list.
     */
    public static List<Integer> setFlyFlags(WorldMapEditor editor, List<Integer> list) {
        editor.sectionIds = list;
        return list;
    }

    /**
     * Goes through flyFlagOf, so it reads the table or runs the routine.
     */
    public static int getFlyFlag(WorldMapEditor editor, int mapSec) {
        return editor.flyFlagOf(mapSec);
    }

    public static RomAccessor getFlyFlagWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getDungeonFlagTableReader(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getDungeonFlagTableWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getDungeonFlagValueWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static BitPlane getDungeonFlagPatch(WorldMapEditor editor) {
        return editor.dungeonFlagsPatch();
    }

    public static RomAccessor getDungeonFlagPatchWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    /**
     * Replaces dungeonIds and returns the new list.
     */
    public static List<Integer> setDungeonFlyFlags(WorldMapEditor editor, List<Integer> list) {
        editor.dungeonIds = list;
        return list;
    }

    public static int getDungeonFlyFlag(WorldMapEditor editor, int mapSec) {
        return editor.dungeonFlyFlagOf(mapSec);
    }

    public static RomAccessor getDungeonFlyFlagWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    /**
     * The heal-location entries, updated by both of the save's write paths.
     */
    public static List<Triple> getMapHealLocations(WorldMapEditor editor) {
        return editor.healList;
    }

    public static RomAccessor getHealGroupWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealNumWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealIndexWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealTerminatorWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getFlyWarpPointerWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealGroupSlotWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealNumSlotWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static RomAccessor getHealIndexSlotWriter(WorldMapEditor editor) {
        return editor.reader;
    }

    public static TextView getMapNameLabel(WorldMapEditor editor) {
        return editor.mapNameLabel;
    }

    public static RomOffsetInfoView getSaveTracker(WorldMapEditor editor) {
        return editor.offsetInfo;
    }

    public static RomAccessor getSaveLog(WorldMapEditor editor) {
        return editor.reader;
    }

    /** The save's result, shown as a toast. */
    public static void setValueText(WorldMapEditor editor, String text) {
        editor.showToast(text);
    }

    public static int getPendingIndexA(WorldMapEditor editor) {
        return editor.pendingIndexA;
    }

    public static int getPendingIndexB(WorldMapEditor editor) {
        return editor.pendingIndexB;
    }

    /**
     * The setters return the value given.
     */
    public static int setPendingIndexA(WorldMapEditor editor, int id) {
        editor.pendingIndexA = id;
        return id;
    }

    public static int setPendingIndexB(WorldMapEditor editor, int id) {
        editor.pendingIndexB = id;
        return id;
    }

    /**
     * Rebinds the section from the tables the save has just updated.
     */
    public static void restoreSelections(WorldMapEditor editor, int mapId, int dungeonId) {
        editor.bindSectionState(mapId, dungeonId);
    }
}
