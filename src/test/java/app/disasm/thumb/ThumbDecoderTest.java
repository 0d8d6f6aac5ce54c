package app.disasm.thumb;

import static org.junit.Assert.assertEquals;

import app.disasm.thumb.ThumbDecoder.Instruction;
import app.gba.editor.core.rom.RomAccessor;
import app.tools.core.settings.AppContext;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The THUMB disassembly the disassembler screen shows (RomAccessor.decodeOp / decodeOps), checked
 * against the ARM THUMB instruction encodings.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbDecoderTest {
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

    private void half(int offset, int value) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
    }

    /**
     * Branch targets are the instruction's own address + 4 plus the signed halfword offset:
     * B (11-bit), B&lt;cond&gt; (8-bit) and the two-halfword BL (22-bit), forwards and backwards. A BL
     * takes 4 bytes, so the listing steps over both halves.
     */
    @Test
    public void branchTargetsAreRelativeToTheInstructionAddress() {
        half(0x100, 0xE7FE); // b   .        (offset -2)
        half(0x102, 0xD0FD); // beq 0x100    (offset -3)
        half(0x104, 0xF000); // bl  0x200    (offset +0x7C halfwords)
        half(0x106, 0xF87C);
        half(0x108, 0xF7FF); // bl  0x100    (offset -6 halfwords)
        half(0x10A, 0xFFFA);
        half(0x10C, 0xD805); // bhi 0x11A    (offset +5)

        Instruction b = rom.decodeOp(0x100);
        assertEquals("b", b.getMnemonic());
        assertEquals(0x8000100, b.lastValue());
        Instruction beq = rom.decodeOp(0x102);
        assertEquals("beq", beq.getMnemonic());
        assertEquals(0x8000100, beq.lastValue());
        Instruction bl = rom.decodeOp(0x104);
        assertEquals("bl", bl.getMnemonic());
        assertEquals(0x8000200, bl.getFirstValue());
        assertEquals(4, bl.getByteLength());
        assertEquals(0x8000100, rom.decodeOp(0x108).getFirstValue());
        Instruction bhi = rom.decodeOp(0x10C);
        assertEquals("bhi", bhi.getMnemonic());
        assertEquals(0x800011A, bhi.lastValue());

        List<Instruction> listing = rom.decodeOps(0x100, 0xE);
        assertEquals(5, listing.size());
        assertEquals(0x8000108, listing.get(3).getAddress());
        assertEquals(0x800010C, listing.get(4).getAddress());
    }

    /**
     * Operand fields as the encodings define them: the 5-bit load offset is scaled by 4 for words,
     * by 2 for halfwords and not for bytes; high registers take bit 7 (destination) or bit 6
     * (source) as their fourth bit; a register list names runs "r4-r7" and ends with lr/pc; add of
     * immediate 0 is shown as mov.
     */
    @Test
    public void operandFieldsFollowTheEncoding() {
        half(0x100, 0x68D1); // ldr  r1, [r2, #0xC]
        half(0x102, 0x78D1); // ldrb r1, [r2, #0x3]
        half(0x104, 0x88D1); // ldrh r1, [r2, #0x6]
        half(0x106, 0x4680); // mov  r8, r0
        half(0x108, 0x4770); // bx   lr
        half(0x10A, 0xB5F0); // push {r4-r7,lr}
        half(0x10C, 0xBD30); // pop  {r4,r5,pc}
        half(0x10E, 0x1C08); // add  r0, r1, #0 = mov r0, r1
        half(0x110, 0x9A03); // ldr  r2, [sp, #0xC]

        assertEquals("ldr r1, [r2, #0xC]", rom.decodeOp(0x100).toString());
        assertEquals("ldrb r1, [r2, #0x3]", rom.decodeOp(0x102).toString());
        assertEquals("ldrh r1, [r2, #0x6]", rom.decodeOp(0x104).toString());
        assertEquals("mov r8, r0", rom.decodeOp(0x106).toString());
        assertEquals("bx lr", rom.decodeOp(0x108).toString());
        assertEquals("push {r4-r7,lr}", rom.decodeOp(0x10A).toString());
        assertEquals("pop {r4,r5,pc}", rom.decodeOp(0x10C).toString());
        assertEquals("mov r0, r1", rom.decodeOp(0x10E).toString());
        assertEquals("ldr r2, [sp, #0xC]", rom.decodeOp(0x110).toString());
    }
}
