/*
 * Static tables that map register and condition codes to their assembly names and describe THUMB
 * instructions. Each instruction is described by a bit mask, a match value, a mnemonic and an
 * operand format string. The descriptors are built once in a static initializer, and several get a
 * fixed register operand through addOperand before they are placed in OPCODES. The table ends with
 * placeholder [???] entries.
 */
package app.disasm.thumb;

import app.disasm.thumb.ThumbDecoder.Operand;

/**
 * THUMB instruction table.
 */
public class ThumbOpcodeTable {
    /**
    * Register names indexed by register code.
    */
    public static final String[] REGISTER_NAMES = {
        "r0",
        "r1",
        "r2",
        "r3",
        "r4",
        "r5",
        "r6",
        "r7",
        "r8",
        "r9",
        "r10",
        "r11",
        "r12",
        "sp",
        "lr",
        "pc"
    };

    /**
     * Condition names indexed by condition code.
     */
    public static final String[] CONDITION_NAMES = {
	"eq",
	"ne",
	"cs",
	"cc",
	"mi",
	"pl",
	"vs",
	"vc",
	"hi",
	"ls",
	"ge",
	"lt",
	"gt",
	"le",
	"",
	"nv"
    };

    /**
     * The same instance is also listed in OPCODES. Mask 0xF800 with value 0xF000 fixes bits 15 to
     * 11 as 11110 and leaves 11 bits free. The blh entry differs only in having value 0xF800.
     */
    public static final InstructionInfo BL_INFO =
	new InstructionInfo(0xF800, 0xF000, "bl", "%A");
    /**
     * Not listed in OPCODES. It has the same mask 0xFE00 and value 0x1C00 as the add-immediate
     * entry, but its format shows only the two register fields and no %i.
     */
    public static final InstructionInfo MOV_INFO =
        new InstructionInfo(0xFE00, 0x1C00, "mov", "%r0, %r3");

    /**
     * Instruction descriptions.
     */
    public static final InstructionInfo[] OPCODES;

    static {
        // Under mask 0xF800 bits 15 to 11 must be 10010. addOperand attaches register code 13,
        // which is sp in REGISTER_NAMES, matching the sp that the format text writes literally.
        InstructionInfo strSpInfo = new InstructionInfo(0xF800, 0x9000, "str", "%r8, [sp, %w]");
        // Across these descriptors the second argument follows where the fixed register sits in
        // the format: 1 after %r8, 0 when it comes first or alone, and -1 at the end of a register
        // list.
        strSpInfo.addOperand(new Operand('r', 13), 1);

        InstructionInfo ldrSpInfo = new InstructionInfo(0xF800, 0x9800, "ldr", "%r8, [sp, %w]");
        ldrSpInfo.addOperand(new Operand('r', 13), 1);

        // Same pattern with register code 15, which is pc. The format also adds a %K field after
        // the offset.
        InstructionInfo addPcInfo = new InstructionInfo(0xF800, 0xA000, "add", "%r8, pc, %w (=%K)");
        addPcInfo.addOperand(new Operand('r', 15), 1);

        InstructionInfo addSpRelInfo = new InstructionInfo(0xF800, 0xA800, "add", "%r8, sp, %w");
        addSpRelInfo.addOperand(new Operand('r', 13), 1);

        // Mask 0xFF00 leaves the eight low bits free for %s, and sp comes first in the format.
        InstructionInfo addSpInfo = new InstructionInfo(0xFF00, 0xB000, "add", "sp, %s");
        addSpInfo.addOperand(new Operand('r', 13), 0);

        // Mask 0xFFFF accepts only the word 0xB500, which is push with an empty list. It is placed
        // before pushListLrInfo, whose mask 0xFF00 with the same value also fits 0xB500.
        InstructionInfo pushLrInfo = new InstructionInfo(0xFFFF, 0xB500, "push", "{lr}");
        pushLrInfo.addOperand(new Operand('r', 14), 0);

        InstructionInfo pushListLrInfo = new InstructionInfo(0xFF00, 0xB500, "push", "{%l,lr}");
        pushListLrInfo.addOperand(new Operand('r', 14), -1);

        // Same arrangement as push: the exact 0xBD00 form is listed ahead of the list form that
        // has the same value.
        InstructionInfo popPcInfo = new InstructionInfo(0xFFFF, 0xBD00, "pop", "{pc}");
        popPcInfo.addOperand(new Operand('r', 15), 0);

        InstructionInfo popListPcInfo = new InstructionInfo(0xFF00, 0xBD00, "pop", "{%l,pc}");
        popListPcInfo.addOperand(new Operand('r', 15), -1);

        // swi (0xFF00/0xDF00) is listed before b%c (0xF000/0xD000), which the word 0xDF00 also
        // fits. The entry with mask 0x0000 fits every word.
        OPCODES = new InstructionInfo[] {
            new InstructionInfo(0xF800, 0x0000, "lsl", "%r0, %r3, %o"),
            new InstructionInfo(0xF800, 0x0800, "lsr", "%r0, %r3, %o"),
            new InstructionInfo(0xF800, 0x1000, "asr", "%r0, %r3, %o"),
            new InstructionInfo(0xFE00, 0x1800, "add", "%r0, %r3, %r6"),
            new InstructionInfo(0xFE00, 0x1A00, "sub", "%r0, %r3, %r6"),
            new InstructionInfo(0xFE00, 0x1C00, "add", "%r0, %r3, %i"),
            new InstructionInfo(0xFE00, 0x1E00, "sub", "%r0, %r3, %i"),
            new InstructionInfo(0xF800, 0x2000, "mov", "%r8, %O"),
            new InstructionInfo(0xF800, 0x2800, "cmp", "%r8, %O"),
            new InstructionInfo(0xF800, 0x3000, "add", "%r8, %O"),
            new InstructionInfo(0xF800, 0x3800, "sub", "%r8, %O"),

            new InstructionInfo(0xFFC0, 0x4000, "and", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4040, "eor", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4080, "lsl", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x40C0, "lsr", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4100, "asr", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4140, "adc", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4180, "sbc", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x41C0, "ror", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4200, "tst", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4240, "neg", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4280, "cmp", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x42C0, "cmn", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4300, "orr", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4340, "mul", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x4380, "bic", "%r0, %r3"),
            new InstructionInfo(0xFFC0, 0x43C0, "mvn", "%r0, %r3"),

            new InstructionInfo(0xFF80, 0x4700, "bx", "%h36"),

            new InstructionInfo(0xFF00, 0x4400, "add", "%h07, %h36"),
            new InstructionInfo(0xFF00, 0x4500, "cmp", "%h07, %h36"),
            new InstructionInfo(0xFF00, 0x4600, "mov", "%h07, %h36"),

            new InstructionInfo(0xF800, 0x4800, "ldr", "%r8, [%I] (=%J)"),

            new InstructionInfo(0xFA00, 0x5000, "str%b", "%r0, [%r3, %r6]"),
            new InstructionInfo(0xFA00, 0x5800, "ldr%b", "%r0, [%r3, %r6]"),

            new InstructionInfo(0xFE00, 0x5200, "strh", "%r0, [%r3, %r6]"),
            new InstructionInfo(0xFE00, 0x5600, "ldsb", "%r0, [%r3, %r6]"),
            new InstructionInfo(0xFE00, 0x5A00, "ldrh", "%r0, [%r3, %r6]"),
            new InstructionInfo(0xFE00, 0x5E00, "ldsh", "%r0, [%r3, %r6]"),

            new InstructionInfo(0xE800, 0x6000, "str%B", "%r0, [%r3, %p]"),
            new InstructionInfo(0xE800, 0x6800, "ldr%B", "%r0, [%r3, %p]"),

            new InstructionInfo(0xF800, 0x8000, "strh", "%r0, [%r3, %e]"),
            new InstructionInfo(0xF800, 0x8800, "ldrh", "%r0, [%r3, %e]"),

            strSpInfo,

            ldrSpInfo,

            addPcInfo,

            addSpRelInfo,

            addSpInfo,

            pushLrInfo,
            new InstructionInfo(0xFF00, 0xB400, "push", "{%l}"),
            pushListLrInfo,

            popPcInfo,
            popListPcInfo,
            new InstructionInfo(0xFF00, 0xBC00, "pop", "{%l}"),

            new InstructionInfo(0xF800, 0xC000, "stmia", "%r8!, {%l}"),
            new InstructionInfo(0xF800, 0xC800, "ldmia", "%r8!, {%l}"),

            new InstructionInfo(0xFF00, 0xDF00, "swi", "%m"),
            new InstructionInfo(0xF000, 0xD000, "b%c", "%W"),
            new InstructionInfo(0xF800, 0xE000, "b", "%a"),
            BL_INFO,
            new InstructionInfo(0xF800, 0xF800, "blh", "%Z"),

            new InstructionInfo(0xFF00, 0xBE00, "bkpt", "%O"),

            new InstructionInfo(0x0000, 0x0000, "[???]", ""),
            new InstructionInfo(0xFCC0, 0x4400, "[???]", "")
        };
    }
}
