package app.tools.core.rom.asm;

import java.util.ArrayList;
import java.util.List;

import app.disasm.thumb.ThumbDecoder;

/**
 * The instructions a code search reaches while the CPU runs, with those run before them.
 */
public class Disassembly {

    /**
     * One instruction that was run: its address, and for a literal load (ldr rd, =value) the
     * register it loads.
     */
    public static class Instruction {
        public final ThumbDecoder.Instruction instruction;
        // The register a literal load writes; -1 for any other instruction.
        public final int operand;

        public Instruction(ThumbDecoder.Instruction instruction) {
            this.instruction = instruction;
            this.operand = isLiteralLoad(instruction) ? instruction.getValue(0) : -1;
        }

        public static boolean isLiteralLoad(ThumbDecoder.Instruction instruction) {
            return "ldr".equals(instruction.getMnemonic())
                    && instruction.getFormat().startsWith("ldr %r8, [%I]");
        }

        public boolean isLoad() {
            return operand >= 0;
        }

        public int getAddress() {
            return instruction.getAddress();
        }
    }

    /**
     * The instruction the run has reached, with the instructions run before it since the last
     * call (bl) in the order run.
     */
    public static class Match {
        public final ThumbDecoder.Instruction instruction;
        public final List<Instruction> instructions;

        public Match(ThumbDecoder.Instruction instruction, List<Instruction> instructions) {
            this.instruction = instruction;
            this.instructions = instructions;
        }

        public int getAddress() {
            return instruction.getAddress();
        }

        public List<Instruction> getInstructions() {
            return instructions;
        }
    }

    /**
     * Follows one run: each reached instruction is handed out as a Match over the instructions
     * run before it since the last call (bl). The list is the tracker's own and moves on with the
     * next instruction, so a callback reads it while it is called.
     */
    public static class Tracker {
        public final List<Instruction> history = new ArrayList<>();
        public ThumbDecoder.Instruction previous = null;

        public Match next(ThumbDecoder.Instruction instruction) {
            if (previous != null) {
                if ("bl".equals(previous.getMnemonic())) {
                    history.clear();
                } else {
                    history.add(new Instruction(previous));
                }
            }
            previous = instruction;
            return new Match(instruction, history);
        }
    }
}
