package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.WorldMapEditorActivity;
import app.worldmap.editor.FlyPointEditor;
import app.cache.bitmap.Triple;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;
import app.tools.editor.data.map.ElementConsumer;
import app.tools.editor.data.rom.MapSections;
import app.tools.editor.ui.worldmap.FlyDestIcons;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The world map of an Emerald ROM (FlyPointEditor), opened from the map editor's 编辑世界地图.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlyPointEditorTest {
    /** gRegionMapEntries (8 bytes a mapsec, name pointer at +4) and sMapHealLocations. */
    static final int REGION_ENTRIES = 0xA10000, HEAL_MAP = 0xA12000, HEAL = 0xA13000, NAME_A = 0xA14000;

    /**
     * seedMap's map 0.0 on an Emerald image: the version's code word, Emerald's tileset headers
     * (metatile attributes at +16, the callback at +20), the "ldr r0,[pc]" at
     * Overworld_GetMapHeaderByGroupAndId (0x84A90), the item icon table slot (0x1B0034), the
     * region map entries (slot 0x123B44; mapsec 88, map 0.0's name id, reads "A"), the
     * heal-location map (0xCC past CB_ExitFlyMap, 0x124E0C) and the heal locations (0x24 past
     * GetHealLocationIndexByMap, 0x122C5C).
     */
    static void seed(byte[] rom) {
        TestRom.seedMap(rom);
        TestRom.putInt(rom, GemCoverTitleTest.BPEE_PROBE, 135250321);
        for (int t = 0; t < 2; t++) {                 // Emerald's tileset header: attributes, then callback
            int at = TestRom.MAP_TILESET + t * 0x20;
            TestRom.putInt(rom, at + 16, TestRom.pointerAt(rom, at + 20) + 0x08000000);
            TestRom.putInt(rom, at + 20, 0);
        }
        rom[0x84A90] = 0x00;
        rom[0x84A91] = 0x48;
        TestRom.putPointer(rom, 0x84A94, TestRom.MAP_GROUPS);
        TestRom.putPointer(rom, 0x1B0034, 0x900000);
        TestRom.putPointer(rom, 0x123B44, REGION_ENTRIES);
        Arrays.fill(rom, REGION_ENTRIES, REGION_ENTRIES + 213 * 8, (byte) 0);
        TestRom.putPointer(rom, REGION_ENTRIES + 88 * 8 + 4, NAME_A);
        byte[] a = TestRom.text("A");
        System.arraycopy(a, 0, rom, NAME_A, a.length);
        TestRom.putPointer(rom, 0x124E0C + 0xCC, HEAL_MAP);
        TestRom.putPointer(rom, 0x122C5C + 0x24, HEAL);
        Arrays.fill(rom, HEAL_MAP, HEAL_MAP + 213 * 3, (byte) 0);
        Arrays.fill(rom, HEAL, HEAL + 0x40, (byte) 0);
        rom[HEAL_MAP + 88 * 3] = 5;                         // mapsec 88 lands on map 5.9
        rom[HEAL_MAP + 88 * 3 + 1] = 9;
    }

    /** Opens the map editor from the tool list on the Emerald image, then its 编辑世界地图. */
    static FlyPointEditor open() throws Exception {
        return open(FlyPointEditorTest::seed);
    }

    /** Opens the world map as open() does, on the image that seed writes. */
    static FlyPointEditor open(java.util.function.Consumer<byte[]> seed) throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(seed));
        AdvanceMapActivity map = TestRom.openTool(main, "地图编辑器", AdvanceMapActivity.class);
        TestRom.await("the first map", () -> map.mapInfo != null && map.mapInfo.getMapBitmap() != null);
        assertEquals("A(0,0)", map.titleView.getText().toString());
        TestRom.clickMenu(map, "编辑世界地图");
        WorldMapEditorActivity screen = TestRom.start(WorldMapEditorActivity.class,
            shadowOf(map).getNextStartedActivity());
        assertTrue(screen.mapFragment instanceof FlyPointEditor);
        return (FlyPointEditor) screen.mapFragment;
    }

    /**
     * The section names come from Emerald's region map entries; mapsec 88 is picked by its name,
     * its heal-location map set to map 0.0 in the map picker, and 保存 writes it to the ROM file.
     */
    @Test
    public void savesAPickedSectionsHealMapToTheFile() throws Exception {
        FlyPointEditor editor = open();
        pickSection(editor, 88);
        assertEquals("A", editor.cyclingSpinner.<app.input.codec.RichTextItem>getSelectedItem().getText());
        assertEquals("无", editor.mapNameLabel.getText().toString());     // map 5.9 is unknown

        editor.pickLabel.performClick();
        TestRom.idle();
        assertTrue(editor.pickerDialog.isShowing());
        editor.pickerDialog.childClickListener.onChildClick(0, 0);          // map 0.0, "A"
        TestRom.idle();
        assertTrue(editor.mapNameLabel.getText().toString().startsWith("A"));
        picture(editor.activity, "world-map-emerald.png");
        TestRom.clearToast();
        TestRom.clickMenu(editor.activity, "保存");
        TestRom.await("the save", () -> TestRom.toastSays("保存成功"));

        byte[] rom = TestRom.saved();
        assertEquals(0, rom[HEAL_MAP + 88 * 3]);
        assertEquals(0, rom[HEAL_MAP + 88 * 3 + 1]);
    }

    /** The section's name edited in 修改地图名称 is written on 保存, its entry pointed at it. */
    @Test
    public void savesARenamedSection() throws Exception {
        FlyPointEditor editor = open();
        pickSection(editor, 88);
        editor.flagRow.performClick();
        TestRom.idle();
        editor.nameDialog.editText.setText("AB");
        editor.nameDialog.findViewById(com.bralerex.tools.R.id.input_confirm).performClick();
        TestRom.idle();
        picture(editor.activity, "world-map-emerald-rename.png");
        TestRom.clearToast();
        TestRom.clickMenu(editor.activity, "保存");
        TestRom.await("the save", () -> TestRom.toastSays("保存成功"));

        byte[] rom = TestRom.saved();
        int name = TestRom.pointerAt(rom, REGION_ENTRIES + 88 * 8 + 4);
        byte[] ab = TestRom.text("AB");
        assertTrue(name != NAME_A);
        assertEquals(Arrays.toString(ab), Arrays.toString(Arrays.copyOfRange(rom, name, name + ab.length)));
    }

    /**
     * FlyDestIcons' save writing a new heal-location map for mapsec 88 while none was read: the
     * kept list gets an entry for every section, mapsec 88's the one set, 89's a filler.
     */
    @Test
    public void savesANewHealMapTableWithAnEntryForEverySection() throws Exception {
        FlyPointEditor editor = open();
        FlyDestIcons icons = new FlyDestIcons() {
            public void initViews(android.os.Bundle inState) {}
            public void selectMap(int index) {}
            public android.util.Pair<String, android.graphics.Bitmap> getPreview() { return null; }
            public void showMapInfo() {}
            public void applyChanges() {}
        };
        icons.activity = editor.activity;
        icons.reader = editor.reader;
        icons.editDialog = editor.exportFile;
        icons.mapSpinner = new com.bralerex.tools.widget.PokeTextSpinner(editor.activity);
        icons.mapSpinner.setDataList(Arrays.asList(new ElementConsumer(), new ElementConsumer()));
        icons.mapSpinner.setSelection(1);                                // a section, not 无
        icons.worldMapView = editor.mapView;
        icons.flagValue = editor.idEdit;
        icons.modeSpinner = editor.loading;
        icons.mapNameView = editor.mapNameLabel;
        icons.state.index = 88;
        icons.state.healLocation = new Triple(0, 0, 0);
        icons.state.changed = true;
        LayerMap patch = new LayerMap();
        patch.put("mapHealLocationsBuffer", ByteChunk.create().setCapacity(MapSections.MAPSEC_NONE * 3 + 1, true));
        icons.applyChanges(0xB00000, patch);
        TestRom.await("the save", () -> !icons.state.changed);

        assertEquals(MapSections.MAPSEC_NONE, icons.healLocationCache.size());
        assertEquals(icons.state.healLocation, icons.healLocationCache.get(88));
        assertEquals(1, icons.healLocationCache.get(89).mapGroup);
    }

    /**
     * Mapsec 88 flies to heal location 1 (map 0.0 at 3,4): its fly point shows, and the coordinates
     * typed over it are written to that entry of the heal-location table on 保存.
     */
    @Test
    public void savesTheEditedFlyPointsCoordinates() throws Exception {
        FlyPointEditor editor = open(rom -> {
            seed(rom);
            rom[HEAL_MAP + 88 * 3 + 2] = 1;
            rom[HEAL + 2] = 3;
            rom[HEAL + 4] = 4;
        });
        pickSection(editor, 88);
        assertEquals(android.view.View.VISIBLE, editor.flyPointPanel.getVisibility());
        assertTrue(editor.pointMapLabel.getText().toString().startsWith("A"));
        assertEquals(3, editor.pointXEdit.getIntValue());
        editor.pointXEdit.setText("7");
        editor.pointYEdit.setText("9");
        TestRom.clearToast();
        TestRom.clickMenu(editor.activity, "保存");
        TestRom.await("the save", () -> TestRom.toastSays("保存成功"));

        byte[] rom = TestRom.saved();
        assertEquals("[0, 0, 7, 0, 9, 0]", Arrays.toString(Arrays.copyOfRange(rom, HEAL, HEAL + 6)));
    }

    /** Picks the section mapsec from the name spinner's list, as the user taps its row. */
    static void pickSection(FlyPointEditor editor, int mapsec) {
        editor.cyclingSpinner.showPopup();
        TestRom.idle();
        editor.cyclingSpinner.popup.recyclerView.scrollToPosition(editor.positionOf(mapsec));
        TestRom.idle();
        TestRom.click(editor.cyclingSpinner.popup.recyclerView,
            editor.cyclingSpinner.toDisplayString(editor.items.get(editor.positionOf(mapsec))));
    }

    /** Writes the screen's picture to target/screens. */
    static void picture(android.app.Activity screen, String name) throws Exception {
        android.view.View root = screen.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
            Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File dir = new java.io.File("target/screens");
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
