package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import com.bralerex.tools.activity.ActivityGMaxLv;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level-cap screen (等级上限): the 100..255 input rule. Applying a cap is not tested: the
 * patch data it writes (assets patch/*.bin, lv250.ips) is not in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelCapTest {
    private ActivityGMaxLv open() throws Exception {
        return TestRom.openTool(TestRom.openInMain(TestRom.write(null)), "等级上限",
            ActivityGMaxLv.class);
    }

    private static void enter(ActivityGMaxLv screen, String cap) {
        ((EditText) screen.findViewById(R.id.edit_lv)).setText(cap);
        screen.findViewById(R.id.button_lv).performClick();
    }

    @Test
    public void capsOutside100To255AreRefused() throws Exception {
        ActivityGMaxLv screen = open();
        File file = app.gba.core.assets.io.Layer.getTestRomFile();
        long before = file.lastModified();
        for (String cap : new String[] {"99", "256", ""}) {
            TestRom.clearToast();
            enter(screen, cap);
            TestRom.idle();
            assertEquals(cap, "最高等级必须在100-255之间", TestRom.lastToast());
            assertFalse(cap, screen.saved);
        }
        assertEquals(before, file.lastModified());
    }
}
