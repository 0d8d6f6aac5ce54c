package app.disasm.thumb;

/**
 * The sixteen ARM registers; the ordinal is the register number used in Thumb encodings.
 */
public enum Register {
    R0, R1, R2, R3, R4, R5, R6, R7, R8, R9, R10, R11, R12, SP, LR, PC;

    /**
     * Register by number; only the low four bits are used, so 16 gives R0.
     */
    public static Register of(int number) {
        return values()[number & 0xF];
    }
}
