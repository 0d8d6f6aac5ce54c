package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import com.bralerex.tools.activity.Activity_XSE;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.activity.MapBlockEditorActivity;
import com.bralerex.tools.widget.PokeMapImageView;
import java.util.Arrays;
import app.cache.SaveDataType;
import app.cache.entries.types.WarpEvent;
import app.rom.tools.model.map.MapEvents;
import app.rom.tools.model.map.MapLayout;
import app.rom.tools.model.map.event.PersonEvent;
import app.rom.tools.model.map.event.SignEvent;
import app.rom.tools.model.map.event.TriggerEvent;
import app.worldmap.core.ui.editor.MapEditorFragment;
import app.ui.dialog.ObjectEventPanel;
import app.worldmap.editor.MapEventFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map data the map editor reads and writes on a FireRed image: the events table's four
 * record kinds (persons 24 bytes, warps 8, triggers 16, signs 12), the layout's blocks (10-bit
 * block id, movement bits above) and border, and blocks past the primary tileset's 640 taken from
 * the secondary tileset.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDataTest {
    static final int PERSONS = 0x800300, WARPS = 0x800320, TRIGGERS = 0x800330, SIGNS = 0x800340;
    static final int BORDER = 0x8000C0;

    /** One person, one warp, one trigger and two signs (a script sign and a hidden item). */
    static void seedEvents(byte[] rom) {
        rom[TestRom.MAP_EVENTS] = 1;
        rom[TestRom.MAP_EVENTS + 1] = 1;
        rom[TestRom.MAP_EVENTS + 2] = 1;
        rom[TestRom.MAP_EVENTS + 3] = 2;
        TestRom.putPointer(rom, TestRom.MAP_EVENTS + 4, PERSONS);
        TestRom.putPointer(rom, TestRom.MAP_EVENTS + 8, WARPS);
        TestRom.putPointer(rom, TestRom.MAP_EVENTS + 12, TRIGGERS);
        TestRom.putPointer(rom, TestRom.MAP_EVENTS + 16, SIGNS);
        // person: id 1, sprite 5, x 7, y 9, elevation 3, movement 8, range x 3 / y 2,
        // trainer type 1, sight 4, script 0x123456, flag 0x820, 2 bytes of padding
        System.arraycopy(new byte[] {1, 5, 0, 0, 7, 0, 9, 0, 3, 8, 0x23, 0, 1, 0, 4, 0,
            0x56, 0x34, 0x12, 0x08, 0x20, 0x08, 0, 0}, 0, rom, PERSONS, 24);
        // warp: x 4, y 5, elevation 0, warp 1, map 2, bank 3
        System.arraycopy(new byte[] {4, 0, 5, 0, 0, 1, 2, 3}, 0, rom, WARPS, 8);
        // trigger: x 6, y 7, elevation 3, var 0x4050, value 1, script 0x234560
        System.arraycopy(new byte[] {6, 0, 7, 0, 3, 0, 0x50, 0x40, 1, 0, 0, 0,
            0x60, 0x45, 0x23, 0x08}, 0, rom, TRIGGERS, 16);
        // sign 0: x 1, y 2, kind 0, script 0x345670
        System.arraycopy(new byte[] {1, 0, 2, 0, 0, 0, 0, 0, 0x70, 0x56, 0x34, 0x08}, 0, rom,
            SIGNS, 12);
        // sign 1: x 3, y 1, kind 7 (hidden item): item 0x0D, flag 0x12, quantity 1, underfoot
        System.arraycopy(new byte[] {3, 0, 1, 0, 0, 7, 0, 0}, 0, rom, SIGNS + 12, 8);
        TestRom.putInt(rom, SIGNS + 20, 0x0D | 0x12 << 16 | 1 << 24 | 1 << 31);
    }

    /**
     * Events are read through the bank table's header (+4 events table): counts at +0..+3,
     * pointers at +4..+16, each kind at its record size and field offsets, and the events tab
     * lists all five.
     */
    @Test
    public void readsEveryEventKindAtItsRecordOffsets() throws Exception {
        AdvanceMapActivity screen = AdvanceMapTest.open(MapDataTest::seedEvents);
        AdvanceMapTest.clickTab(screen, 2);
        MapEvents events = screen.mapInfo.getEvents();
        PersonEvent p = events.getPersons().get(0);
        assertArrayEquals(new int[] {1, 5, 7, 9, 3, 8, 3, 2, 1, 4, 0x123456, 0x820},
            new int[] {p.getLocalId(), p.getGraphicsId(), p.getX(), p.getY(), p.getElevation(),
                p.getMovementType(), p.getRangeX(), p.getRangeY(), p.getTrainerType(),
                p.getTrainerRange(), p.getScript(), p.getFlag()});
        WarpEvent w = events.getWarps().get(0);
        assertArrayEquals(new int[] {4, 5, 0, 1, 2, 3},
            new int[] {w.getX(), w.getY(), w.getElevation(), w.getWarpId(), w.getMap(), w.getBank()});
        TriggerEvent t = events.getTriggers().get(0);
        assertArrayEquals(new int[] {6, 7, 3, 0x4050, 1, 0x234560},
            new int[] {t.getX(), t.getY(), t.getElevation(), t.getVariable(), t.getValue(), t.getScript()});
        SignEvent s0 = events.getSigns().get(0);
        SignEvent s1 = events.getSigns().get(1);
        assertArrayEquals(new int[] {1, 2, 0, 0x345670}, new int[] {s0.getX(), s0.getY(), s0.getKind(), s0.getScript()});
        assertArrayEquals(new int[] {3, 1, 7, 0x0D, 0x12, 1},
            new int[] {s1.getX(), s1.getY(), s1.getKind(), s1.getItem(), s1.getHiddenFlag(), s1.getQuantity()});
        assertTrue(s1.isUnderfoot());
        assertEquals(5, ((MapEventFragment) screen.tabPages.get(2)).eventRows.size());
    }

    /**
     * Saving events: a grown person list moves to free space (the old records filled with 0xFF,
     * the table's +4 pointer moved, 24 bytes a person, the count at +0), a shrunk warp list stays
     * where it was with the freed record filled with 0xFF and its count at +1 lowered; the other
     * lists keep their pointers.
     */
    @Test
    public void savingAddedAndRemovedEventsMovesAndFreesTheirRecords() throws Exception {
        AdvanceMapActivity screen = AdvanceMapTest.open(MapDataTest::seedEvents);
        AdvanceMapTest.clickTab(screen, 2);
        MapEvents events = screen.mapInfo.getEvents();
        PersonEvent added = new PersonEvent();
        added.localId = 2;
        added.low = 10;
        added.high = 11;
        added.scriptOffset = 0x456780;
        events.getPersons().add(added);
        events.getWarps().clear();
        TestRom.clickMenu(screen, "保存");
        TestRom.await("the events written", () -> AdvanceMapTest.readByte(TestRom.MAP_EVENTS) == 2);

        byte[] rom = TestRom.saved();
        int persons = TestRom.pointerAt(rom, TestRom.MAP_EVENTS + 4);
        assertNotEquals(PERSONS, persons);
        assertEquals(0xFF, rom[PERSONS] & 0xFF);
        assertEquals(0xFF, rom[PERSONS + 23] & 0xFF);
        assertEquals(7, rom[persons + 4]);                        // the first person kept
        assertEquals(0x123456, TestRom.pointerAt(rom, persons + 16));
        assertEquals(2, rom[persons + 24]);                       // the added one, 24 bytes on
        assertEquals(10, rom[persons + 24 + 4]);
        assertEquals(11, rom[persons + 24 + 6]);
        assertEquals(0x456780, TestRom.pointerAt(rom, persons + 24 + 16));

        assertEquals(0, rom[TestRom.MAP_EVENTS + 1]);
        assertEquals(WARPS, TestRom.pointerAt(rom, TestRom.MAP_EVENTS + 8));
        byte[] freed = new byte[8];
        Arrays.fill(freed, (byte) 0xFF);
        assertArrayEquals(freed, Arrays.copyOfRange(rom, WARPS, WARPS + 8));
        assertEquals(1, rom[TestRom.MAP_EVENTS + 2]);
        assertEquals(2, rom[TestRom.MAP_EVENTS + 3]);
        assertEquals(TRIGGERS, TestRom.pointerAt(rom, TestRom.MAP_EVENTS + 12));
        assertEquals(SIGNS, TestRom.pointerAt(rom, TestRom.MAP_EVENTS + 16));
    }

    /**
     * The events tab shows a tapped event in the panel of its kind: the person's panel, whose
     * script button opens the script editor on the person's script and whose edit 保存 writes
     * into the person's record.
     */
    @Test
    public void aPersonEditedInItsPanelIsSavedAndItsScriptOpens() throws Exception {
        AdvanceMapActivity screen = AdvanceMapTest.open(rom -> {
            seedEvents(rom);
            rom[0x123456] = 0x02; // the person's script: end
        });
        AdvanceMapTest.clickTab(screen, 2);
        TestRom.click(screen.getWindow().getDecorView(), "人物0 (7,9)");
        ObjectEventPanel panel = (ObjectEventPanel) ((MapEventFragment) screen.tabPages.get(2)).shownPanel;
        assertTrue(panel.isShowing());
        assertEquals(5, panel.graphicsIdEdit.getIntValue());
        panel.trainerRangeEdit.setText("2");

        panel.findView(R.id.btn_object_script).performClick();
        Activity_XSE script = TestRom.start(Activity_XSE.class, shadowOf(screen).getNextStartedActivity());
        TestRom.until(() -> script.codeEdit.getText().length() > 0);
        assertTrue(script.codeEdit.getText().toString(), script.codeEdit.getText().toString().contains("123456"));

        TestRom.clickMenu(screen, "保存");
        TestRom.await("the person written", () -> AdvanceMapTest.readByte(PERSONS + 14) == 2);
        assertEquals(5, AdvanceMapTest.readByte(PERSONS + 1));
    }

    /** Map blocks (1,0) 0x3005 and (1,1) 0x0283 and (0,1) 0x0401; border block 3 is 0x0002. */
    static void seedBlocks(byte[] rom) {
        rom[TestRom.MAP_BLOCKS + 2] = 0x05;
        rom[TestRom.MAP_BLOCKS + 3] = 0x30;
        rom[TestRom.MAP_BLOCKS + 4] = 0x01;
        rom[TestRom.MAP_BLOCKS + 5] = 0x04;
        rom[TestRom.MAP_BLOCKS + 6] = (byte) 0x83;
        rom[TestRom.MAP_BLOCKS + 7] = 0x02;
        rom[BORDER + 6] = 0x02;
    }

    /**
     * A block word is the block id in its low 10 bits and the movement bits above; the map
     * page's pen changes only the id, and a save of the layout writes blocks row by row (y * width
     * + x) at the layout's +12 pointer and the border at its +8 pointer, movement bits kept.
     */
    @Test
    public void blockWordsSplitIntoIdAndMovementAndSaveInPlace() throws Exception {
        AdvanceMapActivity screen = AdvanceMapTest.open(MapDataTest::seedBlocks);
        MapLayout layout = screen.mapInfo.getLayout();
        assertEquals(5, layout.getBlockGrid()[1][0]);
        assertEquals(0x3005 >> 10, layout.getAttribute(1, 0));
        assertEquals(1, layout.getBlockGrid()[0][1]);
        assertEquals(1, layout.getAttribute(0, 1));
        assertEquals(0x283, layout.getBlockGrid()[1][1]);
        assertEquals(0, layout.getAttribute(1, 1));
        assertEquals(2, layout.getBorderGrid()[1][1]);

        PokeMapImageView map = ((MapEditorFragment) screen.tabPages.get(0)).startIndexEdit;
        map.setMode(PokeMapImageView.Mode.MAP_EDIT);
        map.setSelectedTileNum(0x281);
        map.onTouchCell(new Point(1, 0), true);
        map.setMode(PokeMapImageView.Mode.MAP_EDIT_BORDER);
        map.setSelectedTileNum(0x282);
        map.onTouchCell(new Point(0, 1), true);
        screen.saveMaps(Arrays.asList(SaveDataType.LAYOUT));
        TestRom.await("the blocks written", () -> AdvanceMapTest.readByte(TestRom.MAP_BLOCKS + 2) == 0x81);

        byte[] rom = TestRom.saved();
        assertArrayEquals(new byte[] {0, 0, (byte) 0x81, 0x32, 0x01, 0x04, (byte) 0x83, 0x02},
            Arrays.copyOfRange(rom, TestRom.MAP_BLOCKS, TestRom.MAP_BLOCKS + 8));
        assertArrayEquals(new byte[] {0, 0, 0, 0, (byte) 0x82, 0x02, 0x02, 0},
            Arrays.copyOfRange(rom, BORDER, BORDER + 8));
        assertEquals(TestRom.MAP_BLOCKS, TestRom.pointerAt(rom, TestRom.MAP_LAYOUT + 12));
        assertEquals(2, rom[TestRom.MAP_LAYOUT]);
        assertEquals(2, rom[TestRom.MAP_LAYOUT + 24]);
    }

    static final int PRIMARY_BLOCKS = 0x820000, SECONDARY_BLOCKS = 0x828000;

    /**
     * Opens the block editor from the map page with block 641 selected, on tilesets whose block 1
     * differs: primary entries 0x20.. and attribute 0x11, secondary entries 0x1040.. (palette 1)
     * and attribute 0x269 (behaviour 0x69, terrain 1).
     */
    static MapBlockEditorActivity openBlock641() throws Exception {
        AdvanceMapActivity map = AdvanceMapTest.open(rom -> {
            for (int i = 0; i < 8; i++) {
                rom[PRIMARY_BLOCKS + 16 + 2 * i] = (byte) (0x20 + i);
                rom[PRIMARY_BLOCKS + 16 + 2 * i + 1] = 0;
                rom[SECONDARY_BLOCKS + 16 + 2 * i] = (byte) (0x40 + i);
                rom[SECONDARY_BLOCKS + 16 + 2 * i + 1] = 0x10;
            }
            TestRom.putInt(rom, PRIMARY_BLOCKS + 0x800 + 4, 0x11);
            TestRom.putInt(rom, SECONDARY_BLOCKS + 0x800 + 4, 0x69 | 1 << 9);
        });
        ((MapEditorFragment) map.tabPages.get(0)).startIndexEdit.setSelectedTileNum(641);
        TestRom.clickMenu(map, "编辑地图块");
        MapBlockEditorActivity screen = TestRom.start(MapBlockEditorActivity.class,
            shadowOf(map).getNextStartedActivity());
        TestRom.await("the blocks", () -> screen.blockView.getMetaTiles()[0] != null);
        return screen;
    }

    /**
     * A block past the primary tileset's 640 (FireRed) is block (id - 640) of the secondary
     * tileset: its eight tile entries at the secondary's block table + 16 * n and its attribute
     * word at the secondary's attribute table + 4 * n, not those of primary block n.
     */
    @Test
    public void blocksPastThePrimarysCountComeFromTheSecondaryTileset() throws Exception {
        MapBlockEditorActivity screen = openBlock641();
        assertEquals("281", screen.statusText.getText().toString());
        for (int i = 0; i < 8; i++) {
            assertEquals(0x1040 + i, screen.blockView.getMetaTiles()[i].blockData.toInt());
        }
        assertEquals(0x69, screen.blockIndices[0]);
        assertEquals(1, screen.blockIndices[1]);
    }

    /**
     * Saving an edited secondary block writes its attribute word back at the secondary's
     * attribute table + 4 * n and its tile entries at its block table + 16 * n, where they were
     * read; primary block n is left as it was.
     */
    @Test
    public void savingASecondaryBlockWritesItBackAtItsOwnSlots() throws Exception {
        MapBlockEditorActivity screen = openBlock641();
        screen.blockIndices[0] = 0x6A;
        screen.drawMapBlock();
        TestRom.clearToast();
        TestRom.clickMenu(screen, "保存");
        TestRom.await(() -> TestRom.toastSays("保存成功"), "the block editor's save");

        byte[] rom = TestRom.saved();
        assertEquals(0x6A, rom[SECONDARY_BLOCKS + 0x800 + 4]);
        assertEquals(0x02, rom[SECONDARY_BLOCKS + 0x800 + 5]);        // terrain 1 kept
        assertEquals(0x11, rom[PRIMARY_BLOCKS + 0x800 + 4]);
        for (int i = 0; i < 8; i++) {
            assertEquals(0x40 + i, rom[SECONDARY_BLOCKS + 16 + 2 * i]);
            assertEquals(0x10, rom[SECONDARY_BLOCKS + 16 + 2 * i + 1]);
            assertEquals(0x20 + i, rom[PRIMARY_BLOCKS + 16 + 2 * i]);
        }
    }
}
