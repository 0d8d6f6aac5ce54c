/*
 * Gathers what the world map fly-destination editor shows from the document and from ROM mapping
 * addresses, then hands it to the views. doInBackground gives the world map copies of the
 * document's map groups and creates the 240x160 bitmap. It then reads the section layout grid,
 * group icon entries, heal locations, region map entries, mapsec types and outline data, storing
 * each in the outer FlyDestIcons. It also records code references, some found by stepping a Thumb
 * CPU through the fly-map exit code with matchOperation as the step hook. onPostExecute binds
 * those results to the picker and image view, so it depends on doInBackground having run first.
 */
package app.tools.core.worldmap.editor;

import android.graphics.Bitmap;

import com.bralerex.tools.activity.WorldMapEditorActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.WorldMapImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.app.core.core.core.BinaryUtils;
import app.db.callback.OpenCloseAction;
import app.tools.core.cache.bitmap.AppActivityManager;
import app.tools.core.cache.bitmap.BaseListAdapter;
import app.tools.core.cache.bitmap.HealLocation;
import app.tools.core.cache.bitmap.MapInfo;
import app.tools.core.cache.bitmap.tilegroup.FlyIconEntry;
import app.tools.core.disasm.io.ActionListAdapter;
import app.cache.io.ByteUtils;
import app.cache.io.RomReader;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;

public class FlyDestIcons$1 implements OpenCloseAction {
    /**
     * Editor whose tables this action fills and reads through FlyDestIcons' static accessors.
     */
    public final FlyDestIcons outer;
    /**
     * Carries the bitmap from doInBackground to onPostExecute; it stays unset until doInBackground
     * stores the bitmap.
     */
    public final AtomicReference bitmapRef;

    public FlyDestIcons$1(FlyDestIcons outer, final AtomicReference bitmapRef) {
        this.outer = outer;
        this.bitmapRef = bitmapRef;
    }

    // Step callback for the CPU run: collects "mov" instructions and remembers the "cmp" against the expected value.
    public static void matchOperation(final int target, final int alt, final List list3, final int expected, final ThumbDecoder.Instruction[] out, final ThumbCpu cpu, final ThumbDecoder.Instruction instr) {
        final int address = RomReader.toPointer(instr.getAddress());
        // Reaching target calls cpu.reset() and leaves the collected candidates untouched.
        if (address == target) {
            cpu.reset();
        } else {
            match: {
                // At alt, the value in register 0 is compared with getRegister() of the collected
                // moves. The search runs backwards so the latest matching move wins, and that move
                // becomes the only candidate left. If none matches, the list ends up empty.
                if (address == alt) {
                    final int i = cpu.getRegister(0);
                    ThumbDecoder.Instruction instruction = null;
                    for (int j = list3.size() - 1; j >= 0; --j) {
                        final ThumbDecoder.Instruction instr2 = (ThumbDecoder.Instruction)list3.get(j);
                        if (instr2.getRegister() == i) {
                            instruction = instr2;
                            break;
                        }
                    }
                    list3.clear();
                    if (instruction != null) {
                        list3.add(instruction);
                    }
                    cpu.reset();
                }
                else {
                    final String s = instr.getMnemonic();
                    if ("mov".equals(s)) {
                        final List<ThumbDecoder.Operand> list4 = instr.getOperands();
                        // Only two-operand moves whose first operand value is 0 and whose source
                        // is not an immediate become candidates. break match skips the cmp test
                        // for every mov, qualifying or not.
                        if (list4.size() == 2 && list4.get(0).value == 0 && !list4.get(1).isImmediate()) {
                            list3.add(instr);
                        }
                        break match;
                    }
                    if ("cmp".equals(s)) {
                        final List<ThumbDecoder.Operand> list5 = instr.getOperands();
                        // A non-immediate compare whose first operand value is 0 and whose second
                        // operand value equals expected is stored in out[0]. Because this runs
                        // once per step, a later matching cmp overwrites an earlier one.
                        if (list5.size() == 2 && list5.get(0).value == 0 && !list5.get(1).isImmediate() && list5.get(1).value == expected) {
                            out[0] = instr;
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPostExecute() {
        FlyDestIcons.getPickerView(this.outer).attachPicker(FlyDestIcons.getWorldMap(this.outer));
        FlyDestIcons.getImageView(this.outer).setImageBitmap((Bitmap)this.bitmapRef.get());
        FlyDestIcons.getImageView(this.outer).setMapSectionIdTable(FlyDestIcons.getSectionTable(this.outer));
        FlyDestIcons.selectSection(this.outer, FlyDestIcons.getSectionTable(this.outer)[0][0]);
    }

    @Override
    public void doInBackground() {
        // The world map receives new group objects and new lists holding each map's copy() result,
        // not the document's own group objects.
        final List<BaseListAdapter> groups = ((WorldMapEditorActivity)FlyDestIcons.getHostActivity(this.outer)).getEditor().getDocument().getGroups();
        final List<BaseListAdapter> list = new ArrayList<BaseListAdapter>();
        for (final BaseListAdapter group : groups) {
            final List<MapInfo> maps = group.getMaps();
            final List<MapInfo> maps2 = new ArrayList<MapInfo>();
            final Iterator<MapInfo> iterator2 = maps.iterator();
            while (iterator2.hasNext()) {
                maps2.add(iterator2.next().copy());
            }
            final BaseListAdapter groupCopy = new BaseListAdapter(group.getId(), group.getName());
            groupCopy.setMaps(maps2);
            list.add(groupCopy);
        }
        FlyDestIcons.getWorldMap(this.outer).setEntries(list);
        final RomMapping mapping = FlyDestIcons.getMappingSource(this.outer).getRom().getMapping();
        final Bitmap bitmap = FlyDestIcons.createBitmap(this.outer, 240, 160);
        this.bitmapRef.set(bitmap);
        // Reads one byte address per cell in row-major order: cell [i][j] comes from base +
        // i*COLUMNS + j, so [1][2] comes from base + COLUMNS + 2.
        int sRegionMap_MapSectionLayout = mapping.sRegionMap_MapSectionLayout();
        for (int i = 0; i < WorldMapImageView.ROWS; ++i) {
            for (int j = 0; j < WorldMapImageView.COLUMNS; ++j) {
                FlyDestIcons.getSectionTable(this.outer)[i][j] = FlyDestIcons.getLayoutReader(this.outer).lookupSection(sRegionMap_MapSectionLayout);
                ++sRegionMap_MapSectionLayout;
            }
        }
        FlyDestIcons.setGroupEntries(this.outer, new ArrayList<FlyIconEntry>());
        final int groupCount = FlyDestIcons.getGroupCountSource(this.outer).getRom().getGroupCount();
        int slotCount = FlyDestIcons.getSlotCountSource(this.outer).getRom().getSlotCount();
        // Entry k is read at slotCount + 8k; with 3 groups, entries start at slotCount, slotCount
        // + 8 and slotCount + 16.
        for (int k = 0; k < groupCount; ++k) {
            FlyDestIcons.getGroupEntries(this.outer).add(new FlyIconEntry(FlyDestIcons.getGroupEntryReader(this.outer), slotCount));
            slotCount += 8;
        }
        FlyDestIcons.setHealLocations(this.outer, new ArrayList<>());
        // Records are 3 bytes apart. Reading stops after 500 records, at a group value minus one
        // that reaches groupCount, or at coordinates the world map rejects. The record that stops
        // the loop is not added.
        for (int sMapHealLocations = mapping.sMapHealLocations(), l = 0; l < 500; ++l) {
            final HealLocation healLocation = new HealLocation(FlyDestIcons.getHealLocationReader(this.outer), sMapHealLocations);
            if (healLocation.group - 1 >= groupCount) {
                break;
            }
            if (!FlyDestIcons.getWorldMap(this.outer).canPlace(healLocation.x, healLocation.y)) {
                break;
            }
            FlyDestIcons.getHealLocations(this.outer).add(healLocation);
            sMapHealLocations += 3;
        }
        FlyDestIcons.setRegionMapEntries(this.outer, new LinkedHashMap<Integer, AppActivityManager>());
        int gRegionMapEntries = mapping.gRegionMapEntries();
        // Sections 86 and 87 get no entry and consume no bytes, so section 88 reads from base +
        // 86*8 = base + 688. The LinkedHashMap keeps entries in ascending section order.
        for (int section = 0; section < ActionListAdapter.COUNT; ++section) {
            if (section != 86 && section != 87) {
                final AppActivityManager appActivityManager = new AppActivityManager(FlyDestIcons.getRegionMapReader(this.outer), gRegionMapEntries);
                FlyDestIcons.getRegionMapEntries(this.outer).put(section, appActivityManager);
                gRegionMapEntries += 8;
            }
        }
        FlyDestIcons.setCodeRefs(this.outer, new HashMap<>());
        // Emerald and non-Emerald projects use different fixed offsets from CB_ExitFlyMap for the
        // two keys' instruction and reference addresses. Afterwards cb_ExitFlyMap is advanced to
        // where the CPU scan below starts, base + 96 or base + 92.
        int cb_ExitFlyMap = mapping.CB_ExitFlyMap();
        if (FlyDestIcons.getProject(this.outer).getRomInfo().isEmeraldProject()) {
            FlyDestIcons.CodeRef.collect(FlyDestIcons.getCodeRefs(this.outer), FlyDestIcons.getEmeraldFirstKey(this.outer), cb_ExitFlyMap + 78, new int[]{cb_ExitFlyMap + 148, cb_ExitFlyMap + 162});
            FlyDestIcons.CodeRef.collect(FlyDestIcons.getCodeRefs(this.outer), FlyDestIcons.getEmeraldSecondKey(this.outer), cb_ExitFlyMap + 86, new int[]{cb_ExitFlyMap + 126, cb_ExitFlyMap + 132});
            cb_ExitFlyMap += 96;
        }
        else {
            FlyDestIcons.CodeRef.collect(FlyDestIcons.getCodeRefs(this.outer), FlyDestIcons.getFirstKey(this.outer), cb_ExitFlyMap + 74, new int[]{cb_ExitFlyMap + 144, cb_ExitFlyMap + 156});
            FlyDestIcons.CodeRef.collect(FlyDestIcons.getCodeRefs(this.outer), FlyDestIcons.getSecondKey(this.outer), cb_ExitFlyMap + 82, new int[]{cb_ExitFlyMap + 120, cb_ExitFlyMap + 126});
            cb_ExitFlyMap += 92;
        }
        final int setWarpDestinationToHealLocation = mapping.SetWarpDestinationToHealLocation();
        final int returnToFieldFromFlyMapSelect = mapping.ReturnToFieldFromFlyMapSelect();
        final ThumbCpu cpu = FlyDestIcons.getCpuHost(this.outer).getCpu();
        // Each section from 16 upward gets a fresh CPU state with register 0 set to the section
        // number. A reference is recorded only when the run leaves a surviving mov and a matching
        // cmp; the cmp address is the key and the mov address is the reference.
        for (int section = 16; section < ActionListAdapter.COUNT; ++section) {
            cpu.clearState();
            cpu.setRegister(0, section);
            final List<ThumbDecoder.Instruction> list2 = new ArrayList<ThumbDecoder.Instruction>();
            // A one-element array lets the lambda hand its cmp result back to this loop.
            final ThumbDecoder.Instruction[] array = new ThumbDecoder.Instruction[1];
            // The loop variable changes with ++section, so it cannot be captured by the lambda;
            // this final copy is passed instead.
            final int expected = section;
            cpu.executeRange(cb_ExitFlyMap, 500, false, (stepCpu, instr) -> matchOperation(returnToFieldFromFlyMapSelect, setWarpDestinationToHealLocation, list2, expected, array, stepCpu, instr));
            if (!list2.isEmpty() && array[0] != null) {
                final ThumbDecoder.Instruction instruction = array[0];
                final ThumbDecoder.Instruction instruction2 = list2.get(0);
                FlyDestIcons.CodeRef.collect(FlyDestIcons.getCodeRefs(this.outer), FlyDestIcons.getHealWarpKey(this.outer), RomReader.toPointer(instruction.getAddress()), new int[]{RomReader.toPointer(instruction2.getAddress())});
            }
        }
        FlyDestIcons.setMapsecTypes(this.outer, new ArrayList<>());
        int mapsecType = mapping.GetMapsecType();
        // Mapsec types are read only when the code at GetMapsecType starts with this fixed byte
        // pattern; otherwise the list stays empty. The table pointer sits 68 bytes in and leads to
        // COUNT entries 2 bytes apart.
        final byte[] hexToBytes = ByteUtils.hexToBytes("00B518B40004000C");
        if (BinaryUtils.Compare.matches(hexToBytes, FlyDestIcons.getCodeReader(this.outer).readBytes(mapsecType, hexToBytes.length))) {
            int pointer = FlyDestIcons.getMapsecPointerReader(this.outer).readPointer(mapsecType + 68);
            for (int index = 0; index < ActionListAdapter.COUNT; ++index) {
                final int type = FlyDestIcons.getMapsecTypeReader(this.outer).readWord(pointer);
                FlyDestIcons.getMapsecTypes(this.outer).add(type);
                pointer += 2;
            }
        }
        FlyDestIcons.setOutlineSections(this.outer, new ArrayList<>());
        FlyDestIcons.setOutlineMap(this.outer, new HashMap<>());
        final int tryCreateRedOutlineFlyDestIcons = mapping.TryCreateRedOutlineFlyDestIcons();
        // The int at offset 16 chooses between two table layouts. In this branch, the pointer at
        // offset 200 leads to 4-byte records, each a value followed by a section id. A section id
        // equal to COUNT ends the table, or reading stops after 500 records; the outline section
        // list stays empty.
        if (FlyDestIcons.getOutlineCheckReader(this.outer).readInt(tryCreateRedOutlineFlyDestIcons + 16) != 1191200813) {
            int pointer2 = FlyDestIcons.getOutlineTableReader(this.outer).readPointer(tryCreateRedOutlineFlyDestIcons + 200);
            for (int index = 0; index < 500; ++index) {
                final int value = FlyDestIcons.getOutlineValueReader(this.outer).readWord(pointer2);
                final int sectionId = FlyDestIcons.getOutlineKeyReader(this.outer).readWord(pointer2 + 2);
                if (sectionId == ActionListAdapter.COUNT) {
                    break;
                }
                FlyDestIcons.getOutlineMap(this.outer).put(sectionId, value);
                pointer2 += 4;
            }
        }
        else {
            // In this branch, the pointer at offset 200 leads to a second pointer 91 bytes further
            // on. Its target is saved as the outline list address, and COUNT section ids are read
            // from it one byte apart. The outline map stays empty.
            int pointer3 = FlyDestIcons.getOutlineListReader(this.outer).readPointer(tryCreateRedOutlineFlyDestIcons + 200);
            final int pointer4 = FlyDestIcons.getOutlineListPointerReader(this.outer).readPointer(pointer3 + 91);
            FlyDestIcons.setOutlineListAddress(this.outer, pointer4);
            int address = pointer4;
            for (int index = 0; index < ActionListAdapter.COUNT; ++index) {
                final int lookupSection = FlyDestIcons.getOutlineSectionReader(this.outer).lookupSection(address);
                FlyDestIcons.getOutlineSections(this.outer).add(lookupSection);
                ++address;
            }
        }
    }
}
