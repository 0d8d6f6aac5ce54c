package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.widget.PokeMapImageView;
import app.worldmap.editor.MapEditorFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map editor's movement permission tab (app.worldmap.editor.MapEditorFragment). */
@RunWith(RobolectricTestRunner.class)
public class MapEditorFragmentTest {
    @Test
    public void showsTheMapsPermissionLayer() throws Exception {
        AdvanceMapActivity screen = AdvanceMapTest.open();
        AdvanceMapTest.clickTab(screen, 1);
        MapEditorFragment page = (MapEditorFragment) screen.tabPages.get(1);
        TestRom.await("the permission layer", () -> page.moveMode);
        assertEquals(PokeMapImageView.Mode.PERMISSION_MOVE, page.mapView.getMode());
        assertTrue(page.mapView.isLayerVisible());
        // the permission layer: one 16-pixel cell per block of the 2x2 map
        assertEquals(32, page.mapView.getLayerBitmap().getWidth());
    }

    /** After painting with the grid on, 网格 shows pressed and 导出 does not. */
    @Test
    public void theGridButtonShowsTheGridAfterPainting() throws Exception {
        AdvanceMapActivity screen = AdvanceMapTest.open();
        AdvanceMapTest.clickTab(screen, 1);
        MapEditorFragment page = (MapEditorFragment) screen.tabPages.get(1);
        TestRom.await("the permission layer", () -> page.moveMode);
        TestRom.click(page.rootView, "网格");
        TestRom.click(page.rootView, "绘制");
        AdvanceMapTest.tap(page.mapView, 1, 0);
        assertTrue(page.mapView.isGridEnabled()); // painted
        assertTrue(TestRom.find(page.rootView, "网格").isSelected());
        assertFalse(TestRom.find(page.rootView, "导出").isSelected());
    }
}
