package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script editor (tool "脚本编辑器"): compiles typed script into the ROM, shows a ROM script. */
@RunWith(RobolectricTestRunner.class)
public class XseTest {
    private static final int SCRIPT = 0x800000;

    private static Activity_XSE open(File file) throws Exception {
        TestRom.freshProcess();
        return TestRom.openTool(TestRom.openInMain(file), "脚本编辑器", Activity_XSE.class);
    }

    @Test
    public void compilesAScriptIntoTheRom() throws Exception {
        Activity_XSE screen = open(TestRom.write(null));
        screen.codeEdit.setText("#org 0x800000\nlock\nrelease\nend\n");
        screen.findViewById(R.id.xse_compile_button).performClick();
        TestRom.idle();
        byte[] saved = TestRom.saved();
        assertEquals(0x6A, saved[SCRIPT] & 0xFF);
        assertEquals(0x6C, saved[SCRIPT + 1] & 0xFF);
        assertEquals(0x02, saved[SCRIPT + 2] & 0xFF);
    }

    @Test
    public void anUnknownCommandIsReportedAndNothingIsWritten() throws Exception {
        Activity_XSE screen = open(TestRom.write(null));
        screen.codeEdit.setText("#org 0x800000\nlock\nnosuchcommand\nend\n");
        screen.findViewById(R.id.xse_compile_button).performClick();
        TestRom.idle();
        assertNotNull(screen.compile(screen.codeEdit.getText().toString()));
        assertEquals(0xFF, TestRom.saved()[SCRIPT] & 0xFF);
    }

    /**
     * A screen that edits a script hands its ROM and the script's offset to Activity_XSE.start;
     * the script is read back up to its end command (bytes after it are not shown).
     */
    @Test
    public void showsTheScriptAtTheOffsetItWasOpenedWith() throws Exception {
        Activity_XSE caller = open(TestRom.write(rom -> {
            byte[] script = {0x6A, 0x16, 0x0D, 0x40, 0x05, 0x00, 0x6C, 0x02, 0x6A};
            System.arraycopy(script, 0, rom, SCRIPT, script.length);
        }));
        Activity_XSE.start(caller, caller.rom, 0x08000000 | SCRIPT);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity_XSE screen = TestRom.start(Activity_XSE.class, intent);
        TestRom.until(() -> screen.codeEdit.getText().length() > 0);
        String[] lines = screen.codeEdit.getText().toString().trim().split("\n");
        assertEquals(5, lines.length);
        assertEquals("lock", lines[1]);
        assertEquals("end", lines[4]);
    }
}
