package app.disasm.thumb;

import static org.junit.Assert.assertEquals;

import app.gba.editor.core.rom.RomAccessor;
import app.tools.core.settings.AppContext;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The THUMB emulator the code scanners run (RomAccessor.getStub().restart with a listener), checked
 * against the ARM THUMB instruction semantics.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbCpuTest {
    private static final int END = 0x8000200;
    private final byte[] bytes = new byte[0x1000];
    private RomAccessor rom;

    @Before
    public void setUp() {
        Arrays.fill(bytes, (byte) 0xFF);
        // As BaseActivity does for the first screen: the ROM reads its settings from AppContext.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().init();
        }
        rom = RomAccessor.create();
        rom.holder.setBytes(bytes);
    }

    /** Writes THUMB halfwords from offset on. */
    private void code(int offset, int... halves) {
        for (int value : halves) {
            bytes[offset++] = (byte) value;
            bytes[offset++] = (byte) (value >> 8);
        }
    }

    /** Runs from 0x100, as a scanner does, until the instruction at END; returns r0-r7 there. */
    private int[] runToEnd() {
        int[] regs = new int[8];
        Arrays.fill(regs, -1);
        rom.getStub().restart(0x100, 100, (cpu, ins) -> {
            if (ins.getAddress() == END) {
                for (int r = 0; r < 8; r++) {
                    regs[r] = cpu.readRegister(r);
                }
                cpu.stop();
            }
        });
        return regs;
    }

    /**
     * Z is set when the 32-bit result is zero, also when the sum carries out of bit 31:
     * add 0xFFFFFFFF + 1 and cmn 5, -5 both make the following beq branch.
     */
    @Test
    public void aSumThatWrapsToZeroSetsZ() {
        code(0x100,
            0x2000, // mov r0, #0
            0x3801, // sub r0, #1      r0 = 0xFFFFFFFF
            0x3001, // add r0, #1      r0 = 0
            0xD000, // beq 0x10A
            0x2701, // mov r7, #1      (skipped when Z)
            0x2005, // mov r0, #5
            0x2100, // mov r1, #0
            0x3905, // sub r1, #5      r1 = -5
            0x42C8, // cmn r0, r1
            0xD000, // beq 0x116
            0x2601, // mov r6, #1      (skipped when Z)
            0xE073); // b 0x200
        int[] regs = runToEnd();
        assertEquals(0, regs[7]);
        assertEquals(0, regs[6]);
    }

    /**
     * push stores its registers with the lowest-numbered one at the lowest address and lr on top;
     * a called routine's push {r4, r5, lr} ... pop {r4, r5}; pop {r3}; bx r3 restores r4 and r5
     * and returns after the bl, with lr = return address | 1.
     */
    @Test
    public void pushLaysRegistersOutUpwardAndACallReturns() {
        code(0x100,
            0x2404, // mov r4, #4
            0x2505, // mov r5, #5
            0xB530, // push {r4, r5, lr}
            0x9800, // ldr r0, [sp, #0]
            0x9901, // ldr r1, [sp, #4]
            0xB003, // add sp, #0xC
            0xF000, 0xF808, // bl 0x120
            0xE076); // b 0x200
        code(0x120,
            0xB530, // push {r4, r5, lr}
            0x2409, // mov r4, #9
            0x2509, // mov r5, #9
            0xBC30, // pop {r4, r5}
            0xBC08, // pop {r3}
            0x4718); // bx r3
        int[] regs = runToEnd();
        assertEquals(4, regs[0]);
        assertEquals(5, regs[1]);
        assertEquals(0x8000111, regs[3]);
        assertEquals(4, regs[4]);
        assertEquals(5, regs[5]);
    }

    /**
     * PC-relative forms take the PC (address + 4) with bit 1 cleared: at 0x102 "ldr r1, [pc, #8]"
     * loads the word at 0x10C, and at 0x106 "add r2, pc, #4" gives 0x800010C too, in the
     * disassembly and in the register the run leaves.
     */
    @Test
    public void pcRelativeFormsUseTheWordAlignedPc() {
        code(0x100,
            0x2000, // mov r0, #0
            0x4902, // ldr r1, [pc, #8]
            0x2000, // mov r0, #0
            0xA201, // add r2, pc, #4
            0xE07A, // b 0x200
            0xFFFF,
            0xCDEF, 0x08AB); // 0x10C: .word 0x08ABCDEF
        assertEquals(0x800010C, rom.decodeOp(0x106).lastValue());
        int[] regs = runToEnd();
        assertEquals(0x08ABCDEF, regs[1]);
        assertEquals(0x800010C, regs[2]);
    }
}
