package com.bralerex.tools.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import java.io.File;
import java.util.Arrays;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.permission.script.ScriptLine;

/**
 * The script editor's compiler and decompiler: argument sizes from the command table, numbers,
 * labels placed by #dynamic, errors, and a ROM script read out and compiled back.
 */
@RunWith(RobolectricTestRunner.class)
public class XseCompileTest {
    private static final int SCRIPT = 0x800000;
    private static final int COPY = 0x810000;

    private static Activity_XSE open(Consumer<byte[]> edit) throws Exception {
        TestRom.freshProcess();
        return TestRom.openTool(TestRom.openInMain(TestRom.write(edit)), "脚本编辑器", Activity_XSE.class);
    }

    /** Types code into the editor and presses compile; returns the saved ROM file. */
    private static byte[] compile(Activity_XSE screen, String code) throws Exception {
        screen.codeEdit.setText(code);
        screen.findViewById(R.id.xse_compile_button).performClick();
        TestRom.idle();
        return TestRom.saved();
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /**
     * Each argument takes the size the command table gives it (byte 1, word 2, pointer 4,
     * little-endian); numbers are read in decimal or 0x hex; a ROM offset given as a call target
     * is written as a ROM pointer (0x08000000 + offset). comparebanktofarbyte takes a bank byte and
     * a 4-byte address, as its help text and the compiler's address rule for it state.
     */
    @Test
    public void eachArgumentIsWrittenWithItsTableSize() throws Exception {
        Activity_XSE screen = open(null);
        byte[] saved = compile(screen, "#org 0x800000\nsetvar 0x4001 300\nfadescreen 0x1\n"
            + "comparebanktofarbyte 0x0 0x20370B8\ncall 0x800100\nend\n");
        byte[] expected = bytes(0x16, 0x01, 0x40, 0x2C, 0x01, 0x97, 0x01,
            0x1D, 0x00, 0xB8, 0x70, 0x03, 0x02, 0x04, 0x00, 0x01, 0x80, 0x08, 0x02);
        assertArrayEquals(expected, Arrays.copyOfRange(saved, SCRIPT, SCRIPT + expected.length));
    }

    /**
     * A wrong argument count, a value too large for its byte or word, a word that is no number,
     * a label with no #dynamic start, or code with no #org is reported with its line number; an
     * error anywhere stops the compile before any block is written.
     */
    @Test
    public void badArgumentsAreReportedWithTheirLineAndNothingIsWritten() throws Exception {
        Activity_XSE screen = open(null);
        String ok = "#org 0x800000\nlock\nend\n";
        assertEquals("第5行: 参数不足,应为2", screen.compile(ok + "#org 0x800100\nsetvar 0x4001\n"));
        assertEquals("第5行: 参数过多，应为2", screen.compile(ok + "#org 0x800100\nsetvar 0x4001 1 2\n"));
        assertEquals("第5行: 参数错误", screen.compile(ok + "#org 0x800100\nfadescreen 0x100\n"));
        assertEquals("第5行: 参数错误", screen.compile(ok + "#org 0x800100\nsetvar 0x10000 1\n"));
        assertEquals("第5行: 参数错误", screen.compile(ok + "#org 0x800100\nsetvar somevar 1\n"));
        assertEquals("第5行: 动态地址错误", screen.compile(ok + "#org 0x800100\ngoto @nowhere\n"));
        assertTrue(screen.compile("lock\nend\n").startsWith("第1行"));
        byte[] saved = compile(screen, ok + "#org 0x800100\nsetvar 0x4001\n");
        assertEquals(0xFF, saved[SCRIPT] & 0xFF);
    }

    /**
     * trainerbattle with no argument, and a #raw byte or word too large for its size, are
     * reported as errors instead of crashing the compile or being written cut down.
     */
    @Test
    public void aMissingLayoutOrAnOversizedRawValueIsReported() throws Exception {
        Activity_XSE screen = open(null);
        assertEquals("第2行: 参数不足，应为5", screen.compile("#org 0x800000\ntrainerbattle\n"));
        assertEquals("第2行: 参数错误", screen.compile("#org 0x800000\n#raw byte 0x100\n"));
        assertEquals("第2行: 参数错误", screen.compile("#org 0x800000\n#raw word 0x10000\n"));
    }

    /**
     * #dynamic names where free space is searched from; each #org @label block is placed there, and
     * a command naming the label gets the ROM pointer to where that block was written.
     */
    @Test
    public void dynamicLabelsArePlacedAndPointedTo() throws Exception {
        Activity_XSE screen = open(null);
        byte[] saved = compile(screen,
            "#dynamic 0x800000\n#org @main\nmsgbox @text 0x6\nend\n#org @text\n= Hello\n");
        int main = SCRIPT;
        while (main < SCRIPT + 0x1000 && saved[main] == (byte) 0xFF) {
            main++;
        }
        // msgbox is loadpointer 0x0 <text>, callstd <type>
        assertArrayEquals(bytes(0x0F, 0x00), Arrays.copyOfRange(saved, main, main + 2));
        assertArrayEquals(bytes(0x09, 0x06, 0x02), Arrays.copyOfRange(saved, main + 6, main + 9));
        int text = TestRom.pointerAt(saved, main + 2);
        assertTrue("text at 0x" + Integer.toHexString(text), text >= main + 9);
        byte[] hello = TestRom.text("Hello");
        assertArrayEquals(hello, Arrays.copyOfRange(saved, text, text + hello.length));
    }

    /**
     * A ROM script read out by the editor (#org at its offset, arguments in hex at their table
     * sizes, words as unsigned values) compiles back to the same bytes.
     */
    @Test
    public void aDecompiledScriptCompilesBackToTheSameBytes() throws Exception {
        byte[] script = bytes(0x21, 0x0D, 0x80, 0x01, 0x00, 0x1D, 0x00, 0xB8, 0x70, 0x03, 0x02,
            0x16, 0x01, 0x40, 0xFF, 0xFF, 0x06, 0x01, 0x00, 0x01, 0x80, 0x08, 0x6A, 0x02);
        Activity_XSE screen = open(rom -> System.arraycopy(script, 0, rom, SCRIPT, script.length));
        StringBuilder code = new StringBuilder();
        for (ScriptLine line : screen.decompile(SCRIPT)) {
            code.append(line.toString().trim()).append('\n');
        }
        String text = code.toString();
        assertTrue(text, text.startsWith("#org 0x800000\n"));
        assertNull(text, screen.compile(text.replace("#org 0x800000", "#org 0x810000")));
        byte[] copy = new byte[script.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = (byte) screen.rom.readUnsignedByte(COPY + i);
        }
        assertArrayEquals(text, script, copy);
    }
}
