package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.activity.MapBlockEditorActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map block editor, opened from the map editor's menu on the current map's tilesets. */
@RunWith(RobolectricTestRunner.class)
public class MapBlockEditorTest {
    static MapBlockEditorActivity open() throws Exception {
        AdvanceMapActivity map = AdvanceMapTest.open();
        TestRom.clickMenu(map, "编辑地图块");
        MapBlockEditorActivity screen = TestRom.start(MapBlockEditorActivity.class,
            shadowOf(map).getNextStartedActivity());
        TestRom.await("the blocks", () -> screen.blockView.getMetaTiles()[0] != null);
        return screen;
    }

    @Test
    public void showsTheMapsTilesetsAndSelectedBlock() throws Exception {
        MapBlockEditorActivity screen = open();
        assertEquals(TestRom.MAP_TILESET, screen.blockCount);
        assertEquals(TestRom.MAP_TILESET + 0x20, screen.secondaryOffset);
        // the map page hands over its selected block (block 0 here), shown as three hex digits
        assertEquals("000", screen.statusText.getText().toString());
    }

    @Test
    public void everyTileSlotOfTheBlockCanBePaintedAndEveryButtonReadsInFull() throws Exception {
        MapBlockEditorActivity screen = open();
        com.bralerex.tools.widget.PokeMapBlockView view = screen.blockView;
        // the bottom right corner: the upper layer's last tile slot
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action,
                view.getWidth() - 1, view.getHeight() - 1, 0));
        }
        org.junit.Assert.assertNotNull(view.getSelectedMetaTile());
        org.junit.Assert.assertSame(view.getSelectedMetaTile(), view.getMetaTiles()[7]);
        for (int id : new int[] {R.id.btn_random, R.id.btn_reset, R.id.btn_grid, R.id.import_image,
            R.id.window_flag, R.id.window_settings, R.id.copy, R.id.export}) {
            android.widget.Button button = screen.findViewById(id);
            float room = button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight();
            org.junit.Assert.assertTrue(button.getText().toString(),
                button.getPaint().measureText(button.getText().toString()) <= room);
        }
    }

    /**
     * The block list frames the block being edited, and a tap on a block where the list draws it
     * edits that block and frames it.
     */
    @Test
    public void theBlockListFramesAndPicksTheTappedBlock() throws Exception {
        MapBlockEditorActivity screen = open();
        com.bralerex.tools.widget.PokeMapTilesetView list = screen.tilesetView;
        assertEquals(0, list.getSelectedTileNum());
        float[] at = {16 + 8, 8};                             // the middle of block 1
        list.getImageMatrix().mapPoints(at);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
        }
        TestRom.idle();
        assertEquals("001", screen.statusText.getText().toString());
        assertEquals(1, list.getSelectedTileNum());
    }

    @Test
    public void fireRedBlockAttributesArePackedIntoTheirBitFields() throws Exception {
        MapBlockEditorActivity screen = open();
        // behaviour 9 bits, terrain 5, ... the last field 1 bit; wider values are cut to fit
        int packed = screen.packBlockValue(new int[] {0x201, 0x21, 0x1F, 0, 0, 0, 0, 3});
        assertEquals(0x80000000 | (0xF << 14) | (0x1 << 9) | 0x001, packed);
    }

    /** In take mode a tap on the block takes that tile as the one to paint with. */
    @Test
    public void aTileTakenFromTheBlockBecomesTheSelection() throws Exception {
        MapBlockEditorActivity screen = open();
        com.bralerex.tools.widget.PokeMapBlockView view = screen.blockView;
        screen.findViewById(R.id.btn_random).performClick();  // paint -> take
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertEquals(view.getMetaTiles()[0].blockData.blockId,
            view.getSelectedMetaTile().blockData.blockId);
    }

    /** With nothing edited, the picture import opens the file browser instead of asking for a save. */
    @Test
    public void anUneditedBlockLetsAPictureBeImported() throws Exception {
        MapBlockEditorActivity screen = open();
        screen.findViewById(R.id.copy).performClick();
        TestRom.idle();
        org.junit.Assert.assertNotNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The block counts can be set again after a first change, and the palette stays chosen. */
    @Test
    public void theBlockCountsCanBeChangedTwice() throws Exception {
        MapBlockEditorActivity screen = open();
        int primary = screen.currentBlock.getChunkCount();
        int secondary = screen.blockSelection.getChunkCount();
        screen.applyBlockRange(primary, secondary);
        screen.applyBlockRange(primary, secondary);
        org.junit.Assert.assertTrue(screen.selectedIndex >= 0);   // a palette stays chosen
    }

    /** 不再提醒 in the save question turns the question off, so the next save writes at once. */
    @Test
    public void dontAskAgainTurnsTheSaveQuestionOff() throws Exception {
        MapBlockEditorActivity screen = open();
        com.bralerex.tools.widget.PokeMapBlockView view = screen.blockView;
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        screen.findViewById(R.id.export).performClick();              // save the painted block
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView dontAsk = asked.findViewById(R.id.confirm_ok_tv);
        assertEquals("不再提醒", dontAsk.getText().toString());
        dontAsk.performClick();
        TestRom.idle();
        org.junit.Assert.assertFalse(app.settings.AppPreferences.isMapBlockSaveConfirm());
    }
}
