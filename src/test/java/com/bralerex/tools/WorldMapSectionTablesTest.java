package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.activity.WorldMapEditorActivity;
import app.worldmap.editor.MapEditDialog;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The FireRed region-section panel: per mapsec from 88 on, the heal-location map (3 bytes:
 * group, number, 1-based heal location), the section size and top-left corner (2 bytes each),
 * the heal location itself (6 bytes: group, number, x and y as little-endian halfwords) and the
 * section name, read when a section is picked and written back on save into the ROM that the
 * map editor holds and to its file.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldMapSectionTablesTest {
    static final int HEAL_MAP = 0xA00000, HEAL = 0xA01000, DIMS = 0xA02000, CORNERS = 0xA03000,
        NAME_B = 0xA04000;

    /**
     * Mapsec 89 (slot 1) lands on map 0.0 at heal location 2; mapsec 90 (slot 2) names no map.
     * Map 0.1 shares map 0.0's header; the region map is TestRom.seedRegionMap's.
     */
    static void seed(byte[] rom) {
        TestRom.seedRegionMap(rom);
        TestRom.putPointer(rom, 0x800014, TestRom.MAP_HEADER);
        TestRom.putPointer(rom, 0xC527C + 0x2C, HEAL_MAP);   // SetFlyWarpDestination + 0x2C
        TestRom.putPointer(rom, 0xBFC50 + 0x24, HEAL);       // GetHealLocationIndexByMap + 0x24
        TestRom.putPointer(rom, 0xC3B28 + 0x210, DIMS);      // GetPlayerPositionOnRegionMap
        TestRom.putPointer(rom, 0xC3B28 + 0x214, CORNERS);
        Arrays.fill(rom, HEAL_MAP, HEAL_MAP + 0x200, (byte) 0);
        Arrays.fill(rom, HEAL, HEAL + 0x40, (byte) 0);
        Arrays.fill(rom, DIMS, DIMS + 0x200, (byte) 0);
        Arrays.fill(rom, CORNERS, CORNERS + 0x200, (byte) 0);
        rom[HEAL_MAP + 3 + 2] = 2;                          // mapsec 89: map 0.0, heal 2
        rom[HEAL_MAP + 6] = 5;                              // mapsec 90: map 5.9, no heal
        rom[HEAL_MAP + 6 + 1] = 9;
        rom[HEAL + 6 + 2] = 5;                              // heal 2: map 0.0 at (5, 7)
        rom[HEAL + 6 + 4] = 7;
        rom[DIMS + 2] = 3;                                  // mapsec 89: 3x2 at (4, 6)
        rom[DIMS + 3] = 2;
        rom[CORNERS + 2] = 4;
        rom[CORNERS + 3] = 6;
        rom[DIMS + 4] = 1;                                  // mapsec 90: 1x1 at (8, 1)
        rom[DIMS + 5] = 1;
        rom[CORNERS + 4] = 8;
        rom[CORNERS + 5] = 1;
        TestRom.putPointer(rom, 0x800090 + 4, NAME_B);      // sMapNames: mapsec 89 -> "B"
        byte[] b = TestRom.text("B");
        System.arraycopy(b, 0, rom, NAME_B, b.length);
    }

    static MapEditDialog open() throws Exception {
        AdvanceMapActivity map = AdvanceMapTest.open(WorldMapSectionTablesTest::seed);
        TestRom.clickMenu(map, "编辑世界地图");
        WorldMapEditorActivity screen = TestRom.start(WorldMapEditorActivity.class,
            shadowOf(map).getNextStartedActivity());
        return (MapEditDialog) screen.mapFragment;
    }

    /** Picks the region name at position as the user does: taps its row in the popup. */
    static void pick(MapEditDialog dialog, int position) {
        dialog.xSpinner.showPopup();
        TestRom.idle();
        androidx.recyclerview.widget.RecyclerView rows = dialog.xSpinner.popup.recyclerView;
        rows.scrollToPosition(position);
        TestRom.idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestRom.idle();
    }

    static void save(MapEditDialog dialog) throws InterruptedException {
        TestRom.clearToast();
        TestRom.clickMenu((WorldMapEditorActivity) dialog.activity, "保存");
        TestRom.await("the save", () -> TestRom.toastSays("保存成功"));
    }

    /**
     * Picking a section shows its name, size, corner and heal location from the slot of its
     * mapsec (mapsec - 88); saving writes size, corner and the heal location's x/y back to that
     * slot and leaves the other slots and the heal-location map as they were.
     */
    @Test
    public void picksASectionAndSavesItsSizeCornerAndFlyPoint() throws Exception {
        MapEditDialog dialog = open();
        // Position 0 is "无", then mapsec 88 on: position 2 is mapsec 89.
        assertEquals("B", ((app.input.codec.RichTextItem) dialog.xSpinner.getItemAt(2)).getText());
        pick(dialog, 2);
        assertEquals(3, dialog.widthControl.getValue());
        assertEquals(2, dialog.heightControl.getValue());
        assertEquals(4, dialog.numberControl.getValue());
        assertEquals(6, dialog.yControl.getValue());
        assertEquals(View.VISIBLE, dialog.detailGroup.getVisibility());
        assertEquals(5, dialog.sectionIdEdit.getIntValue());
        assertEquals(7, dialog.sectionValueEdit.getIntValue());
        assertTrue(dialog.linkButton.isEnabled());               // map 0.0 is found
        assertFalse(dialog.currentSectionLabel.getText().toString().startsWith("<未知地图>"));

        dialog.widthControl.setValue(4);
        dialog.yControl.setValue(9);
        dialog.sectionIdEdit.setValue(11);
        save(dialog);

        byte[] rom = dialog.reader.holder.getBytes();
        assertEquals(4, rom[DIMS + 2]);
        assertEquals(4, AdvanceMapTest.readByte(DIMS + 2));   // in the file too
        assertEquals(2, rom[DIMS + 3]);
        assertEquals(4, rom[CORNERS + 2]);
        assertEquals(9, rom[CORNERS + 3]);
        assertEquals(11, rom[HEAL + 6 + 2]);
        assertEquals(0, rom[HEAL + 6 + 3]);
        assertEquals(7, rom[HEAL + 6 + 4]);
        assertEquals(0, rom[HEAL + 2]);                       // heal location 1 untouched
        assertEquals(1, rom[DIMS + 4]);                       // mapsec 90's slot untouched
        assertEquals(8, rom[CORNERS + 4]);
        assertEquals(2, rom[HEAL_MAP + 3 + 2]);
    }

    /**
     * A section whose heal index is 0 has no fly point and whose map is unknown shows "无" for
     * both; saving it still writes its size and corner, and no heal location.
     */
    @Test
    public void sectionWithoutFlyPointSavesOnlyItsSizeAndCorner() throws Exception {
        MapEditDialog dialog = open();
        pick(dialog, 3);
        assertEquals(8, dialog.numberControl.getValue());
        assertEquals(1, dialog.yControl.getValue());
        assertEquals(View.GONE, dialog.detailGroup.getVisibility());
        assertEquals("无", dialog.currentSectionLabel.getText().toString());
        assertEquals("无", dialog.mapNameLabel.getText().toString());

        byte[] before = dialog.reader.holder.getBytes().clone();
        dialog.heightControl.setValue(3);
        dialog.numberControl.setValue(2);
        save(dialog);

        byte[] rom = dialog.reader.holder.getBytes();
        assertEquals(1, rom[DIMS + 4]);
        assertEquals(3, rom[DIMS + 5]);
        assertEquals(2, rom[CORNERS + 4]);
        assertEquals(1, rom[CORNERS + 5]);
        assertTrue(Arrays.equals(Arrays.copyOfRange(before, HEAL, HEAL + 0x40),
            Arrays.copyOfRange(rom, HEAL, HEAL + 0x40)));
        assertTrue(Arrays.equals(Arrays.copyOfRange(before, HEAL_MAP, HEAL_MAP + 9),
            Arrays.copyOfRange(rom, HEAL_MAP, HEAL_MAP + 9)));
    }

    /**
     * The map spinner shows each map of the region: its picture from the region map's tiles,
     * palettes and that map's tilemap (map 1's first tile is red), and its section grid, whose
     * cell under the cursor picks the section (map 1's first cell is mapsec 89, "B"). The section
     * name reads on one line beside its buttons.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void eachMapOfTheRegionShowsItsPictureAndSections() throws Exception {
        MapEditDialog dialog = open();
        assertTrue(dialog.mapView.getHeight() > 0);
        assertEquals(1, dialog.xSpinner.getLineCount());
        dialog.sectionSpinner.setSelection(1);
        TestRom.idle();
        int corner = ((android.graphics.drawable.BitmapDrawable) dialog.mapView.getDrawable()).getBitmap().getPixel(0, 0);
        assertTrue(Integer.toHexString(corner), android.graphics.Color.red(corner) > 0xF0 && android.graphics.Color.green(corner) == 0);
        assertEquals("B", dialog.xSpinner.<app.input.codec.RichTextItem>getSelectedItem().getText());
    }

    /**
     * 选择 beside 飞行地图 opens the map picker (its group rows name each bank by number); the map
     * picked there becomes the section's heal-location map, and 选择 beside 飞行点地图 sets its fly
     * point's map; 保存 writes both.
     */
    @Test
    public void theSelectButtonsSetTheHealMapAndTheFlyPointsMap() throws Exception {
        MapEditDialog dialog = open();
        pick(dialog, 2);
        dialog.linkButton.performClick();
        TestRom.idle();
        assertTrue(dialog.optionPicker.isShowing());
        View bank = dialog.optionPicker.sectionList.getChildAt(0);
        assertEquals("0", ((android.widget.TextView) bank.findViewById(R.id.tv_inherit_name)).getText().toString());
        pickMap(dialog, "A(0,1)");
        assertEquals("A(0,1)", dialog.mapNameLabel.getText().toString());

        dialog.confirmDialogButton.performClick();
        TestRom.idle();
        pickMap(dialog, "A(0,1)");
        assertEquals("A(0,1)", dialog.currentSectionLabel.getText().toString());
        save(dialog);

        byte[] rom = TestRom.saved();
        assertEquals(1, rom[HEAL_MAP + 3 + 1]);                 // mapsec 89's heal map: 0.1
        assertEquals(2, rom[HEAL_MAP + 3 + 2]);
        assertEquals(1, rom[HEAL + 6 + 1]);                     // heal location 2: map 0.1 at (5, 7)
        assertEquals(5, rom[HEAL + 6 + 2]);
    }

    /** Taps the row labelled label in the open map picker. */
    static void pickMap(MapEditDialog dialog, String label) throws InterruptedException {
        View root = dialog.optionPicker.getWindow().getDecorView();
        TestRom.await("the map " + label, () -> TestRom.find(root, label) != null);
        TestRom.click(root, label);
    }

    /**
     * 地址信息 names each table where its pointer slot leads: the section names, the heal-location
     * map, the heal locations, the section sizes and the corners.
     */
    @Test
    public void addressInfoShowsWhereEachTableIs() throws Exception {
        MapEditDialog dialog = open();
        TestRom.clickMenu((WorldMapEditorActivity) dialog.activity, "地址信息");
        String body = dialog.messageDialog.body.toLowerCase();
        assertTrue(body, body.contains("地图名称表地址：0x800090"));
        assertTrue(body, body.contains("飞行地图表地址：0x" + Integer.toHexString(HEAL_MAP)));
        assertTrue(body, body.contains("复活点表地址：0x" + Integer.toHexString(HEAL)));
        assertTrue(body, body.contains("地图区域大小地址：0x" + Integer.toHexString(DIMS)));
        assertTrue(body, body.contains("地图区域坐标地址：0x" + Integer.toHexString(CORNERS)));
    }

    /** A section whose heal-location map was picked asks to save before another is shown. */
    @Test
    public void anEditedSectionAsksToSaveBeforeAnotherIsPicked() throws Exception {
        MapEditDialog dialog = open();
        pick(dialog, 2);
        dialog.linkButton.performClick();
        TestRom.idle();
        pickMap(dialog, "A(0,1)");
        pick(dialog, 3);
        assertTrue(dialog.confirmDialog.isShowing());
        assertEquals("A(0,1)", dialog.mapNameLabel.getText().toString());
    }
}
