package app.disasm.thumb;

import androidx.annotation.NonNull;

/**
 * One row of the THUMB table: an opcode matches when (opcode & mask) == pattern. The format holds
 * the mnemonic and the operand placeholders ThumbDecoder expands.
 */
public class InstructionInfo {
    public final int mask;
    public final int pattern;
    public final String mnemonic;
    public final String operands;

    /**
     * An operand the text does not carry (sp, lr, pc written literally), inserted at insertIndex,
     * or appended when insertIndex is -1.
     */
    public ThumbDecoder.Operand extraAttr = null;
    public int insertIndex = -1;

    public InstructionInfo(int mask, int pattern, String mnemonic, String operands) {
        this.mask = mask;
        this.pattern = pattern;
        this.mnemonic = mnemonic;
        this.operands = operands;
    }

    public void addOperand(ThumbDecoder.Operand operand, int index) {
        this.extraAttr = operand;
        this.insertIndex = index;
    }

    /**
     * The full format, for example "add %r0, %r3, %i"; an entry with no operands gives the
     * mnemonic alone.
     */
    @NonNull
    @Override
    public String toString() {
        return operands.isEmpty() ? mnemonic : mnemonic + " " + operands;
    }
}
