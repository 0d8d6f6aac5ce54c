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
import app.tools.editor.dialog.MapPickerDialog;
import app.cache.codec.image.LayerMap;
import app.tools.editor.patch.PatchBuffer;
import app.cache.bitmap.Triple;
import app.tools.editor.patch.model.RegionMapEntry;
import app.tools.editor.patch.model.PatchTable;
import app.tools.editor.data.map.ElementConsumer;
import app.tools.editor.data.BitPlane;
import app.util.HexFormat;
import app.tools.editor.data.MapSectionDialog;
import app.tools.editor.data.rom.MapSections;
import app.tools.editor.data.rom.CoverSection;
import app.data.numeric.IntValue;
import app.worldmap.editor.BaseMapActivity;

/**
 * 本 Activity 负责「大地图 map_section / 飞行点 / 图标类型」的读写。
 */
public class FlyDestIcons extends BaseMapActivity {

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
    public Map<Integer, RegionMapEntry> regionEntryCache;
    public TextView healNameView;
    public final int[][] sectionFlags;
    public PatchTable patchTable;
    public Map<Integer, ScriptPatch> scriptPatches;
    public List<Integer> iconList;
    public Map<Integer, IntValue> flyPointsList;
    public ElementConsumer elementConsumer;

    public final void applyChanges(int baseOffset, LayerMap patchMap) {
        List<ElementConsumer> changes = new ArrayList<>();
        startIndexEdit(new ActionListAdapter() {
            @Override
            public void apply() {
                editDialog(FlyDestIcons.this).dismiss();
                StringBuilder tipBuilder = new StringBuilder();
                RomMapping mapping = romContext(FlyDestIcons.this).getRom().getMapping();
                int selectedItemPosition = mapSpinner(FlyDestIcons.this).getSelectedItemPosition();
                ElementConsumer mapInfoInfo = (ElementConsumer) mapSpinner(FlyDestIcons.this).getSelectedItem();
                int sectionId = selectedItemPosition == 0 ? MapSections.MAPSEC_NONE : state(FlyDestIcons.this).index;

                PatchBuffer mapHeaderBuffer = patchMap.getBuffer("mapNameBuffer");
                int offset1 = 0;
                if (mapHeaderBuffer != null) {

                    offset1 = offset1 + mapHeaderBuffer.write(nameWriter(FlyDestIcons.this), baseOffset + offset1, true);
                    mapInfoInfo.setName(mapHeaderBuffer.label());

                    tipBuilder.append("修改地图名称：[").append(HexFormat.toPaddedHex(sectionId, 2)).append("").append(textDecoder(FlyDestIcons.this).decode(mapHeaderBuffer.value())).append("").append(mapInfoInfo.label()).append("");
                    changes.add(mapInfoInfo);
                }


                int mapSection = mapping.sRegionMap_MapSectionLayout();
                Point selectedMapSectionPoint = worldMapView(FlyDestIcons.this).getMapSectionPoint();
                loopRow:
                for (int i = 0; i < WorldMapImageView.MAP_ROWS; i++) {
                    for (int i1 = 0; i1 < WorldMapImageView.MAP_COLS; i1++) {
                        if (selectedMapSectionPoint.equals(i1, i)) {
                            if (sectionLayout(FlyDestIcons.this)[i][i1] != sectionId) {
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
                RegionMapEntry visiblyLayers =
                        state(FlyDestIcons.this).regionMapEntry == null ?
                                (RegionMapEntry) regionMapEntries(FlyDestIcons.this).get(sectionId) : state(FlyDestIcons.this).regionMapEntry;
                if (visiblyLayers != null) {
                    RegionMapEntry localChunk = RegionMapEntry.withPosition(visiblyLayers, selectedMapSectionPoint.x, selectedMapSectionPoint.y);
                    regionMapEntries(FlyDestIcons.this).put(sectionId, localChunk);
                    int mapEntries = mapping.gRegionMapEntries() + sectionId * 8;
                    localChunk.writeTo(entryWriter(FlyDestIcons.this), mapEntries);
                }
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
                StringBuilder flyPointsTipBuilder = new StringBuilder();
                int flyDestIds = romSource(FlyDestIcons.this).getRom().flyPointsOffset();
                PatchBuffer healLocationBuffer = patchMap.getBuffer("healLocationBuffer");
                int newTableOffset = 0;
                if (healLocationBuffer != null) {
                    int healLocationSize = healLocationBuffer.size();
                    int flyPointWriteOffset;
                    //之前无数据
                    if (healLocationSize == 0) {
                        flyPointWriteOffset = flyPoints(FlyDestIcons.this).size() * 8 + flyDestIds;
                    } else {
                        newTableOffset = baseOffset + offset1;
                        int flyPointsTotal = flyPoints(FlyDestIcons.this).size() * 8;
                        tableWriter(FlyDestIcons.this).copyRange(flyDestIds, newTableOffset, flyPointsTotal);
                        flyPointWriteOffset = newTableOffset + flyPointsTotal;
                        fillWriter(FlyDestIcons.this).writeByteAt(flyPointWriteOffset, newTableOffset + healLocationSize, 0x7F);
                        freeWriter(FlyDestIcons.this).clearRange(flyDestIds, flyPointsTotal);
                        healIndexWriter(FlyDestIcons.this).writeByte(36 + mapping.GetHealLocationIndexByMap(), newTableOffset);
                        healByMapWriter(FlyDestIcons.this).writeByte(mapping.GetHealLocationByMap() + 28, newTableOffset - 8);
                        healWriter(FlyDestIcons.this).writeByte(mapping.GetHealLocation() + 20, newTableOffset - 8);
                    }
                    //新增飞行点
                    if (flyPointsIndex == -1 && state(FlyDestIcons.this).flyPoint != null) {
                        int flyPointsNum = flyPoints(FlyDestIcons.this).size();
                        flyPoints(FlyDestIcons.this).add(state(FlyDestIcons.this).flyPoint);
                        state(FlyDestIcons.this).flyPoint.writeTo(flyPointWriter(FlyDestIcons.this), flyPointWriteOffset);
                        flyPointWriteOffset += 8;
                        flyPointsTipBuilder.append("\n新增飞行点【").append(flyPointNameText(FlyDestIcons.this).getText()).append("").append(state(FlyDestIcons.this).flyPoint.label()).append("").append(state(FlyDestIcons.this).flyPoint.value()).append("");
                        flyPointsIndex = flyPointsNum;
                    }
                    if (offset == -1 && state(FlyDestIcons.this).healPoint != null) {
                        int flyPointsNum = flyPoints(FlyDestIcons.this).size();
                        flyPoints(FlyDestIcons.this).add(state(FlyDestIcons.this).healPoint);
                        state(FlyDestIcons.this).healPoint.writeTo(healPointWriter(FlyDestIcons.this), flyPointWriteOffset);
                        flyPointsTipBuilder.append("\n新增飞行点【").append(healPointNameText(FlyDestIcons.this).getText()).append("").append(state(FlyDestIcons.this).healPoint.label()).append("").append(state(FlyDestIcons.this).healPoint.value()).append("");
                        offset = flyPointsNum;
                    }
                    countWriter(FlyDestIcons.this).setValue(mapping.GetHealLocationIndexByMap() + 44, flyPoints(FlyDestIcons.this).size() - 1);
                    healCountWriter(FlyDestIcons.this).setValue(mapping.GetHealLocation() + 6, flyPoints(FlyDestIcons.this).size());
                    offset1 += healLocationSize;
                }
                if (flyPointsIndex != -1 && newTableOffset == 0) {
                    state(FlyDestIcons.this).flyPoint.writeTo(flyPointSaveWriter(FlyDestIcons.this), flyPointsIndex * 8 + flyDestIds);
                    flyPointsTipBuilder.append("\n保存飞行点【").append(flyPointNameText(FlyDestIcons.this).getText()).append("").append(state(FlyDestIcons.this).flyPoint.label()).append("").append(state(FlyDestIcons.this).flyPoint.value()).append("");
                }
                if (offset != -1 && newTableOffset == 0) {
                    state(FlyDestIcons.this).healPoint.writeTo(healPointSaveWriter(FlyDestIcons.this), flyDestIds + offset * 8);
                    flyPointsTipBuilder.append("\n保存飞行点【").append(healPointNameText(FlyDestIcons.this).getText()).append("").append(state(FlyDestIcons.this).healPoint.label()).append("").append(state(FlyDestIcons.this).healPoint.value()).append("");
                }


                //flag
                PatchBuffer flyPosFlagsBuffer = patchMap.getBuffer("flyPosFlagsBuffer");
                int flyFlag = flagEdit(FlyDestIcons.this).getIntValue();
                int writeIndex = mapping.GetMapsecType();
                if (flyPosFlagsBuffer != null) {
                    int flyPosZone = baseOffset + offset1;

                    BitPlane bitPlane = flagSymbols(FlyDestIcons.this);
                    bitPlane.put("MAPSEC_NONE", MapSections.MAPSEC_NONE);
                    bitPlane.put("sFlyPosFlags", flyPosZone);
                    bitPlane.put("FlagGet", mapping.FlagGet() | 0x1);

                    setFlyFlags(FlyDestIcons.this, new ArrayList<>());

                    //写flag
                    List<Integer> copyList = new ArrayList<>();
                    for (int i = 0; i < MapSections.MAPSEC_NONE; i++) {
                        int flagData = i == sectionId ? flyFlag : getFlyFlag(FlyDestIcons.this, i);
                        //未设置
                        if (flagData == 0) {
                            flagData = 0xfefe;
                        }
                        copyList.add(flagData);
                        flagWriter(FlyDestIcons.this).writeWord(flyPosZone, flagData);
                        flyPosZone += 2;
                    }
                    flyFlags(FlyDestIcons.this).addAll(copyList);
                    flagValues(FlyDestIcons.this).clear();
                    flagTableWriter(FlyDestIcons.this).apply(writeIndex, bitPlane.value());
                    //通知
                    tipBuilder.append("\n设置飞行点/定位 flag为 0x").append(HexFormat.toPaddedHex(flyFlag, 4));
                    offset1 += flyPosFlagsBuffer.size();
                } else if (!flyFlags(FlyDestIcons.this).isEmpty()) {
                    if (sectionId >= 0 && sectionId < flyFlags(FlyDestIcons.this).size()) {
                        flyFlags(FlyDestIcons.this).set(sectionId, flyFlag);
                        int zSelfWriteOffset = pointerReader(FlyDestIcons.this).readPointer(68 + writeIndex) + sectionId * 2;
                        flagUpdateWriter(FlyDestIcons.this).writeWord(zSelfWriteOffset, flyFlag);
                        //通知
                        tipBuilder.append("\n设置飞行点/定位 flag为 0x").append(HexFormat.toPaddedHex(flyFlag, 4));
                    }
                } else {
                    if (flagValues(FlyDestIcons.this).get(sectionId) != null) {
                        IntValue flagOv = (IntValue) flagValues(FlyDestIcons.this).get(sectionId);
                        flagOv.set(flyFlag);
                        flagValueWriter(FlyDestIcons.this).writeWord(flagOv.getOffset(), flyFlag);
                        //通知
                        tipBuilder.append("\n设置飞行点/定位 flag为 0x").append(HexFormat.toPaddedHex(flyFlag, 4));
                    }
                }

                PatchBuffer flyIconTypeTableBuffer = patchMap.getBuffer("flyIconTypeTableBuffer");
                if (flyIconTypeTableBuffer != null) {
                    int iconDataZone = baseOffset + offset1;
                    setIconTableOffset(FlyDestIcons.this, iconDataZone);

                    int zWriteOffset = HexFormat.alignTo4(MapSections.MAPSEC_NONE) + iconDataZone;

                    int createFlyDestIcons = mapping.CreateFlyDestIcons();
                    int redOutlineFlyDestIcons = mapping.TryCreateRedOutlineFlyDestIcons();

                    //对共用的指向地址address进行修改
                    BitPlane bitPlane = FlyDestIcons.this.createIconSymbols();
                    bitPlane.put("MAPSEC_NONE", MapSections.MAPSEC_NONE);
                    bitPlane.put("MAPSEC_NONE-2", MapSections.MAPSEC_NONE);
                    bitPlane.put("CreateFlyDestIcons_Continue", createFlyDestIcons + 0x10 + 1);
                    bitPlane.put("CreateFlyDestIcons_End", createFlyDestIcons + 0xfc + 1);
                    bitPlane.put("CreateFlyDestIcons_Inner", createFlyDestIcons + 0x2a + 1);
                    bitPlane.put("FlyIconTypeTable", iconDataZone);
                    bitPlane.put("getFlyFlag", writeIndex + 32 + 1);
                    bitPlane.put("TryCreateRedOutlineFlyDestIcons_Continue", redOutlineFlyDestIcons + 0x18 + 1);
                    bitPlane.put("TryCreateRedOutlineFlyDestIcons_End", redOutlineFlyDestIcons + 0xb8 + 1);
                    bitPlane.put("TryCreateRedOutlineFlyDestIcons_Inner", redOutlineFlyDestIcons + 0x28 + 1);

                    setIconTypes(FlyDestIcons.this, new ArrayList<>());

                    //写flyIcons
                    List<Integer> copyList = new ArrayList<>();
                    for (int i = 0; i < MapSections.MAPSEC_NONE; i++) {
                        int iconData = i == sectionId ? iconSpinner(FlyDestIcons.this).getSelectedItemPosition() : getIconType(FlyDestIcons.this, i);
                        //未设置
                        if (iconData == 0) {
                            iconData = 0xfe;
                        }
                        copyList.add(iconData);
                        iconWriter(FlyDestIcons.this).setValue(iconDataZone, iconData);
                        iconDataZone++;
                    }
                    iconTypes(FlyDestIcons.this).addAll(copyList);
                    iconTypeValues(FlyDestIcons.this).clear();
                    //适配地址
                    iconCodeWriter(FlyDestIcons.this).apply(zWriteOffset, bitPlane.value());
                    createIconsHookWriter(FlyDestIcons.this).apply(createFlyDestIcons + 0x0e, new byte[]{});
                    //适配icon type地址
                    createIconsTableWriter(FlyDestIcons.this).writeByte(createFlyDestIcons + 0x60, zWriteOffset + 1);
                    createIconsEndHookWriter(FlyDestIcons.this).apply(createFlyDestIcons + 0xe4, new byte[]{});
                    //适配icon type地址
                    createIconsEndTableWriter(FlyDestIcons.this).writeByte(createFlyDestIcons + 0xe8, zWriteOffset + 0x12 + 1);
                    outlineHookWriter(FlyDestIcons.this).apply(redOutlineFlyDestIcons + 0x10, new byte[]{});
                    //适配icon type地址
                    outlineTableWriter(FlyDestIcons.this).writeByte(redOutlineFlyDestIcons + 0xc8, zWriteOffset + 0x58 + 1);
                    outlineInnerHookWriter(FlyDestIcons.this).apply(redOutlineFlyDestIcons + 0x28, new byte[]{});
                    outlineCountHookWriter(FlyDestIcons.this).apply(redOutlineFlyDestIcons + 0x3a, new byte[]{});
                    outlineEndHookWriter(FlyDestIcons.this).apply(redOutlineFlyDestIcons + 0xa0, new byte[]{});
                    //适配icon type地址
                    outlineEndTableWriter(FlyDestIcons.this).writeByte(redOutlineFlyDestIcons + 0xa4, zWriteOffset + 0x6c + 1);
                    offset1 += flyIconTypeTableBuffer.size();
                } else if (iconTypeTableOffset(FlyDestIcons.this) > 0) {
                    int iconChooseIndex = iconSpinner(FlyDestIcons.this).getSelectedItemPosition();
                    iconTypeWriter(FlyDestIcons.this).setValue(iconTypeTableOffset(FlyDestIcons.this) + sectionId, iconChooseIndex);
                    if (!iconTypes(FlyDestIcons.this).isEmpty() && sectionId >= 0 && sectionId < iconTypes(FlyDestIcons.this).size()) {
                        iconTypes(FlyDestIcons.this).set(sectionId, iconChooseIndex);
                    }
                }
                tipBuilder.append("\n设置飞行点图标类型为【").append(iconSpinner(FlyDestIcons.this).getSelectedItem()).append("");

                //设置定位icon 坐标
                PatchBuffer mapHealLocationsBuffer = patchMap.getBuffer("mapHealLocationsBuffer");
                if (mapHealLocationsBuffer != null) {
                    int zBufferOffset = offset1 + baseOffset;
                    List<Triple> listColor = new ArrayList<>();
                    int healPointOffset = zBufferOffset;
                    for (int i = 0; i < MapSections.MAPSEC_NONE; i++) {
                        Triple item;
                        if (i == sectionId) {
                            item = state(FlyDestIcons.this).healLocation;
                        } else if (i < mapHealLocations(FlyDestIcons.this).size()) {
                            item = (Triple) mapHealLocations(FlyDestIcons.this).get(i);
                        } else {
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

                        if (i == sectionId)
                            x = flyPointsIndex + 1;


                        tableHealXWriter(FlyDestIcons.this).setValue(healPointOffset, z);//坐标
                        tableHealYWriter(FlyDestIcons.this).setValue(healPointOffset + 1, h);//坐标
                        tableHealFlagWriter(FlyDestIcons.this).setValue(healPointOffset + 2, x);
                        healPointOffset += 3;
                    }
                    //添加标记
                    healEndWriter(FlyDestIcons.this).setValue(healPointOffset, 0x7f);

                    mapHealLocations(FlyDestIcons.this).addAll(listColor);
                    //设置现有的
                    mapHealLocations(FlyDestIcons.this).set(sectionId, state(FlyDestIcons.this).healLocation);
                    //地图退出跳转坐标
                    boolean isEmerald = projectHolder(FlyDestIcons.this).getProject().isEmeraldProject();
                    if (isEmerald) {
                        exitFlyMapWriter(FlyDestIcons.this).writeByte(mapping.CB_ExitFlyMap() + 204, zBufferOffset);
                    } else {
                        exitFlyMapLegacyWriter(FlyDestIcons.this).writeByte(mapping.CB_ExitFlyMap() + 200, zBufferOffset);
                    }
                    offset1 += mapHealLocationsBuffer.size();
                } else {
                    //每个点3个字节
                    int mapHealLocationsOffset = mapping.sMapHealLocations() + sectionId * 3;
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

                    mapHealLocations(FlyDestIcons.this).set(sectionId, item);
                }
                tipBuilder.append("\n设置定位地图为【").append(healMapNameText(FlyDestIcons.this).getText()).append("");

                ScriptPatch textureSwapData = (ScriptPatch) healScriptPatches(FlyDestIcons.this).get(sectionId);
                if (textureSwapData != null) {
                    textureSwapData.tokens[0] = flyPointsIndex + 1;
                    if (textureSwapData.tokens.length == 2)
                        textureSwapData.tokens[1] = offset + 1;

                    textureSwapData.apply(scriptBuffer(FlyDestIcons.this));
                }
                tipBuilder.append(flyPointsTipBuilder);

                regionPreview(FlyDestIcons.this).refresh();
                logNotifier(FlyDestIcons.this).showNotification(CoverSection.WORLD_MAP, "大地图编辑器", tipBuilder.toString().trim());
                state(FlyDestIcons.this).changed = false;
            }

            @Override
            public void onReset() {
                setSearchText(FlyDestIcons.this, "");
                if (previousSelection(FlyDestIcons.this) != -1) {
                    mapSpinner(FlyDestIcons.this).setSelection(positionOf(FlyDestIcons.this, previousSelection(FlyDestIcons.this)));
                    selectMap(FlyDestIcons.this, previousSelection(FlyDestIcons.this));
                    setPreviousSelection(FlyDestIcons.this, -1);
                }
                if (!changes.isEmpty()) {
                    MapSectionDialog.apply(changes);
                }
            }
        });
    }

}
