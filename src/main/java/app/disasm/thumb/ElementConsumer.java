/*
 * Encodes single 16-bit Thumb instructions from Register ordinals and returns them as two
 * little-endian bytes through toBytes, and decodes a relative branch target from four such bytes.
 * Each encoder throws IllegalArgumentException for registers or values its bit fields cannot hold.
 */
package app.disasm.thumb;

import app.cache.io.ByteUtils;

public class ElementConsumer {

    public static byte[] encodeAddReg3(Register reg, Register reg2, Register reg3) {
        int code = 0x1800;
        int r = reg.ordinal();
        int r2 = reg2.ordinal();
        int r3 = reg3.ordinal();
        // Each register field is three bits wide, so ordinals above 7 cannot be encoded; R0, R1,
        // R2 yields 0x1888.
        if (r > 7 || r2 > 7 || r3 > 7) {
            throw new IllegalArgumentException("low register required.");
        }
        code = code | r;
        code = code | r2 << 3; // first operand register.
        code = code | r3 << 6; // second operand register.
        return toBytes(code);
    }

    public static int decodeBranchTarget(byte[] code, int address) {
        // Each halfword is read little-endian, the second byte being the high one.
        int low = ByteUtils.toUnsigned(code[0]) + ByteUtils.toUnsigned(code[1]) * 0x100;
        int high = ByteUtils.toUnsigned(code[2]) + ByteUtils.toUnsigned(code[3]) * 0x100;
        low = (low & ~0xF000);
        high = (high & ~0xF800);
        int offset = high << 1 | low << 12;
        offset += 4;
        /*
         * The offset is relative to the instruction address + 4;
         * values above 0x400000 are negative offsets.
         */
        if (offset > 0x400000) {
            // The raw value is read as a 23-bit two's-complement number: 0x7FFFF4 gives a gap of
            // 0xC and an offset of -12.
            int gap = (0x800000 - offset);
            offset = -gap;
        }
        address += offset;
        return address;
    }

    public static byte[] encodeMovReg(Register src, Register dst) {
        int code = 0x1C00; // mov between low registers.
        int rs = src.ordinal();
        int high = 0; // rs > 7
        if (rs > 7) {
            rs = rs - 8;
            high |= 1;
        }
        int rd = dst.ordinal();
        int low = 0; // rd > 7
        if (rd > 7) {
            rd = rd - 8;
            low |= 1;
        }
        // A register above 7 on either side switches to the 0x4600 form, with the source flag in
        // bit 7 and the destination flag in bit 6; src R9, dst R2 gives 0x4691.
        if (high == 1 || low == 1) {
            code = 0x4600; // mov with a high register.
        }
        code = code | rs;
        code = code | rd << 3;
        code = code | high << 7 | low << 6; // high, low flag
        return toBytes(code);
    }

    public static byte[] encodeMovImm8(Register reg, int imm) {
        int code = 0x2000;
        int r = reg.ordinal();
        if (r > 7) {
            throw new IllegalArgumentException("only low register allowed with immediate.");
        }
        if (imm >= 256) {
            throw new IllegalArgumentException("invalid value, value too big.");
        }
        // The immediate fills the low byte and the register bits 8-10, so R2 with 5 yields 0x2205.
        code |= imm;
        code |= r << 8; // effected target register.
        return toBytes(code);
    }

    public static byte[] encodeLdrLiteral(Register reg, int wordOffset) {
        int code = 0x4800; // pc-relative ldr.
        int r = reg.ordinal();
        if (r > 7) {
            throw new IllegalArgumentException("low register required.");
        }
        if (wordOffset >= 128) {
            throw new IllegalArgumentException("invalid offset, value too big.");
        }
        if (wordOffset % 4 != 0) {
            throw new IllegalArgumentException("invalid offset, value must be multiple of 4");
        }
        // The byte offset is stored as a word count in the low bits; R3 with offset 8 yields
        // 0x4B02.
        code = code | wordOffset / 4;
        code = code | r << 8; // effected target register.
        return toBytes(code);
    }

    /**
     * Writes the low 16 bits least significant byte first and drops anything higher, so 0x4B02
     * becomes {0x02, 0x4B}.
     */
    public static byte[] toBytes(int value) {
        byte[] code = new byte[2];
        for (int i = 0; i < code.length; i++) {
            code[i] = (byte) (value & 0xFF);
            value = value >> 8;
        }
        return code;
    }

}
