/*
 * Saves one world map section's edits into the ROM through a RomAccessor: its name, its cell on
 * the region map layout, its region map entry and, for a real section, its fly point and heal
 * point, fly flag, fly icon type, heal location and script tokens. applyChanges hands
 * onConfigChange an adapter whose apply() runs these steps in a fixed order. Each optional
 * LayerMap buffer that is present moves its table into the free space starting at baseOffset, back
 * to back in that order, and the pointers or routine code that read the table are patched. The
 * fields hold the shown section (SectionState), per-section tables read from the ROM and two
 * routine templates, and the static accessors reach them from the adapter. Once a table is moved,
 * flyFlags and iconList hold every section's value and win over the fallbacks in getFlyFlag and
 * getIconType.
 */
package app.tools.editor.ui.worldmap;

import android.graphics.Point;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.tools.editor.listener.ActionListAdapter;
import app.ui.dialog.SearchPickerDialog;
import app.rom.tools.dialog.MapPickerDialog;
import app.cache.codec.image.LayerMap;
import app.cache.codec.image.ByteChunk;
import app.cache.bitmap.Triple;
import app.tools.editor.patch.model.RegionMapEntry;
import app.cache.bitmap.LayerIndex;
import app.tools.editor.data.map.ElementConsumer;
import app.editor.core.util.BitPlane;
import app.util.HexFormat;
import app.tools.editor.data.MapSectionDialog;
import app.tools.editor.data.rom.MapSections;
import app.cache.io.CoverSection;
import app.data.numeric.IntValue;
import app.worldmap.editor.BaseMapActivity;
import app.gba.editor.core.rom.RomAccessor;
import app.romhack.core.buffer.model.HealLocations;
import app.ui.dialog.ConfirmDialog;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.CustomSpinner;
import app.input.codec.RichTextItem;
import java.util.HashMap;

/**
 * 本 Activity 负责「大地图 map_section / 飞行点 / 图标类型」的读写。
 * <p>
 * This copy holds the save step only (applyChanges(int, LayerMap), which writes what the
 * collected buffers make room for). The views and the other steps (initViews, getPreview,
 * showMapInfo, applyChanges(), selectMap) are not in it, so the class is abstract; in the build
 * the screen is FlyPointEditor.
 */
public abstract class FlyDestIcons extends BaseMapActivity {

    /**
     * Cached heal location per section id, indexed by id; when the save step rewrites the whole
     * table it appends entries so that index i stays section i.
     */
    public List<Triple> healLocationCache;
    public TextView mapNameView;
    public SearchPickerDialog pickerDialog;
    public View flyDestView;
    public View mapSectionView;
    public MapPickerDialog mapPicker;
    public TextView mapSectionIdText;
    public NumberEditText flagValue;
    public List<ElementConsumer> selectedItems;
    public Spinner modeSpinner;
    public TextView coordText;
    public View panelView;
    public View detailPanel;
    /**
     * Region map entries by section id; the save step replaces the saved section's entry with a
     * copy placed at the selected cell.
     */
    public Map<Integer, RegionMapEntry> regionEntryCache;
    public TextView healNameView;
    public final int[][] sectionFlags;
    public LayerIndex patchTable;
    /**
     * Script patches by section id; on save their tokens receive the 1-based fly point and heal
     * point indices.
     */
    public Map<Integer, ScriptPatch> scriptPatches;
    /**
     * Fly icon type per section once the icon table was moved; while it is empty, getIconType uses
     * its fixed rules instead.
     */
    public List<Integer> iconList;
    /**
     * Fly flag per section id, each IntValue carrying the ROM offset (getOffset) that the save
     * step writes the new flag back to; emptied once the flag table is moved.
     */
    public Map<Integer, IntValue> flyPointsList;
    public ElementConsumer elementConsumer;

    /**
     * Registers the save for the shown section with onConfigChange. baseOffset is the start of
     * free space for moved tables and patchMap names the buffers to place there; after each buffer
     * is used its size is added to offset1, so tables follow in the order name, fly point table,
     * flag table, icon table, heal location table. changes collects renamed spinner entries for
     * onReset.
     */
    public final void applyChanges(int baseOffset, LayerMap patchMap) {
        List<ElementConsumer> changes = new ArrayList<>();
        onConfigChange(new ActionListAdapter() {
            @Override
            public void apply() {
                editDialog(FlyDestIcons.this).dismiss();
                StringBuilder tipBuilder = new StringBuilder();
                RomMapping mapping = romContext(FlyDestIcons.this).getRom().getMapping();
                int selectedItemPosition = mapSpinner(FlyDestIcons.this).getSelectedItemPosition();
                ElementConsumer mapInfoInfo = (ElementConsumer) mapSpinner(FlyDestIcons.this).getSelectedItem();
                // Position 0 is the placeholder and is saved as MAPSEC_NONE; any other position
                // saves state.index, not the spinner position.
                int sectionId = selectedItemPosition == 0 ? MapSections.MAPSEC_NONE : state(FlyDestIcons.this).index;

                ByteChunk mapHeaderBuffer = patchMap.getBuffer("mapNameBuffer");
                // Running offset into the free space at baseOffset; each placed buffer adds its
                // size so the next table starts right after it.
                int offset1 = 0;
                if (mapHeaderBuffer != null) {

                    // offset1 advances by what write returns, so later tables start past the new
                    // name.
                    offset1 = offset1 + mapHeaderBuffer.write(nameWriter(FlyDestIcons.this), baseOffset + offset1, true);
                    mapInfoInfo.setName(mapHeaderBuffer.label());

                    tipBuilder.append("修改地图名称：[").append(HexFormat.toPaddedHex(sectionId, 2)).append("").append(textDecoder(FlyDestIcons.this).decode(mapHeaderBuffer.value())).append("").append(mapInfoInfo.label()).append("");
                    // The renamed entry is kept so onReset can pass it to MapSectionDialog.apply.
                    changes.add(mapInfoInfo);
                }


                // The address grows by 1 for each cell passed, row after row, so cell (x, y) is at
                // sRegionMap_MapSectionLayout + y * regionWidth + x; for example (2, 1) on a
                // 10-wide map is 12 bytes in.
                int mapSection = mapping.sRegionMap_MapSectionLayout();
                Point selectedMapSectionPoint = worldMapView(FlyDestIcons.this).getMapSectionPoint();
                loopRow:
                for (int i = 0; i < WorldMapImageView.regionHeight; i++) {
                    for (int i1 = 0; i1 < WorldMapImageView.regionWidth; i1++) {
                        // Only the selected cell is written, and only when its id differs; the
                        // labeled break ends both loops there. A point off the grid writes
                        // nothing.
                        if (selectedMapSectionPoint.equals(i1, i)) {
                            if (sectionLayout(FlyDestIcons.this)[i][i1] != sectionId) {
                                // sectionLayout returns sectionFlags itself, so this also changes
                                // what refresh draws.
                                sectionLayout(FlyDestIcons.this)[i][i1] = sectionId;
                                layoutWriter(FlyDestIcons.this).setValue(mapSection, sectionId);
                                tipBuilder.append("\n设置大地图坐标点(").append(i1).append(",").append(i).append("").append(mapInfoInfo.toString()).append("");
                            }
                            break loopRow;
                        } else {
                            mapSection++;
                        }
                    }
                }
                // An unsaved entry in state wins; without one, the cached entry for the section is
                // reused so the section still moves to the selected cell.
                RegionMapEntry visiblyLayers =
                        state(FlyDestIcons.this).regionMapEntry == null ?
                                (RegionMapEntry) regionMapEntries(FlyDestIcons.this).get(sectionId) : state(FlyDestIcons.this).regionMapEntry;
                if (visiblyLayers != null) {
                    RegionMapEntry localChunk = RegionMapEntry.withPosition(visiblyLayers, selectedMapSectionPoint.x, selectedMapSectionPoint.y);
                    regionMapEntries(FlyDestIcons.this).put(sectionId, localChunk);
                    // Entries are 8 bytes, so section 3 is written 24 bytes after
                    // gRegionMapEntries.
                    int mapEntries = mapping.gRegionMapEntries() + sectionId * 8;
                    localChunk.writeTo(entryWriter(FlyDestIcons.this), mapEntries);
                }
                // With the placeholder selected only name, layout and entry are saved; the fly
                // point, flag, icon and heal location steps need a real section id.
                if (selectedItemPosition == 0) {
                    worldMapPreview(FlyDestIcons.this).refresh();
                    //通知
                    notifier(FlyDestIcons.this).showNotification(CoverSection.WORLD_MAP, "大地图编辑器", tipBuilder.toString().trim());
                    return;
                }


                //飞行点
                int flyPointsIndex = state(FlyDestIcons.this).flyPoint != null ? flyPoints(FlyDestIcons.this).indexOf(state(FlyDestIcons.this).flyPoint) : -1;
                //复活点
                int offset = state(FlyDestIcons.this).healPoint != null ? flyPoints(FlyDestIcons.this).indexOf(state(FlyDestIcons.this).healPoint) : -1;
                // flyPointsIndex and offset are the fly point's and heal point's positions in
                // flyPoints, -1 when state has none or it is not in the table yet; they are later
                // stored as 1-based indices, where -1 becomes 0.
                StringBuilder flyPointsTipBuilder = new StringBuilder();
                // Start of the fly point table; entries are 8 bytes, so entry n is at flyDestIds +
                // n * 8.
                int flyDestIds = romSource(FlyDestIcons.this).getRom().flyPointsOffset();
                ByteChunk healLocationBuffer = patchMap.getBuffer("healLocationBuffer");
                int newTableOffset = 0;
                // Without this buffer nothing is appended: a point missing from flyPoints keeps
                // index -1 and is neither added nor saved.
                if (healLocationBuffer != null) {
                    int healLocationSize = healLocationBuffer.size();
                    int flyPointWriteOffset;
                    //之前无数据
                    if (healLocationSize == 0) {
                        // An empty buffer leaves the table in place and new points go right after
                        // its last entry; with 20 entries the next one is 160 bytes past
                        // flyDestIds.
                        flyPointWriteOffset = flyPoints(FlyDestIcons.this).size() * 8 + flyDestIds;
                    } else {
                        // Otherwise the table moves to free space: old entries are copied, the
                        // rest of the buffer is filled with 0x7F, the old bytes become 0xFF and
                        // three pointers are redirected, two of them to one 8-byte entry before
                        // the new start. newTableOffset stays 0 when the table does not move,
                        // which the save steps below test.
                        newTableOffset = baseOffset + offset1;
                        int flyPointsTotal = flyPoints(FlyDestIcons.this).size() * 8;
                        tableWriter(FlyDestIcons.this).copyRange(flyDestIds, newTableOffset, flyPointsTotal);
                        flyPointWriteOffset = newTableOffset + flyPointsTotal;
                        fillWriter(FlyDestIcons.this).fill(flyPointWriteOffset, newTableOffset + healLocationSize, 0x7F);
                        freeWriter(FlyDestIcons.this).fillFF(flyDestIds, flyPointsTotal);
                        healIndexWriter(FlyDestIcons.this).writePointer(36 + mapping.GetHealLocationIndexByMap(), newTableOffset);
                        healByMapWriter(FlyDestIcons.this).writePointer(mapping.GetHealLocationByMap() + 28, newTableOffset - 8);
                        healWriter(FlyDestIcons.this).writePointer(mapping.GetHealLocation() + 20, newTableOffset - 8);
                    }
                    //新增飞行点
                    if (flyPointsIndex == -1 && state(FlyDestIcons.this).flyPoint != null) {
                        // A new point is appended to flyPoints and written at the next free slot;
                        // its index is the old count, so a 21st entry gets index 20.
                        int flyPointsNum = flyPoints(FlyDestIcons.this).size();
                        flyPoints(FlyDestIcons.this).add(state(FlyDestIcons.this).flyPoint);
                        state(FlyDestIcons.this).flyPoint.writeTo(flyPointWriter(FlyDestIcons.this), flyPointWriteOffset);
                        flyPointWriteOffset += 8;
                        flyPointsTipBuilder.append("\n新增飞行点【").append(flyPointNameText(FlyDestIcons.this).getText()).append("").append(state(FlyDestIcons.this).flyPoint.label()).append("").append(state(FlyDestIcons.this).flyPoint.value()).append("");
                        flyPointsIndex = flyPointsNum;
                    }
                    // The heal point goes after the fly point, so when both are new it takes the
                    // following slot and the index one higher.
                    if (offset == -1 && state(FlyDestIcons.this).healPoint != null) {
                        int flyPointsNum = flyPoints(FlyDestIcons.this).size();
                        flyPoints(FlyDestIcons.this).add(state(FlyDestIcons.this).healPoint);
                        state(FlyDestIcons.this).healPoint.writeTo(healPointWriter(FlyDestIcons.this), flyPointWriteOffset);
                        flyPointsTipBuilder.append("\n新增飞行点【").append(healPointNameText(FlyDestIcons.this).getText()).append("").append(state(FlyDestIcons.this).healPoint.label()).append("").append(state(FlyDestIcons.this).healPoint.value()).append("");
                        offset = flyPointsNum;
                    }
                    // Both counts are rewritten from the list after any append: count - 1 at
                    // GetHealLocationIndexByMap's offset and count at GetHealLocation's.
                    countWriter(FlyDestIcons.this).setValue(mapping.GetHealLocationIndexByMap() + 44, flyPoints(FlyDestIcons.this).size() - 1);
                    healCountWriter(FlyDestIcons.this).setValue(mapping.GetHealLocation() + 6, flyPoints(FlyDestIcons.this).size());
                    offset1 += healLocationSize;
                }
                // Existing points are saved in place only while the table is not moved, since a
                // moved table holds the copied entries. With an empty buffer a just-added point is
                // written again here at the same address.
                if (flyPointsIndex != -1 && newTableOffset == 0) {
                    state(FlyDestIcons.this).flyPoint.writeTo(flyPointSaveWriter(FlyDestIcons.this), flyPointsIndex * 8 + flyDestIds);
                    flyPointsTipBuilder.append("\n保存飞行点【").append(flyPointNameText(FlyDestIcons.this).getText()).append("").append(state(FlyDestIcons.this).flyPoint.label()).append("").append(state(FlyDestIcons.this).flyPoint.value()).append("");
                }
                if (offset != -1 && newTableOffset == 0) {
                    state(FlyDestIcons.this).healPoint.writeTo(healPointSaveWriter(FlyDestIcons.this), flyDestIds + offset * 8);
                    flyPointsTipBuilder.append("\n保存飞行点【").append(healPointNameText(FlyDestIcons.this).getText()).append("").append(state(FlyDestIcons.this).healPoint.label()).append("").append(state(FlyDestIcons.this).healPoint.value()).append("");
                }


                //flag
                ByteChunk flyPosFlagsBuffer = patchMap.getBuffer("flyPosFlagsBuffer");
                // flyFlag is the value typed for this section; writeIndex is the address at
                // GetMapsecType, where the flag template is written when the table moves.
                int flyFlag = flagEdit(FlyDestIcons.this).getIntValue();
                int writeIndex = mapping.GetMapsecType();
                // A flag buffer moves the flag table to free space as MAPSEC_NONE 2-byte entries
                // and replaces the code at writeIndex with the flag template, its slots filled.
                if (flyPosFlagsBuffer != null) {
                    int flyPosZone = baseOffset + offset1;

                    BitPlane bitPlane = flagSymbols(FlyDestIcons.this);
                    bitPlane.put("MAPSEC_NONE", MapSections.MAPSEC_NONE);
                    bitPlane.put("sFlyPosFlags", flyPosZone);
                    bitPlane.put("FlagGet", mapping.FlagGet() | 0x1);

                    // flyFlags is replaced by an empty list before the loop, so getFlyFlag falls
                    // back to flyPointsList for every other section here.
                    setFlyFlags(FlyDestIcons.this, new ArrayList<>());

                    //写flag
                    List<Integer> copyList = new ArrayList<>();
                    for (int i = 0; i < MapSections.MAPSEC_NONE; i++) {
                        int flagData = i == sectionId ? flyFlag : getFlyFlag(FlyDestIcons.this, i);
                        //未设置
                        if (flagData == 0) {
                            // An unset flag (0) is stored as 0xfefe, and that value, not 0, goes
                            // into flyFlags as well.
                            flagData = 0xfefe;
                        }
                        copyList.add(flagData);
                        flagWriter(FlyDestIcons.this).writeShortAt(flyPosZone, flagData);
                        // Entries are 2 bytes, so section i sits at sFlyPosFlags + i * 2.
                        flyPosZone += 2;
                    }
                    flyFlags(FlyDestIcons.this).addAll(copyList);
                    // Once flyFlags is filled it wins in getFlyFlag, so the offset-carrying values
                    // are dropped.
                    flagValues(FlyDestIcons.this).clear();
                    // The code goes in after the table it points to has been written.
                    flagTableWriter(FlyDestIcons.this).apply(writeIndex, bitPlane.value());
                    //通知
                    tipBuilder.append("\n设置飞行点/定位 flag为 0x").append(HexFormat.toPaddedHex(flyFlag, 4));
                    offset1 += flyPosFlagsBuffer.size();
                } else if (!flyFlags(FlyDestIcons.this).isEmpty()) {
                    // Table already moved: the template holds the table address at byte 0x44, so
                    // the pointer read at writeIndex + 68 (0x44) is the table start. Ids outside
                    // the list write nothing.
                    if (sectionId >= 0 && sectionId < flyFlags(FlyDestIcons.this).size()) {
                        flyFlags(FlyDestIcons.this).set(sectionId, flyFlag);
                        int zSelfWriteOffset = pointerReader(FlyDestIcons.this).readPointer(68 + writeIndex) + sectionId * 2;
                        flagUpdateWriter(FlyDestIcons.this).writeShortAt(zSelfWriteOffset, flyFlag);
                        //通知
                        tipBuilder.append("\n设置飞行点/定位 flag为 0x").append(HexFormat.toPaddedHex(flyFlag, 4));
                    }
                } else {
                    // Neither moved nor buffered: the flag is written back at the offset it came
                    // from, and only if one is known for this section.
                    if (flagValues(FlyDestIcons.this).get(sectionId) != null) {
                        IntValue flagOv = (IntValue) flagValues(FlyDestIcons.this).get(sectionId);
                        flagOv.set(flyFlag);
                        flagValueWriter(FlyDestIcons.this).writeShortAt(flagOv.getOffset(), flyFlag);
                        //通知
                        tipBuilder.append("\n设置飞行点/定位 flag为 0x").append(HexFormat.toPaddedHex(flyFlag, 4));
                    }
                }

                ByteChunk flyIconTypeTableBuffer = patchMap.getBuffer("flyIconTypeTableBuffer");
                // An icon buffer moves the icon table to free space, one byte per section, with
                // the icon template placed HexFormat.alignTo4(MAPSEC_NONE) bytes after the table
                // start; CreateFlyDestIcons and TryCreateRedOutlineFlyDestIcons are then patched
                // at fixed offsets to use it.
                if (flyIconTypeTableBuffer != null) {
                    int iconDataZone = baseOffset + offset1;
                    // Stored so later saves without a buffer can write this section's byte at
                    // iconTypeTableOffset + sectionId.
                    setIconTableOffset(FlyDestIcons.this, iconDataZone);

                    int zWriteOffset = HexFormat.alignTo4(MapSections.MAPSEC_NONE) + iconDataZone;

                    int createFlyDestIcons = mapping.CreateFlyDestIcons();
                    int redOutlineFlyDestIcons = mapping.TryCreateRedOutlineFlyDestIcons();

                    //对共用的指向地址address进行修改
                    BitPlane bitPlane = FlyDestIcons.this.createIconSymbols();
                    bitPlane.put("MAPSEC_NONE", MapSections.MAPSEC_NONE);
                    bitPlane.put("MAPSEC_NONE-2", MapSections.MAPSEC_NONE);
                    // Each address slot is a routine address plus a fixed offset plus 1; the
                    // getFlyFlag slot is taken from writeIndex, the address at GetMapsecType.
                    bitPlane.put("CreateFlyDestIcons_Continue", createFlyDestIcons + 0x10 + 1);
                    bitPlane.put("CreateFlyDestIcons_End", createFlyDestIcons + 0xfc + 1);
                    bitPlane.put("CreateFlyDestIcons_Inner", createFlyDestIcons + 0x2a + 1);
                    bitPlane.put("FlyIconTypeTable", iconDataZone);
                    bitPlane.put("getFlyFlag", writeIndex + 32 + 1);
                    bitPlane.put("TryCreateRedOutlineFlyDestIcons_Continue", redOutlineFlyDestIcons + 0x18 + 1);
                    bitPlane.put("TryCreateRedOutlineFlyDestIcons_End", redOutlineFlyDestIcons + 0xb8 + 1);
                    bitPlane.put("TryCreateRedOutlineFlyDestIcons_Inner", redOutlineFlyDestIcons + 0x28 + 1);

                    // As with flags, iconList is emptied first, so getIconType uses its fixed
                    // rules for the other sections in this loop.
                    setIconTypes(FlyDestIcons.this, new ArrayList<>());

                    //写flyIcons
                    List<Integer> copyList = new ArrayList<>();
                    for (int i = 0; i < MapSections.MAPSEC_NONE; i++) {
                        int iconData = i == sectionId ? iconSpinner(FlyDestIcons.this).getSelectedItemPosition() : getIconType(FlyDestIcons.this, i);
                        //未设置
                        if (iconData == 0) {
                            // Type 0 is stored as 0xfe, so after the move getIconType returns
                            // 0xfe, not 0, for such sections.
                            iconData = 0xfe;
                        }
                        copyList.add(iconData);
                        iconWriter(FlyDestIcons.this).setValue(iconDataZone, iconData);
                        iconDataZone++;
                    }
                    iconTypes(FlyDestIcons.this).addAll(copyList);
                    // iconTypeValues only feeds the fallback in getIconType, which the filled
                    // iconList now overrides.
                    iconTypeValues(FlyDestIcons.this).clear();
                    //适配地址
                    iconCodeWriter(FlyDestIcons.this).apply(zWriteOffset, bitPlane.value());
                    createIconsHookWriter(FlyDestIcons.this).apply(createFlyDestIcons + 0x0e, new byte[]{});
                    //适配icon type地址
                    createIconsTableWriter(FlyDestIcons.this).writePointer(createFlyDestIcons + 0x60, zWriteOffset + 1);
                    createIconsEndHookWriter(FlyDestIcons.this).apply(createFlyDestIcons + 0xe4, new byte[]{});
                    //适配icon type地址
                    createIconsEndTableWriter(FlyDestIcons.this).writePointer(createFlyDestIcons + 0xe8, zWriteOffset + 0x12 + 1);
                    outlineHookWriter(FlyDestIcons.this).apply(redOutlineFlyDestIcons + 0x10, new byte[]{});
                    //适配icon type地址
                    outlineTableWriter(FlyDestIcons.this).writePointer(redOutlineFlyDestIcons + 0xc8, zWriteOffset + 0x58 + 1);
                    outlineInnerHookWriter(FlyDestIcons.this).apply(redOutlineFlyDestIcons + 0x28, new byte[]{});
                    outlineCountHookWriter(FlyDestIcons.this).apply(redOutlineFlyDestIcons + 0x3a, new byte[]{});
                    outlineEndHookWriter(FlyDestIcons.this).apply(redOutlineFlyDestIcons + 0xa0, new byte[]{});
                    //适配icon type地址
                    outlineEndTableWriter(FlyDestIcons.this).writePointer(redOutlineFlyDestIcons + 0xa4, zWriteOffset + 0x6c + 1);
                    offset1 += flyIconTypeTableBuffer.size();
                } else if (iconTypeTableOffset(FlyDestIcons.this) > 0) {
                    int iconChooseIndex = iconSpinner(FlyDestIcons.this).getSelectedItemPosition();
                    iconTypeWriter(FlyDestIcons.this).setValue(iconTypeTableOffset(FlyDestIcons.this) + sectionId, iconChooseIndex);
                    if (!iconTypes(FlyDestIcons.this).isEmpty() && sectionId >= 0 && sectionId < iconTypes(FlyDestIcons.this).size()) {
                        iconTypes(FlyDestIcons.this).set(sectionId, iconChooseIndex);
                    }
                }
                // The tip names the chosen icon whichever branch ran, including when nothing was
                // written.
                tipBuilder.append("\n设置飞行点图标类型为【").append(iconSpinner(FlyDestIcons.this).getSelectedItem()).append("");

                //设置定位icon 坐标
                ByteChunk mapHealLocationsBuffer = patchMap.getBuffer("mapHealLocationsBuffer");
                // A heal location buffer rewrites the whole table in free space, 3 bytes per
                // section for ids below MAPSEC_NONE and then a 0x7f end byte; section 5 starts 15
                // bytes in.
                if (mapHealLocationsBuffer != null) {
                    int zBufferOffset = offset1 + baseOffset;
                    // listColor collects entries for ids the cache did not hold yet, in id order,
                    // so appending them keeps index i as section i.
                    List<Triple> listColor = new ArrayList<>();
                    int healPointOffset = zBufferOffset;
                    for (int i = 0; i < MapSections.MAPSEC_NONE; i++) {
                        Triple item;
                        if (i == sectionId) {
                            item = state(FlyDestIcons.this).healLocation;
                            if (i >= mapHealLocations(FlyDestIcons.this).size()) {
                                listColor.add(item);
                            }
                        } else if (i < mapHealLocations(FlyDestIcons.this).size()) {
                            item = (Triple) mapHealLocations(FlyDestIcons.this).get(i);
                        } else {
                            // Sections with no cached entry get (1, 1, 0).
                            item = new Triple(1, 1, 0);
                            listColor.add(item);
                        }
                        int z;
                        int h;
                        int x;
                        if (item != null) {
                            z = item.x;
                            h = item.y;
                            x = item.z;
                        } else {
                            z = 1;
                            h = 1;
                            x = 0;
                        }

                        // The saved section's third byte is the fly point index plus 1, so no fly
                        // point (-1) writes 0.
                        if (i == sectionId)
                            x = flyPointsIndex + 1;


                        tableHealXWriter(FlyDestIcons.this).setValue(healPointOffset, z);//坐标
                        tableHealYWriter(FlyDestIcons.this).setValue(healPointOffset + 1, h);//坐标
                        tableHealFlagWriter(FlyDestIcons.this).setValue(healPointOffset + 2, x);
                        healPointOffset += 3;
                    }
                    //添加标记
                    healEndWriter(FlyDestIcons.this).setValue(healPointOffset, 0x7f);

                    // After the append the cache holds an entry for every id below MAPSEC_NONE, so
                    // the set below stays in range for such ids.
                    mapHealLocations(FlyDestIcons.this).addAll(listColor);
                    //设置现有的
                    mapHealLocations(FlyDestIcons.this).set(sectionId, state(FlyDestIcons.this).healLocation);
                    //地图退出跳转坐标
                    boolean isEmerald = projectHolder(FlyDestIcons.this).getProject().isEmeraldProject();
                    // Redirecting CB_ExitFlyMap's pointer to the new table is what makes it read
                    // the moved data; the pointer's offset depends on isEmeraldProject.
                    if (isEmerald) {
                        exitFlyMapWriter(FlyDestIcons.this).writePointer(mapping.CB_ExitFlyMap() + 204, zBufferOffset);
                    } else {
                        exitFlyMapLegacyWriter(FlyDestIcons.this).writePointer(mapping.CB_ExitFlyMap() + 200, zBufferOffset);
                    }
                    offset1 += mapHealLocationsBuffer.size();
                } else {
                    //每个点3个字节
                    int mapHealLocationsOffset = mapping.sMapHealLocations() + sectionId * 3;
                    // Without a buffer the entry is rewritten in place at sMapHealLocations +
                    // sectionId * 3, so section 4 is 12 bytes in; a null location writes (1, 1).
                    Triple item = state(FlyDestIcons.this).healLocation;
                    int x;
                    int h;
                    if (item != null) {
                        x = item.x;
                        h = item.y;
                    } else {
                        x = 1;
                        h = 1;
                    }

                    mapHealXWriter(FlyDestIcons.this).setValue(mapHealLocationsOffset, x);//x
                    mapHealYWriter(FlyDestIcons.this).setValue(mapHealLocationsOffset + 1, h);//y
                    mapHealFlagWriter(FlyDestIcons.this).setValue(mapHealLocationsOffset + 2, flyPointsIndex + 1);

                    // List.set needs the cache to already hold an entry for sectionId.
                    mapHealLocations(FlyDestIcons.this).set(sectionId, item);
                }
                tipBuilder.append("\n设置定位地图为【").append(healMapNameText(FlyDestIcons.this).getText()).append("");

                // A section's script patch, if any, gets the 1-based fly point index in token 0
                // and, with two tokens, the 1-based heal point index in token 1 before it is
                // written.
                ScriptPatch textureSwapData = (ScriptPatch) healScriptPatches(FlyDestIcons.this).get(sectionId);
                if (textureSwapData != null) {
                    textureSwapData.tokens[0] = flyPointsIndex + 1;
                    if (textureSwapData.tokens.length == 2)
                        textureSwapData.tokens[1] = offset + 1;

                    textureSwapData.apply(scriptBuffer(FlyDestIcons.this));
                }
                tipBuilder.append(flyPointsTipBuilder);

                // changed is cleared only on this full path, not on the placeholder path that
                // returns early.
                regionPreview(FlyDestIcons.this).refresh();
                logNotifier(FlyDestIcons.this).showNotification(CoverSection.WORLD_MAP, "大地图编辑器", tipBuilder.toString().trim());
                state(FlyDestIcons.this).changed = false;
            }

            @Override
            public void onReset() {
                // Clears the search, reselects the section queued in previousSelection (-1 means
                // none) and forwards renamed entries.
                setSearchText(FlyDestIcons.this, "");
                if (previousSelection(FlyDestIcons.this) != -1) {
                    // positionOf maps the id back to a spinner position, falling back to the
                    // placeholder.
                    mapSpinner(FlyDestIcons.this).setSelection(positionOf(FlyDestIcons.this, previousSelection(FlyDestIcons.this)));
                    selectMap(FlyDestIcons.this, previousSelection(FlyDestIcons.this));
                    setPreviousSelection(FlyDestIcons.this, -1);
                }
                if (!changes.isEmpty()) {
                    // changes is the list apply fills with renamed entries; it stays empty when no
                    // name was saved.
                    MapSectionDialog.apply(changes);
                }
            }
        });
    }

    // ----- State of the shown section and the members the save step reads -----

    /**
     * The section shown and what the user set for it, not yet saved: its region map entry, the
     * heal location (map group, number and 1-based fly point index), the fly point and the heal
     * point (entries of the fly point table) and whether anything changed.
     */
    public static class SectionState {
        /**
         * -1 until a section is shown.
         */
        public int index = -1;
        public RegionMapEntry regionMapEntry;
        public HealLocations.Location flyPoint;
        public HealLocations.Location healPoint;
        public Triple healLocation;
        public boolean changed;
    }

    public SectionState state;
    /** The save prompt, closed when the save starts. */
    public ConfirmDialog editDialog;
    /** The region names; position 0 is the placeholder for no section. */
    public PokeTextSpinner mapSpinner;
    public WorldMapImageView worldMapView;
    public TextView flyPointNameText;
    /** The fly point table (heal locations) in table order. */
    public List<HealLocations.Location> flyPoints;
    /** The fly flag of every section once the flag table was moved (sFlyPosFlags), else empty. */
    public List<Integer> flyFlags;
    /** Where the moved fly icon type table starts (0 while it is not moved). */
    public int iconTypeTableOffset;
    /** Sections the red outline routine lists (icon type 2). */
    public Map<Integer, Integer> iconTypeValues;
    public String searchText;
    /** The section to show after the save prompt (-1 for none). */
    public int previousSelection;
    /**
     * Templates built on first use by getFlagSymbols and createIconSymbols and then reused, so
     * slot values put by one save remain until the next put.
     */
    public BitPlane flagSymbols;
    public BitPlane iconSymbols;

    /**
     * Starts every cache empty, with no queued reselection (-1) and an empty search.
     */
    public FlyDestIcons() {
        // One section id per cell of the region map, row first.
        sectionFlags = new int[WorldMapImageView.regionHeight][WorldMapImageView.regionWidth];
        state = new SectionState();
        regionEntryCache = new HashMap<>();
        scriptPatches = new HashMap<>();
        healLocationCache = new ArrayList<>();
        flyPointsList = new HashMap<>();
        iconList = new ArrayList<>();
        flyPoints = new ArrayList<>();
        flyFlags = new ArrayList<>();
        iconTypeValues = new HashMap<>();
        searchText = "";
        previousSelection = -1;
    }

    /** Shows the section with this id (the screen's other pieces fill the views). */
    public abstract void selectMap(int index);

    /** Position of a section id in the name spinner; the placeholder (position 0) for none. */
    public final int positionOf(int index) {
        // The scan starts at 1 so the placeholder is never matched, and the first item with the id
        // wins.
        List items = CustomSpinner.itemsOf(mapSpinner);
        for (int i = 1; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof RichTextItem && ((RichTextItem) item).getIndex() == index) {
                return i;
            }
        }
        return 0;
    }

    /** Redraws the region map with the section layout. */
    public final void refresh() {
        // Posted to the view, so the table is set and redrawn from the view's message queue rather
        // than inside the caller.
        worldMapView.post(() -> {
            worldMapView.setMapSectionIdTable(sectionFlags);
            worldMapView.invalidate();
        });
    }

    /**
     * The fly flag of a section: from the moved flag table when there is one (sections outside
     * it read 0), else the flag read from the routine (0 when none was read).
     */
    public final int getFlyFlag(int section) {
        // MAPSEC_NONE and above have no flag; the save step's loops stop below it.
        if (section >= MapSections.MAPSEC_NONE) {
            return 0;
        }
        // A non-empty flyFlags wins over flyPointsList; after a move it holds 0xfefe for unset
        // sections.
        if (!flyFlags.isEmpty()) {
            return section >= 0 && section < flyFlags.size() ? flyFlags.get(section) : 0;
        }
        IntValue value = flyPointsList.get(section);
        return value == null ? 0 : value.intValue();
    }

    /**
     * The fly icon type of a section: from the moved icon table when there is one, else 1 (town)
     * for sections 0 to 15, 2 (red outline) for the sections the outline routine lists, else 0.
     */
    public final int getIconType(int section) {
        // After a move iconList holds 0xfe for sections saved as type 0.
        if (!iconList.isEmpty()) {
            return section >= 0 && section < iconList.size() ? iconList.get(section) : 0;
        }
        // Fallback order: ids 0 to 15 are type 1, then ids in iconTypeValues are type 2, else 0.
        if (section >= 0 && section <= 0x00F) {
            return 1;
        }
        return iconTypeValues.containsKey(section) ? 2 : 0;
    }

    /**
     * The routine that reads the fly flag of a section from the moved sFlyPosFlags table. Built
     * once; later calls return the same instance.
     */
    public final BitPlane getFlagSymbols() {
        // Each slot is a name, a byte offset in the code and a width; sFlyPosFlags at 0x44 is the
        // slot the flag update path reads back with readPointer(68 + writeIndex).
        if (flagSymbols == null) {
            flagSymbols = new BitPlane(
                    "00B518B40004000CD5282EDA041C00F007F8002290422AD00B4900F02FF817E006B581B007494000401800880749009169460A88824202D04A88824200D1002001B006BD0000E00891D70908FEFEFFFF3A2C04D0492C06D000280CD009E0002803D0042008E0002801D1002004E0012002E0022000E0032018BC02BC0847C046",
                    new BitPlane.EventFlag("MAPSEC_NONE", 0x8, 1),
                    new BitPlane.EventFlag("sFlyPosFlags", 0x44, 4),
                    new BitPlane.EventFlag("FlagGet", 0x48, 4)
            );
        }
        return flagSymbols;
    }

    /**
     * The routines that draw the fly icons from the moved FlyIconTypeTable. Built once; later
     * calls return the same instance.
     */
    public final BitPlane createIconSymbols() {
        if (iconSymbols == null) {
            // Two one-byte slots take MAPSEC_NONE and eight four-byte slots take addresses,
            // FlyIconTypeTable at 0xB4 being the moved table.
            String code = "002000F014F80390002800D101E00F490847484601308146D52806DA00F007F803900028F5D00B4900E00949084710B5041C00F038F8012804D1201C1E4900F003F800E0002010BD0847C046E54A1208D14B1208FF4A12080025002000F016F8061C002800D101E014490847404601308046D52808DA00F009F8061C0028F5D0002DF1D00F4900E00D49084710B5041C00F009F8022804D1201C074900F008F800E0002010BD00B502494018007800BD0847C0460000FB08793D1208FD4B12089D4C12080D4C1208";
            iconSymbols = new BitPlane(code,
                    new BitPlane.EventFlag("MAPSEC_NONE", 0x18, 1),
                    new BitPlane.EventFlag("MAPSEC_NONE-2", 0x72, 1),
                    new BitPlane.EventFlag("CreateFlyDestIcons_Continue", 0x4C, 4),
                    new BitPlane.EventFlag("CreateFlyDestIcons_End", 0x50, 4),
                    new BitPlane.EventFlag("CreateFlyDestIcons_Inner", 0x54, 4),
                    new BitPlane.EventFlag("FlyIconTypeTable", 0xB4, 4),
                    new BitPlane.EventFlag("getFlyFlag", 0xB8, 4),
                    new BitPlane.EventFlag("TryCreateRedOutlineFlyDestIcons_Continue", 0xBC, 4),
                    new BitPlane.EventFlag("TryCreateRedOutlineFlyDestIcons_End", 0xC0, 4),
                    new BitPlane.EventFlag("TryCreateRedOutlineFlyDestIcons_Inner", 0xC4, 4)
            );
        }
        return iconSymbols;
    }

    // Static accessors the save step uses. Every reader and writer accessor returns the same
    // reader field, so they are interchangeable.

    public static ConfirmDialog editDialog(FlyDestIcons icons) {
        return icons.editDialog;
    }

    public static PokeTextSpinner mapSpinner(FlyDestIcons icons) {
        return icons.mapSpinner;
    }

    public static SectionState state(FlyDestIcons icons) {
        return icons.state;
    }

    public static WorldMapImageView worldMapView(FlyDestIcons icons) {
        return icons.worldMapView;
    }

    /**
     * Returns the array itself, so writes through it change sectionFlags.
     */
    public static int[][] sectionLayout(FlyDestIcons icons) {
        return icons.sectionFlags;
    }

    public static Map regionMapEntries(FlyDestIcons icons) {
        return icons.regionEntryCache;
    }

    /**
     * Both preview accessors return the instance, so their refresh() is the layout redraw defined
     * here.
     */
    public static FlyDestIcons worldMapPreview(FlyDestIcons icons) {
        return icons;
    }

    public static FlyDestIcons regionPreview(FlyDestIcons icons) {
        return icons;
    }

    public static List<HealLocations.Location> flyPoints(FlyDestIcons icons) {
        return icons.flyPoints;
    }

    public static TextView flyPointNameText(FlyDestIcons icons) {
        return icons.flyPointNameText;
    }

    public static TextView healPointNameText(FlyDestIcons icons) {
        return icons.healNameView;
    }

    public static TextView healMapNameText(FlyDestIcons icons) {
        return icons.mapNameView;
    }

    public static NumberEditText flagEdit(FlyDestIcons icons) {
        return icons.flagValue;
    }

    /**
     * Goes through getFlagSymbols, so the first use builds the template.
     */
    public static BitPlane flagSymbols(FlyDestIcons icons) {
        return icons.getFlagSymbols();
    }

    /**
     * This stores the caller's list itself, not a copy, and returns it.
     */
    public static List setFlyFlags(FlyDestIcons icons, List list) {
        icons.flyFlags = list;
        return list;
    }

    public static List<Integer> flyFlags(FlyDestIcons icons) {
        return icons.flyFlags;
    }

    public static int getFlyFlag(FlyDestIcons icons, int section) {
        return icons.getFlyFlag(section);
    }

    /**
     * flagValues is flyPointsList, so clearing it drops every offset-carrying flag.
     */
    public static Map flagValues(FlyDestIcons icons) {
        return icons.flyPointsList;
    }

    public static int setIconTableOffset(FlyDestIcons icons, int offset) {
        icons.iconTypeTableOffset = offset;
        return offset;
    }

    public static int iconTypeTableOffset(FlyDestIcons icons) {
        return icons.iconTypeTableOffset;
    }

    /**
     * Like setFlyFlags, this keeps the caller's list by reference and hands it back unchanged.
     */
    public static List setIconTypes(FlyDestIcons icons, List list) {
        icons.iconList = list;
        return list;
    }

    public static List<Integer> iconTypes(FlyDestIcons icons) {
        return icons.iconList;
    }

    public static Map<Integer, Integer> iconTypeValues(FlyDestIcons icons) {
        return icons.iconTypeValues;
    }

    public static int getIconType(FlyDestIcons icons, int section) {
        return icons.getIconType(section);
    }

    public static Spinner iconSpinner(FlyDestIcons icons) {
        return icons.modeSpinner;
    }

    /**
     * mapHealLocations is healLocationCache, the list the save step extends and updates.
     */
    public static List mapHealLocations(FlyDestIcons icons) {
        return icons.healLocationCache;
    }

    public static Map healScriptPatches(FlyDestIcons icons) {
        return icons.scriptPatches;
    }

    public static String setSearchText(FlyDestIcons icons, String text) {
        icons.searchText = text;
        return text;
    }

    public static int previousSelection(FlyDestIcons icons) {
        return icons.previousSelection;
    }

    public static int setPreviousSelection(FlyDestIcons icons, int index) {
        icons.previousSelection = index;
        return index;
    }

    public static int positionOf(FlyDestIcons icons, int index) {
        return icons.positionOf(index);
    }

    public static void selectMap(FlyDestIcons icons, int index) {
        icons.selectMap(index);
    }

    public static RomAccessor romContext(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor romSource(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor projectHolder(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor textDecoder(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor notifier(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor logNotifier(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor nameWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor layoutWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor entryWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor tableWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor fillWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor freeWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor healIndexWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor healByMapWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor healWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor flyPointWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor healPointWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor countWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor healCountWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor flyPointSaveWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor healPointSaveWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor flagWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor flagTableWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor pointerReader(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor flagUpdateWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor flagValueWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor iconWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor iconCodeWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor createIconsHookWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor createIconsTableWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor createIconsEndHookWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor createIconsEndTableWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor outlineHookWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor outlineTableWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor outlineInnerHookWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor outlineCountHookWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor outlineEndHookWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor outlineEndTableWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor iconTypeWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor tableHealXWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor tableHealYWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor tableHealFlagWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor healEndWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor exitFlyMapWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor exitFlyMapLegacyWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor mapHealXWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor mapHealYWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor mapHealFlagWriter(FlyDestIcons icons) {
        return icons.reader;
    }

    public static RomAccessor scriptBuffer(FlyDestIcons icons) {
        return icons.reader;
    }
}
