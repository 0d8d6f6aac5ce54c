package com.bralerex.tools;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.bralerex.tools.activity.AdvanceMapActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.activity.WorldMapEditorActivity;
import app.worldmap.editor.MapEditDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world map editor, which works on the ROM of the open map editor. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapEditorTest {
    @Test
    public void opensOnTheMapEditorsRomWithTheFireRedEditor() throws Exception {
        AdvanceMapActivity map = AdvanceMapTest.open(TestRom::seedRegionMap);
        TestRom.clickMenu(map, "编辑世界地图");
        WorldMapEditorActivity screen = TestRom.start(WorldMapEditorActivity.class,
            shadowOf(map).getNextStartedActivity());
        assertSame(map, screen.advanceMapActivity);
        assertSame(map.rom, screen.rom);
        assertTrue(screen.mapFragment instanceof MapEditDialog);
    }

    @Test
    public void closesWhenNoMapEditorIsOpen() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(TestRom::seedMap));
        WorldMapEditorActivity.start(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WorldMapEditorActivity screen = TestRom.start(WorldMapEditorActivity.class, intent);
        assertTrue(screen.isFinishing());
    }
    @Test
    public void saveWithoutAChosenMapSectionWritesNothing() throws Exception {
        AdvanceMapActivity map = AdvanceMapTest.open(TestRom::seedRegionMap);
        TestRom.clickMenu(map, "编辑世界地图");
        WorldMapEditorActivity screen = TestRom.start(WorldMapEditorActivity.class,
            shadowOf(map).getNextStartedActivity());
        long before = app.gba.core.assets.io.Layer.getTestRomFile().lastModified();
        TestRom.clickMenu(screen, "保存");
        TestRom.await("the refusal", () -> TestRom.toastSays("请先选择地图名称1"));
        org.junit.Assert.assertEquals(before, app.gba.core.assets.io.Layer.getTestRomFile().lastModified());
    }
}
