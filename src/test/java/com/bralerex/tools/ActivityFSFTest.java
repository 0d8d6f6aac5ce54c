package com.bralerex.tools;

import static org.junit.Assert.assertEquals;

import com.bralerex.tools.activity.ActivityFSF;
import com.bralerex.tools.activity.MainActivity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 空位查找: finds runs of a fill byte, word-aligned, after the offset asked for. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFSFTest {

    /**
     * Data (zeros) fills 0x1000-0x10FF. A search for 768 (0x300) bytes of 255 from 4096 (0x1000;
     * the fields take decimal) lands on the first word after it that follows a fill byte, and
     * "next" goes on a run's length further.
     */
    @Test
    public void findsFreeSpaceAndThenTheNextRun() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(rom -> Arrays.fill(rom, 0x1000, 0x1100, (byte) 0)));
        ActivityFSF screen = TestRom.openTool(main, "空位查找", ActivityFSF.class);
        screen.startEdit.setText("255");
        screen.endEdit.setText("768");
        screen.offsetEdit.setText("4096");
        screen.findViewById(R.id.fs_start_btn).performClick();
        TestRom.until(() -> screen.results.size() == 1);
        assertEquals("1104", screen.results.get(0));

        screen.findViewById(R.id.fs_search_btn).performClick();
        TestRom.until(() -> screen.results.size() == 2);
        assertEquals("1404", screen.results.get(1));
        assertEquals(2, screen.listView.getAdapter().getCount());
    }

    /** A fill byte that no run of that length holds gives a toast, no result. */
    @Test
    public void reportsWhenNoRunIsLongEnough() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        ActivityFSF screen = TestRom.openTool(main, "空位查找", ActivityFSF.class);
        screen.startEdit.setText("00");
        screen.endEdit.setText("768");
        screen.offsetEdit.setText("0");
        screen.findViewById(R.id.fs_start_btn).performClick();
        TestRom.until(() -> "无法找到空位".equals(TestRom.lastToast()));
        assertEquals(0, screen.results.size());
    }

    /** A search that finds nothing after one that listed a row leaves no row on screen. */
    @Test
    public void aMissAfterAHitLeavesNoRowToTap() throws Exception {
        MainActivity main = TestRom.openInMain(TestRom.write(null));
        ActivityFSF screen = TestRom.openTool(main, "空位查找", ActivityFSF.class);
        screen.startEdit.setText("255");
        screen.endEdit.setText("768");
        screen.offsetEdit.setText("0");
        screen.findViewById(R.id.fs_start_btn).performClick();
        TestRom.until(() -> screen.results.size() == 1);
        TestRom.idle();
        assertEquals(1, screen.listView.getChildCount());

        screen.startEdit.setText("00");
        screen.findViewById(R.id.fs_start_btn).performClick();
        TestRom.until(() -> "无法找到空位".equals(TestRom.lastToast()));
        TestRom.idle();
        assertEquals(0, screen.listView.getChildCount());
    }
}
