/*
 * Builds 16-bit Thumb instruction words for registers R0 to R7 and returns them as plain ints,
 * unlike ElementConsumer, which returns bytes; out-of-range registers or values throw
 * IllegalArgumentException.
 */
package app.disasm.thumb;

public class EmptyHolder {


    public static int encodeAddImm(Register reg, int imm) {
        int code = 0x3000;
        int r = reg.ordinal();
        if (r > 7) {
            throw new IllegalArgumentException("register must be 0~7");
        }
        if (imm < 0) {
            throw new IllegalArgumentException("value must be 0~255");
        }
        if (imm > 255) {
            throw new IllegalArgumentException("value must be 0~255");
        }
        // The immediate goes in bits 0-7 and the register in bits 8-10, so R1 with 10 yields
        // 0x310A.
        code = code | imm;
        code = code | r << 8; // effected target register.
        return code;
    }


    public static int encodeAlu2Reg(Register reg, Register reg2) {
        int code = 0x4340; // alu opcode.
        int r = reg.ordinal();
        int r2 = reg2.ordinal();
        if (r > 7 || r2 > 7) {
            throw new IllegalArgumentException("register must be 0~7");
        }
        // The first register fills bits 0-2 and the second bits 3-5; R1, R2 yields 0x4351.
        code = code | r;
        code = code | r2 << 3;
        return code;
    }


    public static int encodeMovImm(Register reg, int imm) {
        int code = 0x2000;
        int r = reg.ordinal();
        if (r > 7) {
            throw new IllegalArgumentException("register must be 0~7");
        }
        if (imm < 0) {
            throw new IllegalArgumentException("value must be 0~255");
        }
        if (imm > 255) {
            throw new IllegalArgumentException("value must be 0~255");
        }
        code |= imm;
        code |= r << 8; // effected target register.
        return code;
    }


    /**
     * This is the same word encodeMovReg builds for R8 to R8, where both high flags set on 0x4600
     * give 0x46C0.
     */
    public static int getNopEncoding() {
        return 0x46C0;
    }

    public static int encodeShiftImm(Register reg, Register reg2, int imm) {
        int code = 0x0000;
        int r = reg.ordinal();
        int r2 = reg2.ordinal();

        if (r > 7 || r2 > 7) {
            throw new IllegalArgumentException("register must be 0~7");
        }
        if (imm > 31) {
            throw new IllegalArgumentException("value must be 0~31");
        }
        code |= r;
        code |= r2 << 3; // source register.
        // The shift amount occupies bits 6-10; R0, R1 with 4 yields 0x0108.
        code |= imm << 6;
        return code;
    }
}
