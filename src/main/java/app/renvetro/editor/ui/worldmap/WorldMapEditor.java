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
import app.cache.io.RomReader;
import app.cache.bitmap.Rect2;
import app.cache.bitmap.Triple;
import app.db.callback.BeginFinishAction;
import app.renvetro.editor.util.BitPlane;
import app.renvetro.editor.util.FolderPickerActivity;
import app.util.NumberUtils;
import app.cache.io.EditorTool;
import app.cache.io.MapConstants;
import app.renvetro.editor.util.rom.RomBuffer;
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

/**
 * 大地图编辑器页面。
 */
public class WorldMapEditor extends BaseMapActivity {
    public PokeTextSpinner mapSpinner;
    public WorldMapImageView mapImage;
    public List<RichTextItem> nameItems;
    public NumberEditText flyIndexField;
    public View saveButton;
    public View startIndexEdit;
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
    public PokeTextSpinner destSpinner;
    public RegionAdapter regionAdapter;
    public SectionAdapter sectionAdapter;
    public Bitmap[] regionPatchesA_list = new Bitmap[4];
    public Bitmap[] regionPatchesB_list = new Bitmap[4];
    public int[] groupOffsets = new int[4];
    public List<int[][]> layerGrids = new ArrayList<>();
    public List<int[][]> secondLayerGrids = new ArrayList<>();
    public int saveCount = 0;
    public List<Integer> sectionIds = new ArrayList<>();
    public Map<Integer, IntValue> mapLocationIndex = new HashMap<>();
    public List<Integer> dungeonIds = new ArrayList<>();
    public List<Size> sectionSizes = new ArrayList<>();
    public List<Point> sectionCorners = new ArrayList<>();
    public Rect2 selectedSection = new Rect2(null);
    public Point selectedPoint = null;
    public int selectedRow = -1;
    public int selectedColumn = -1;
    public int pendingSection = -1;
    public int hubSectionId = 0;
    public RichTextItem pendingItem = null;
    public int flyWarpIndex = -1;
    public BitPlane overridesPatch = null;
    public BitPlane flyFlagsPatch = null;
    public BitPlane dungeonFlagsPatch = null;

    /**
     * Writes every pending world map edit inside onConfirm and builds a change log. Relocated
     * blocks are laid out back to back from offset, with offset2 counting the bytes already used.
     * The order is names, overrides, fly point table, then map heal locations, so moving a step
     * shifts every later address.
     */
    public final void saveWorldMap(int offset, RomReader romReader) {
        List<RichTextItem> changed = new ArrayList<>();
        setAction(new BeginFinishAction() {
            @Override
            public void onConfirm() {
                getEditorPanel(WorldMapEditor.this).refresh();
                StringBuilder sb = new StringBuilder();
                RomMapping m = getRobotHelper(WorldMapEditor.this).getRomContext().getMapping();
                int pos1 = getMapSpinner(WorldMapEditor.this).getSelectedItemPosition();
                int pos2 = getDestSpinner(WorldMapEditor.this).getSelectedItemPosition();
                // Spinner position 0 is the no-section entry and maps to SECTION_LIMIT.
                int mapId1 = pos1 == 0 ? MapConstants.SECTION_LIMIT
                        : getMapAdapter(WorldMapEditor.this).mapSectionId;
                int mapId2 = pos2 == 0 ? MapConstants.SECTION_LIMIT
                        : getMapAdapter(WorldMapEditor.this).dungeonSectionId;
                // Per-section tables start at section 88, so mapSectionId 90 gives sectionIndex 2.
                // Its corner entry is then at sMapSectionTopLeftCorners + 8 and its size entry at
                // sMapSectionDimensions + 8.
                int sectionIndex = mapId1 - (pos1 == 0 ? 0 : 88);
                RichTextItem nameItem1 = (RichTextItem) getMapSpinner(WorldMapEditor.this).getSelectedItem();
                final RichTextItem nameItem2 = (RichTextItem) getDestSpinner(WorldMapEditor.this).getSelectedItem();
                int offset2 = 0;
                ByteChunk nameBuffer1 = romReader.getBuffer("mapName1Buffer");
                if (nameBuffer1 != null) {
                    // getOffset returns the bytes the name took, and adding it to offset2 keeps
                    // the next relocated block after it.
                    int offsetAdd = nameBuffer1.getOffset(getMapNameRom(WorldMapEditor.this), offset + offset2, true);
                    offset2 += offsetAdd;
                    nameItem1.setUseHex(nameBuffer1.getBytes());
                    sb.append("修改地图名称：[");
                    sb.append(NumberUtils.toHex(mapId1, 2));
                    sb.append("] 【");
                    sb.append(getNameHolder(WorldMapEditor.this).getLabel(nameBuffer1.getTerminatedBytes()));
                    sb.append("】->【");
                    sb.append(nameItem1.getName());
                    sb.append("】");
                    changed.add(nameItem1);
                }
                ByteChunk nameBuffer2 = romReader.getBuffer("mapName2Buffer");
                if (nameBuffer2 != null) {
                    int offsetAdd = nameBuffer2.getOffset(getDungeonNameRom(WorldMapEditor.this), offset + offset2, true);
                    offset2 += offsetAdd;
                    nameItem2.setUseHex(nameBuffer2.getBytes());
                    sb.append("修改地图名称：[");
                    sb.append(NumberUtils.toHex(mapId2, 2));
                    sb.append("] 【");
                    sb.append(getSecondNameHolder(WorldMapEditor.this).getLabel(nameBuffer2.getTerminatedBytes()));
                    sb.append("】->【");
                    sb.append(nameItem2.getName());
                    sb.append("】");
                    changed.add(nameItem2);
                } else if (nameItem2.getOffset() >= 0 && nameItem2.getPosition() <= 0) {
                    if (nameBuffer1 != null) {
                        nameItem2.setUseHex(nameBuffer1.getBytes());
                    }
                }
                Point newPoint = new Point(getXControl(WorldMapEditor.this).getValue(),
                        getYControl(WorldMapEditor.this).getValue());
                // Each corner entry is 4 bytes, x then y as shorts, and is written only when the
                // point differs from the loaded one.
                if (!getMapAdapter(WorldMapEditor.this).mapImage.equals(newPoint)) {
                    getSectionCorners(WorldMapEditor.this).set(sectionIndex, newPoint);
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
                ByteChunk overridesBuffer = romReader.getBuffer("sPlayerPositionRegionMapOverridesBuffer");
                if (overridesBuffer != null) {
                    int adj;
                    // A zero overrides pointer means the patch is not installed. The reading code
                    // is written at HandleOverrides and the table is placed 0xc0 bytes after it.
                    if (getOverridesPointer(WorldMapEditor.this) == 0) {
                        // 未安装补丁时，先写入读取修正点表的代码
                        int baseOffset = m.GetPlayerPositionOnRegionMap_HandleOverrides();
                        adj = baseOffset + 0xc0;
                        final BitPlane reader = getOverridesPatch(WorldMapEditor.this);
                        reader.writeBytes("sPlayerPositionRegionMapOverrides", adj);
                        int r0 = adj - 4;
                        setCursorIndex(WorldMapEditor.this, r0);
                        getOverridesFillWriter(WorldMapEditor.this).fill(adj, 864, 119);
                        getPatchWriter(WorldMapEditor.this).writeBytes(baseOffset, reader.getBytes());
                    } else if (overridesBuffer.getLength() > 0) {
                        adj = offset + offset2;
                        offset2 += overridesBuffer.getLength();
                    } else {
                        adj = getPointerReader(WorldMapEditor.this)
                                .readPointer(getOverridesPointer(WorldMapEditor.this));
                    }
                    // Entries are 4 bytes each and followed by a terminator whose first byte is
                    // SECTION_LIMIT. With 3 points they sit at adj, adj + 4 and adj + 8, and the
                    // terminator at adj + 12.
                    for (int i = 0; i < getOverridePoints(WorldMapEditor.this).size(); i++) {
                        getOverridePoints(WorldMapEditor.this).get(i)
                                .setBytes(getSelectedSectionValue(WorldMapEditor.this), adj + i * 4);
                    }
                    getTerminatorWriter(WorldMapEditor.this).writeBytes(
                            adj + getOverridePoints(WorldMapEditor.this).size() * 4,
                            new byte[]{(byte) MapConstants.SECTION_LIMIT, 0, 0, 0});
                    getAddressWriter(WorldMapEditor.this).writePointer(getOverridesPointer(WorldMapEditor.this), adj);
                    // When points were removed, the stale tail after the terminator is
                    // overwritten. For example, 5 original points and 3 now clear 8 bytes from adj
                    // + 16.
                    int freedLength = (getOriginalOverridePoints(WorldMapEditor.this).size()
                            - getOverridePoints(WorldMapEditor.this).size()) * 4;
                    if (freedLength > 0) {
                        getOverridesClearWriter(WorldMapEditor.this).fill(
                                adj + (getOverridePoints(WorldMapEditor.this).size() + 1) * 4, freedLength, 119);
                    }
                    sb.append("\n修改大地图定位坐标修正点");
                }
                int mapIndex = getSectionSpinner(WorldMapEditor.this).getSelectedItemPosition();
                int[][] baseIds = getPrimaryLayers(WorldMapEditor.this).get(mapIndex);
                int[][] baseIds2 = getSecondaryLayers(WorldMapEditor.this).get(mapIndex);
                int layerOffset = getLayerOffsets(WorldMapEditor.this)[mapIndex];
                final Point point1 = getWorldMapView(WorldMapEditor.this).getMapSectionPoint();
                // Both planes are stored back to back with COLS * ROWS bytes each, so plane 1
                // starts COLS * ROWS bytes after layerOffset. Only the cell at the selected point
                // is written, at y * COLS + x within its plane.
                for (int plane = 0; plane < 2; plane++) {
                    final int baseIndex = WorldMapImageView.COLS * WorldMapImageView.ROWS * plane + layerOffset;
                    boolean found = false;
                    for (int y = 0; y < WorldMapImageView.ROWS && !found; y++) {
                        for (int x = 0; x < WorldMapImageView.COLS && !found; x++) {
                            if (point1.equals(x, y)) {
                                int cellIndex = y * WorldMapImageView.COLS + x;
                                int cellOffset = baseIndex + cellIndex;
                                if (plane == 0) {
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
                // With no section chosen in either spinner, saving stops here. Fly points, flags
                // and heal locations are left untouched.
                if (pos1 == 0 && pos2 == 0) {
                    getChangeTracker(WorldMapEditor.this).reset();
                    getEditLog(WorldMapEditor.this).setStatus(EditorTool.WORLD_MAP, "大地图编辑器", sb.toString().trim());
                    return;
                }
                int newIndex1 = -1;
                // newIndex1 stays -1 unless the pending fly point already exists in the list.
                if (getMapAdapter(WorldMapEditor.this).pendingImportType != null) {
                    newIndex1 = getFlyPoints(WorldMapEditor.this)
                            .indexOf(getMapAdapter(WorldMapEditor.this).pendingImportType);
                }
                StringBuilder flyLog = new StringBuilder();
                int healTable = getRomHelper(WorldMapEditor.this).getRomContext().getHealLocationTable();
                ByteChunk healBuffer = romReader.getBuffer("healLocationBuffer");
                int newHealTable;
                // With no healLocationBuffer the fly point table is neither moved nor resized and
                // no new point is appended. A zero-length buffer leaves the table in place and
                // appends at its end (8 bytes per point). A non-zero buffer copies the table into
                // free space at offset + offset2 before the new point is added.
                if (healBuffer != null) {
                    int healLength = healBuffer.getLength();
                    int flyPointAddr;
                    if (healLength == 0) {
                        flyPointAddr = getFlyPoints(WorldMapEditor.this).size() * 8 + healTable;
                        newHealTable = 0;
                    } else {
                        // 把飞行点表搬到新空间，并改写所有引用它的指针
                        newHealTable = offset + offset2;
                        int healTableSize = getFlyPoints(WorldMapEditor.this).size() * 8;
                        getHealCopyWriter(WorldMapEditor.this).copy(healTable, newHealTable, healTableSize);
                        RomBuffer fillBuffer = getHealFillBuffer(WorldMapEditor.this);
                        flyPointAddr = newHealTable + healTableSize;
                        fillBuffer.fillRange(flyPointAddr, newHealTable + healLength, 127);
                        getHealFreeWriter(WorldMapEditor.this).freeSpace(healTable, healTableSize);
                        getHealIndexPointerWriter(WorldMapEditor.this)
                                .writePointer(m.GetHealLocationIndexByMap() + 36, newHealTable);
                        RomBuffer healByMapBuffer = getHealByMapPointerBuffer(WorldMapEditor.this);
                        int healPtr = m.GetHealLocationByMap() + 28;
                        // The two lookup pointers get an address one 8-byte entry before the
                        // table, while the index pointer gets the table itself. Heal indices
                        // written to the map heal table are fly point index + 1, so index 0 never
                        // refers to a table entry.
                        int healBase = newHealTable - 8;
                        healByMapBuffer.writePointer(healPtr, healBase);
                        getHealPointerWriter(WorldMapEditor.this).writePointer(m.GetHealLocation() + 20, healBase);
                    }
                    // A pending point not found in the list is appended and written just past the
                    // existing entries.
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
                    // These run after the append so the count includes the new point. The limit
                    // byte is count - 1 and the count byte is count; with 21 points they are 20
                    // and 21.
                    getHealIndexLimitWriter(WorldMapEditor.this).writeByte(m.GetHealLocationIndexByMap() + 44,
                            getFlyPoints(WorldMapEditor.this).size() - 1);
                    getHealCountWriter(WorldMapEditor.this).writeByte(m.GetHealLocation() + 6,
                            getFlyPoints(WorldMapEditor.this).size());
                    // offset2 moves past the whole reserved buffer, not just the bytes used, so
                    // the next block never overlaps the filled tail.
                    offset2 += healLength;
                } else {
                    newHealTable = 0;
                }
                // This handles a point that is already in the table, or one appended while the
                // table stayed in place. For the appended case the address matches flyPointAddr:
                // with 20 old points, newIndex1 is 20 and both give healTable + 160.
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
                // relocateFlags is true only for a real flag (not 0 or 65535) when no fly flag
                // table exists yet. It is then true when the section has no stored flag entry, or
                // when its entry has ROM offset 0 and holds a different value. An entry at offset
                // 0 that already holds the same flag needs no relocation.
                if (flagId != 0 && flagId != 65535 && getFlyFlags(WorldMapEditor.this).isEmpty()) {
                    NumericValue flagValue = getFlagValues(WorldMapEditor.this).get(mapId1);
                    relocateFlags = (!NumberUtils.isEqual(flagValue, flagId) && flagValue != null
                            && flagValue.getOffset() == 0 ? null : flagValue) == null;
                } else {
                    relocateFlags = false;
                }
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
                // If either section needs its flag table rebuilt, both the primary and the second
                // flag blocks take the rebuild branch. A change to one relocation test therefore
                // affects both tables.
                if (!relocateFlags && !relocateDungeonFlags) {
                    boolean flagWritten;
                    if (!getFlyFlags(WorldMapEditor.this).isEmpty()) {
                        if (mapId1 < 0) {
                            flagWritten = false;
                        } else {
                            // One short per section from 88, so section 90 uses index 2. Sections
                            // past the table's end are not written.
                            int flagIndex = mapId1 - 88;
                            if (flagIndex >= getFlyFlags(WorldMapEditor.this).size()) {
                                flagWritten = false;
                            } else {
                                getFlyFlags(WorldMapEditor.this).set(flagIndex, flagId);
                                RomBuffer tableReader = getFlagTableReader(WorldMapEditor.this);
                                mapsecTypeAddr += 68;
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
                    // it, with one short per section from 88 up to SECTION_LIMIT - 1. Because
                    // flyFlags ends up non-empty, later saves take the in-place table branch
                    // above.
                    int flagAddr = mapsecTypeAddr + 120;
                    BitPlane flagPatch = getFlagPatch(WorldMapEditor.this);
                    flagPatch.writeBytes("sFlyPosFlags", flagAddr);
                    flagPatch.writeBytes("FlagGet", m.FlagGet() | 1);
                    getFlagPatchWriter(WorldMapEditor.this).writeBytes(mapsecTypeAddr, flagPatch.getBytes());
                    setFlyFlags(WorldMapEditor.this, new ArrayList<>());
                    List<Integer> newFlags = new ArrayList<>();
                    NumberUtils.getHexLabel(mapId1);
                    NumberUtils.getHexLabel(flagId);
                    for (int sectionId = 88; sectionId < MapConstants.SECTION_LIMIT; sectionId++) {
                        int flag;
                        if (sectionId == mapId1) {
                            flag = flagId;
                        } else {
                            flag = getFlyFlag(WorldMapEditor.this, sectionId);
                        }
                        // 0 and 65535 are both treated as no flag by the relocation test, and the
                        // table stores 65535 for both.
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
                    getFlyFlags(WorldMapEditor.this).addAll(newFlags);
                    // The per-section flag entries are dropped because the rebuilt table now holds
                    // every section's flag.
                    getFlagValues(WorldMapEditor.this).clear();
                    sb.append("\n设置飞行点/定位 flag为 0x");
                    sb.append(NumberUtils.toHex(flagId, 4));
                }
                if (!relocateFlags && !relocateDungeonFlags) {
                    boolean flagWritten;
                    if (!getDungeonFlyFlags(WorldMapEditor.this).isEmpty()) {
                        if (mapId2 < 0) {
                            flagWritten = false;
                        } else {
                            int flagIndex = mapId2 - 88;
                            if (flagIndex >= getDungeonFlyFlags(WorldMapEditor.this).size()) {
                                flagWritten = false;
                            } else {
                                getDungeonFlyFlags(WorldMapEditor.this).set(flagIndex, dungeonFlagId);
                                RomBuffer tableReader = getDungeonFlagTableReader(WorldMapEditor.this);
                                dungeonTypeAddr += 68;
                                // The dungeon table is read through the pointer 68 bytes past
                                // GetDungeonMapsecType.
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
                    int flagAddr = dungeonTypeAddr + 80;
                    BitPlane flagPatch = getDungeonFlagPatch(WorldMapEditor.this);
                    flagPatch.writeBytes("sFlyPosFlags", flagAddr);
                    flagPatch.writeBytes("FlagGet", m.FlagGet() | 1);
                    getDungeonFlagPatchWriter(WorldMapEditor.this).writeBytes(dungeonTypeAddr, flagPatch.getBytes());
                    setDungeonFlyFlags(WorldMapEditor.this, new ArrayList<>());
                    List<Integer> newFlags = new ArrayList<>();
                    for (int sectionId = 88; sectionId < MapConstants.SECTION_LIMIT; sectionId++) {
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
                // number, heal index) for sections 88 up to SECTION_LIMIT - 1, followed by a
                // terminator. It is the last block in free space, so offset2 is not advanced
                // afterwards.
                ByteChunk mapHealBuffer = romReader.getBuffer("mapHealLocationsBuffer");
                if (mapHealBuffer != null) {
                    // 重写整张 sMapHealLocations 表到新空间
                    int tableAddr = offset2 + offset;
                    List<Triple> newEntries = new ArrayList<>();
                    int writeAddr = tableAddr;
                    for (int sectionId = 88; sectionId < MapConstants.SECTION_LIMIT; sectionId++) {
                        Triple entry;
                        if (sectionId == mapId1) {
                            entry = getMapAdapter(WorldMapEditor.this).pendingSectionRef;
                        } else {
                            int entryIndex = sectionId - 88;
                            if (entryIndex < getMapHealLocations(WorldMapEditor.this).size()) {
                                entry = getMapHealLocations(WorldMapEditor.this).get(entryIndex);
                            } else {
                                // Sections beyond the loaded list get group 1, number 1 and heal
                                // index 0. These entries are appended to the list afterwards so it
                                // stays aligned with the ROM table.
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
                        if (sectionId == mapId1) {
                            // The selected section always gets newIndex1 + 1, so a section without
                            // a fly point gets 0.
                            healIndex = newIndex1 + 1;
                        }
                        getHealGroupWriter(WorldMapEditor.this).writeByte(writeAddr, group);
                        getHealNumWriter(WorldMapEditor.this).writeByte(writeAddr + 1, num);
                        getHealIndexWriter(WorldMapEditor.this).writeByte(writeAddr + 2, healIndex);
                        writeAddr += 3;
                    }
                    getHealTerminatorWriter(WorldMapEditor.this).writeByte(writeAddr, 127);
                    getMapHealLocations(WorldMapEditor.this).addAll(newEntries);
                    getMapHealLocations(WorldMapEditor.this).set(sectionIndex,
                            getMapAdapter(WorldMapEditor.this).pendingSectionRef);
                    getFlyWarpPointerWriter(WorldMapEditor.this).writePointer(m.SetFlyWarpDestination() + 44, tableAddr);
                    mapHealBuffer.getLength();
                } else {
                    // This is the in-place update. For sectionIndex 2 the entry is at
                    // sMapHealLocations + 6, and a missing reference defaults to group 1, number
                    // 1.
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
                StringBuilder message = sb.append("\n设置定位地图为【")
                        .append(getMapNameLabel(WorldMapEditor.this).getText()).append("】").append(flyLog);
                // 更新内部状态
                getSaveTracker(WorldMapEditor.this).reset();
                getSaveLog(WorldMapEditor.this).setStatus(EditorTool.WORLD_MAP, "大地图编辑器",
                        message.toString().trim());
                getMapAdapter(WorldMapEditor.this).dirty = false;
            }

            @Override
            public void onSuccess() {
                setValueText(WorldMapEditor.this, "保存成功");
                if (getPendingIndexA(WorldMapEditor.this) != -1 && getPendingIndexB(WorldMapEditor.this) != -1) {
                    // Spinner positions are section id - 88 + 1 because position 0 is the
                    // no-section entry, so section 90 selects position 3.
                    getMapSpinner(WorldMapEditor.this).setSelection(getPendingIndexA(WorldMapEditor.this) - 88 + 1);
                    getDestSpinner(WorldMapEditor.this).setSelection(getPendingIndexB(WorldMapEditor.this) - 88 + 1);
                    restoreSelections(WorldMapEditor.this, getPendingIndexA(WorldMapEditor.this),
                            getPendingIndexB(WorldMapEditor.this));
                    setPendingIndexA(WorldMapEditor.this, -1);
                    setPendingIndexB(WorldMapEditor.this, -1);
                }
                // Only names that received new bytes are passed on, and only after a successful
                // save.
                if (!changed.isEmpty()) {
                    FolderPickerActivity.show(changed);
                }
            }
        });
    }
}
