package com.bralerex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.activity.MapDoorAnimateActivity;
import java.io.RandomAccessFile;
import app.gba.core.assets.io.Layer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The door animation editor, opened from the map editor's menu on the current map. */
@RunWith(RobolectricTestRunner.class)
public class MapDoorAnimateTest {
    static MapDoorAnimateActivity open() throws Exception {
        return open(null);
    }

    static MapDoorAnimateActivity open(java.util.function.Consumer<byte[]> edit) throws Exception {
        AdvanceMapActivity map = AdvanceMapTest.open(edit);
        TestRom.clickMenu(map, "编辑开门动画");
        MapDoorAnimateActivity screen = TestRom.start(MapDoorAnimateActivity.class,
            shadowOf(map).getNextStartedActivity());
        TestRom.await("the doors", () -> screen.paletteIndices != null);
        return screen;
    }

    @Test
    public void listsTheDoorsAndReadsTheFirstDoorsPalettes() throws Exception {
        MapDoorAnimateActivity screen = open();
        assertEquals(TestRom.MAP_HEADER, screen.currentMap.getHeaderIndex());
        assertEquals(1, screen.doorAnimations.size());
        assertArrayEquals(new int[] {0, 1, 0, 1, 0, 1, 0, 1}, screen.paletteIndices);
    }

    @Test
    public void saveWritesTheDoorsMetatile() throws Exception {
        MapDoorAnimateActivity screen = open();
        screen.valueEditText.setValue(0x1A2);
        screen.findViewById(R.id.save).performClick();
        TestRom.await("the save", () -> readShort(TestRom.DOOR_TABLE) == 0x1A2);
        try (RandomAccessFile rom = new RandomAccessFile(Layer.getTestRomFile(), "r")) {
            rom.seek(TestRom.DOOR_PALETTES);
            assertEquals(1, rom.read() + rom.read()); // palettes 0, 1 kept
        }
    }

    @Test
    public void anUnknownDoorModeIsShownAsTheNormalOne() throws Exception {
        MapDoorAnimateActivity screen = open(rom -> rom[TestRom.DOOR_TABLE + 3] = 5);
        assertEquals(0, screen.doorAnimations.get(0).mode);
        assertEquals(0, screen.currentMode);
    }

    /** The door's name reads on one line beside the <, > and 地图 buttons. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theDoorsNameReadsOnOneLine() throws Exception {
        MapDoorAnimateActivity screen = open();
        android.widget.TextView name = screen.findViewById(R.id.m29);
        assertEquals("门动画 #01", name.getText().toString());
        assertEquals(1, name.getLineCount());
    }

    /** A palette selector one past the listed modes opens as the first one. */
    @Test
    public void aSelectorPastTheModesIsShownAsTheFirst() throws Exception {
        MapDoorAnimateActivity screen = open(rom -> rom[TestRom.DOOR_TABLE + 2] = 2);
        TestRom.idle();
        assertEquals(0, screen.paletteIndexSpinner.getSelectedItemPosition());
    }

    private static int readShort(int offset) {
        try (RandomAccessFile rom = new RandomAccessFile(Layer.getTestRomFile(), "r")) {
            rom.seek(offset);
            return rom.read() | rom.read() << 8;
        } catch (java.io.IOException e) {
            return -1;
        }
    }
}
