package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map editor: opening a ROM's first map, saving an edited map header, the unsaved-changes check. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceMapTest {
    /** Opens the map editor from the tool list on a ROM with one map and one door. */
    static AdvanceMapActivity open() throws Exception {
        return open(null);
    }

    /** As open(), with more bytes set by edit after the seeds. */
    static AdvanceMapActivity open(java.util.function.Consumer<byte[]> edit) throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(rom -> {
            TestRom.seedMap(rom);
            TestRom.seedDoors(rom);
            if (edit != null) {
                edit.accept(rom);
            }
        }));
        AdvanceMapActivity screen = TestRom.openTool(main, "地图编辑器", AdvanceMapActivity.class);
        TestRom.await("the first map", () -> screen.mapInfo != null && screen.mapInfo.getMapBitmap() != null);
        return screen;
    }

    @Test
    public void opensTheFirstMapOfTheRom() throws Exception {
        AdvanceMapActivity screen = open();
        assertEquals(TestRom.MAP_HEADER, screen.mapInfo.getHeaderIndex());
        // 2x2 blocks of 16 pixels
        assertEquals(32, screen.mapInfo.getMapBitmap().getWidth());
        assertEquals(1, screen.mapRepository.getBanks().size());
    }

    @Test
    public void savesAnEditedMapHeader() throws Exception {
        AdvanceMapActivity screen = open();
        editHeaderField(screen, "天气", "3");
        TestRom.clickMenu(screen, "保存");
        TestRom.await("the header written", () -> readByte(TestRom.MAP_HEADER + 22) == 3);
        assertEquals(88, readByte(TestRom.MAP_HEADER + 20)); // the name id stays
    }

    @Test
    public void backAsksToSaveOnlyWhenThereAreChanges() throws Exception {
        AdvanceMapActivity screen = open();
        screen.onBackPressed();
        TestRom.idle();
        assertTrue(screen.isFinishing());

        AdvanceMapActivity edited = open();
        editHeaderField(edited, "天气", "3");
        edited.onBackPressed();
        TestRom.idle();
        assertFalse(edited.isFinishing());
        assertTrue(edited.eventDialog.isShowing());
    }

    @Test
    public void theTitleShowsTheMapsName() throws Exception {
        AdvanceMapActivity screen = open();
        // name id 88 reads "A" from the map name table
        assertEquals("A(0,0)", screen.titleView.getText().toString());
    }

    @Test
    public void aPaintedBlockIsSaved() throws Exception {
        AdvanceMapActivity screen = open(rom -> rom[TestRom.MAP_BLOCKS + 2] = 1); // block 1 at (1,0)
        app.worldmap.core.ui.editor.MapEditorFragment page =
            (app.worldmap.core.ui.editor.MapEditorFragment) screen.tabPages.get(0);
        TestRom.await("the map page", () -> page.startIndexEdit != null && page.startIndexEdit.getBaseBitmap() != null);
        page.toolButtons[3].performClick(); // absorb block 1, which selects the edit tool
        tap(page.startIndexEdit, 1, 0);
        tap(page.startIndexEdit, 0, 0);
        assertEquals(java.util.Collections.singletonList(app.cache.SaveDataType.LAYOUT), screen.getChangedTabs());
        TestRom.clickMenu(screen, "保存");
        TestRom.await("the block written", () -> screen.getChangedTabs().isEmpty());
        assertEquals(1, readByte(TestRom.MAP_BLOCKS));
    }

    /**
     * A map renamed in the header tab and saved keeps its new name: the map picker lists it, the
     * map reopened from there shows it, and the next header save writes its name id again.
     */
    @Test
    public void aRenamedMapKeepsItsName() throws Exception {
        AdvanceMapActivity screen = open(rom -> {
            TestRom.putPointer(rom, 0x800094, 0x8000A8); // sMapNames: id 89 -> "B"
            rom[0x8000A8] = (byte) 0xBC;
        });
        clickTab(screen, 4);
        ((app.rom.tools.ui.page.HeaderFragment) screen.tabPages.get(4)).nameSpinner.setSelection(1); // [59]B
        TestRom.idle();
        TestRom.clickMenu(screen, "保存");
        TestRom.await("the name written", () -> readByte(TestRom.MAP_HEADER + 20) == 89);

        screen.findViewById(R.id.map_editor_title_bar).performClick();
        TestRom.idle();
        androidx.appcompat.app.AlertDialog picker = null;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown instanceof androidx.appcompat.app.AlertDialog && shown.isShowing()) {
                picker = (androidx.appcompat.app.AlertDialog) shown;
            }
        }
        assertEquals("0.0 B", picker.getListView().getAdapter().getItem(0).toString());
        app.rom.tools.model.map.MapHeader before = screen.mapInfo;
        picker.getListView().performItemClick(null, 0, 0);
        TestRom.await("the map reopened", () -> screen.mapInfo != before && screen.mapInfo.getMapBitmap() != null);
        assertEquals("B(0,0)", screen.titleView.getText().toString());

        editHeaderField(screen, "天气", "3");
        TestRom.clickMenu(screen, "保存");
        TestRom.await("the header written", () -> readByte(TestRom.MAP_HEADER + 22) == 3);
        assertEquals(89, readByte(TestRom.MAP_HEADER + 20));
    }

    /** The tab strip shows its tabs side by side, each as wide as its title. */
    @Test
    public void theTabStripShowsTheTabsSideBySide() throws Exception {
        AdvanceMapActivity screen = open();
        assertTrue(screen.recyclerView.getChildCount() > 1);
        assertTrue(screen.recyclerView.getChildAt(1).getRight() <= screen.recyclerView.getWidth());
    }

    /** The 野生精灵 tab shows its encounter kinds on its first visit. */
    @Test
    public void theWildTabShowsItsKindsOnItsFirstVisit() throws Exception {
        AdvanceMapActivity screen = open();
        clickTab(screen, 3);
        View grass = TestRom.find(screen.getWindow().getDecorView(), "草地");
        assertTrue(grass != null && grass.isShown());
    }

    /** An event panel's number stepper gives each of its +/- halves a square of its strip's width. */
    @Test
    public void theEventPanelsStepperIsFingerSized() throws Exception {
        AdvanceMapActivity screen = open(MapDataTest::seedEvents);
        clickTab(screen, 2);
        TestRom.click(screen.getWindow().getDecorView(), "人物0 (7,9)");
        com.bralerex.tools.widget.VerticalNumberControlView stepper =
            ((app.worldmap.editor.MapEventFragment) screen.tabPages.get(2)).shownPanel.numberControl;
        assertTrue(stepper.getHeight() + " px tall", stepper.getHeight() >= 2 * stepper.buttonWidth);
        assertTrue(stepper.getWidth() + " px wide", stepper.getWidth() >= 2 * stepper.buttonWidth);
    }

    /**
     * A map script added to a list of one moves the list to free space; the old list's own six
     * bytes are freed, and the script placed right after it is left as it was.
     */
    @Test
    public void aGrownScriptListFreesOnlyItsOldEntries() throws Exception {
        AdvanceMapActivity screen = open(rom -> {
            rom[0x800080] = 1;                            // on load: the script at 0x800086
            TestRom.putPointer(rom, 0x800081, 0x800086);
            rom[0x800085] = 0;
            rom[0x800086] = 0x02;                         // end
        });
        editHeaderField(screen, "天气", "3");
        ((app.rom.tools.ui.page.HeaderFragment) screen.tabPages.get(4)).getScripts()
            .add(new app.rom.tools.model.map.script.MapScript(3, 0x800086));
        TestRom.clickMenu(screen, "保存");
        TestRom.await("the header written", () -> readByte(TestRom.MAP_HEADER + 22) == 3);

        byte[] rom = TestRom.saved();
        int list = TestRom.pointerAt(rom, TestRom.MAP_HEADER + 8);
        assertEquals(3, rom[list + 5]);
        assertEquals(0x800086, TestRom.pointerAt(rom, list + 6));
        assertEquals(0xFF, rom[0x800080] & 0xFF);         // the old list freed
        assertEquals(0x02, rom[0x800086]);                // its script kept
    }

    /** Touches the map view at the middle of block (x, y), as a finger down and up. */
    static void tap(com.bralerex.tools.widget.PokeMapImageView view, int x, int y) {
        float[] at = {x * 16 + 8, y * 16 + 8};
        view.getScaleMatrix().mapPoints(at);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        TestRom.idle();
    }

    /** Opens the header tab and types value into the field labelled label. */
    static void editHeaderField(AdvanceMapActivity screen, String label, String value) {
        View root = screen.getWindow().getDecorView();
        clickTab(screen, 4);
        ViewGroup row = (ViewGroup) TestRom.find(root, label).getParent();
        ((EditText) row.getChildAt(1)).setText(value);
    }

    /** Clicks the tab at index (its title from TAB_TITLES) in the tab list. */
    static void clickTab(AdvanceMapActivity screen, int index) {
        screen.recyclerView.scrollToPosition(index);
        TestRom.idle();
        View tab = TestRom.find(screen.getWindow().getDecorView(), AdvanceMapActivity.TAB_TITLES.get(index));
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        TestRom.idle();
    }

    static int readByte(int offset) {
        try (java.io.RandomAccessFile rom = new java.io.RandomAccessFile(
            app.gba.core.assets.io.Layer.getTestRomFile(), "r")) {
            rom.seek(offset);
            return rom.read();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /** 快捷图块's 确定 before an area is dragged leaves the map page making the block. */
    @Test
    public void confirmingAQuickBlockBeforeDraggingAnAreaKeepsMakingIt() throws Exception {
        AdvanceMapActivity screen = open();
        app.worldmap.core.ui.editor.MapEditorFragment page =
            (app.worldmap.core.ui.editor.MapEditorFragment) screen.tabPages.get(0);
        TestRom.await("the map page", () -> page.startIndexEdit != null && page.startIndexEdit.getBaseBitmap() != null);
        page.toolButtons[2].performClick();
        page.imagePtrCheck.getContentView().findViewById(R.id.btConfirm).performClick();
        page.findViewById(R.id.btnConfirm).performClick();
        assertEquals(com.bralerex.tools.widget.PokeMapImageView.Mode.MAP_CONVENIENT_CREATE,
            page.startIndexEdit.getMode());
    }
}
