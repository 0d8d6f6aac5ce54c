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
    public void fireRedBlockAttributesArePackedIntoTheirBitFields() throws Exception {
        MapBlockEditorActivity screen = open();
        // behaviour 9 bits, terrain 5, ... the last field 1 bit; wider values are cut to fit
        int packed = screen.packBlockValue(new int[] {0x201, 0x21, 0x1F, 0, 0, 0, 0, 3});
        assertEquals(0x80000000 | (0xF << 14) | (0x1 << 9) | 0x001, packed);
    }
}
