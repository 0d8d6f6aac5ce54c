/*
 * Decodes one 16-bit Thumb instruction from a BackgroundTask's memory into an Instruction that
 * holds its text, address, raw bytes and typed operands. decodeInstruction reads a halfword and
 * uses findInfo to pick the first table entry whose mask and pattern match. It then walks that
 * entry's format string, expanding each %-escape into text and, for most escapes, an Operand built
 * from the opcode's bits. All memory reads go through readUnit and readBytes, which clear bit 27
 * of the address unless the task is an OverlayMemory, while decoded addresses get bit 27
 * (0x8000000) set.
 */
package app.disasm.thumb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.util.NumberUtils;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.BackgroundTask;

public class ThumbDecoder {

    /**
     * Returns null when no table entry matches; otherwise the result spans 2 bytes, or 4 for a
     * long branch.
     */
    public static Instruction decodeInstruction(BackgroundTask task, int address) {
        int opcode = readUnit(task, address, 16);
        // The read above used the caller's address; from here on the address is in the 0x8000000
        // form, so 0x100 becomes 0x8000100, and readUnit strips the bit again for later reads.
        address = address | 0x8000000;

        // This encoding is returned as a plain nop before any table lookup; the bytes are its
        // little-endian form.
        if (opcode == 0x46C0) {
            return new Instruction("nop", "nop", address, new byte[]{(byte) 0xC0, (byte) 0x46});
        }

        List<Operand> attrs = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        InstructionInfo info;
        int size;

        // The table is scanned in order, so when patterns overlap, the earlier entry wins.
        info = findInfo(opcode);
        if (info == null) return null;
        size = 2;

        String format = info.toString();
        char[] characters = new char[format.length()];
        format.getChars(0, characters.length, characters, 0);

        // Each escape is '%' plus a letter; 'h' and 'r' also consume one or two digit characters
        // as parameters through ++i.
        for (int i = 0; i < characters.length; i++) {
            char currChar = characters[i];
            if (currChar != '%') {
                sb.append(currChar);
                continue;
            }
            i++;
            currChar = characters[i];
            switch (currChar) {
                case 'c':
                    // Bits 8 to 11 hold the condition field.
                    sb.append(ThumbOpcodeTable.CONDITION_NAMES[(opcode >> 8) & 0xF]);
                    break;
                case 'b':
                    // Bit 10 selects the byte form for 'b'; 'B' tests bit 12 instead.
                    if ((opcode & 0x0400) > 0)
                        sb.append('b');
                    break;
                case 'B':
                    if ((opcode & 0x1000) > 0)
                        sb.append('b');
                    break;
                case 'I':
                    // PC-relative: the address is aligned down to 4, then 4 is added. For example,
                    // 0x8000102 gives 0x8000104; a field of 0x10 scales to 0x40, giving 0x8000144.
                    int pc = (address & (~3)) + 4;
                    int immed = (opcode & 0xFF) << 2;

                    int addr = pc + immed;
                    sb.append('$');
                    attrs.add(new Operand(currChar, addr));
                    sb.append(NumberUtils.toHex(addr));
                    break;
                case 'h':
                    // The first digit is the shift of the 3-bit field and the second is the bit
                    // that adds 8. For "%h36" on 0x4770, bits 3 to 5 give 6 and bit 6 is set, so
                    // the register is 14.
                    int regnum = (opcode >> (characters[++i] - '0')) & 7;

                    if ((opcode & (1 << (characters[++i] - '0'))) > 0)
                        regnum += 8;

                    attrs.add(new Operand(currChar, regnum));
                    sb.append(ThumbOpcodeTable.REGISTER_NAMES[regnum]);
                    break;
                case 'r':
                    // The single digit is the shift of a 3-bit low-register field.
                    regnum = (opcode >> (characters[++i] - '0')) & 7;
                    attrs.add(new Operand(currChar, regnum));
                    sb.append(ThumbOpcodeTable.REGISTER_NAMES[regnum]);
                    break;
                case 'i':
                    immed = (opcode >> 6) & 7;
                    // An add of immediate zero is shown as mov.
                    if (immed == 0 && info.mask == 0xFE00 && info.pattern == 0x1C00) {
                        info = ThumbOpcodeTable.MOV_INFO;
                        sb.replace(0, 3, "mov");
                        sb.delete(sb.length() - 2, sb.length());
                    } else {
                        attrs.add(new Operand(currChar, immed));
                        sb.append("#0x");
                        sb.append(NumberUtils.toHex(immed));
                    }
                    break;
                case 'A':
                    // Long branch: the next halfword holds the low offset bits.
                    int hiOffset = opcode & 0x7FF;
                    if ((hiOffset & 0x400) > 0) hiOffset |= 0xFFFFF800; // Sign extend.

                    int loOffset = readUnit(task, address + 2, 16);
                    loOffset &= 0x7FF;
                    addr = address + 4 + (hiOffset << 12) + (loOffset << 1);

                    attrs.add(new Operand(currChar, addr));
                    sb.append('$');
                    sb.append(NumberUtils.toHex(addr));
                    // Setting size to 4 makes the stored bytes include the second halfword.
                    size = 4;
                    break;
                case 'a':
                    // The 11-bit signed field counts halfwords. A field of 0x7FE is -2, so the
                    // target is address + 4 - 4, which is the instruction itself.
                    int offset = opcode & 0x7FF;
                    if ((offset & 0x400) > 0) offset |= 0xFFFFF800; // Sign extend.

                    addr = address + 4 + (offset << 1);
                    sb.append('$');
                    attrs.add(new Operand(currChar, addr));
                    sb.append(NumberUtils.toHex(addr));
                    break;
                case 'Z':
                    // The 11-bit field is doubled and used as-is, not added to the address.
                    addr = (opcode & 0x7FF) << 1;
                    sb.append('$');
                    attrs.add(new Operand(currChar, addr));
                    sb.append(NumberUtils.toHex(addr));
                    break;
                case 'p':
                    // The 5-bit offset is scaled by 4 unless bit 12 selects the byte form; a field
                    // of 3 becomes 12, or stays 3.
                    immed = (opcode >> 6) & 0x1F;

                    if ((opcode & 0x1000) <= 0) {
                        immed <<= 2;
                    }

                    attrs.add(new Operand(currChar, immed));
                    sb.append("#0x");
                    sb.append(NumberUtils.toHex(immed));
                    break;
                case 'e':
                    // The 5-bit offset is scaled by 2 for halfword access.
                    immed = ((opcode >> 6) & 0x1F) << 1;
                    sb.append("#0x");
                    attrs.add(new Operand(currChar, immed));
                    sb.append(NumberUtils.toHex(immed));
                    break;
                case 'o':
                    immed = (opcode >> 6) & 0x1F;
                    attrs.add(new Operand(currChar, immed));
                    sb.append("#0x");
                    sb.append(NumberUtils.toHex(immed));
                    break;
                case 'O':
                case 'm':
                    // 'O' and 'm' both take the low 8 bits; 'm' also appends a name from
                    // BIOS_NAMES, or "-/-" when the map has no entry.
                    immed = opcode & 0xFF;
                    attrs.add(new Operand(currChar, immed));
                    sb.append("#0x");
                    sb.append(NumberUtils.toHex(immed));
                    if (currChar == 'm') {
                        String call = AppActivityManager.BIOS_NAMES.get(immed);
                        if (call == null) call = "-/-";
                        sb.append(" @");
                        sb.append(call);
                    }
                    break;
                case 'w':
                    // The 8-bit field is scaled by 4 to a word offset.
                    immed = (opcode & 0xFF) << 2;
                    attrs.add(new Operand(currChar, immed));
                    sb.append("#0x");
                    sb.append(NumberUtils.toHex(immed));
                    break;
                case 'W':
                    offset = opcode & 0xFF;
                    // The 8-bit signed field counts halfwords; 0xFE is -2, so the target is
                    // address + 4 - 4, the instruction itself.
                    if ((offset & 0x80) > 0) offset |= 0xFFFFFF00; // Sign extend.

                    int pcAligned = address & (~1);
                    int dest = pcAligned + 4 + (offset << 1);

                    sb.append('$');
                    attrs.add(new Operand(currChar, dest));
                    sb.append(NumberUtils.toHex(dest));
                    break;
                case 'K':
                case 'J':
                    // Both compute a word-aligned PC-relative address. 'J' reads the 32-bit word
                    // there and records that value, printed as 8 hex digits, while 'K' records the
                    // address itself.
                    pc = address & (~3);
                    pc += 4;
                    pc += (opcode & 255) << 2;
                    if (currChar == 'J') {
                        int value = readUnit(task, pc, 32);
                        attrs.add(new Operand(currChar, value));
                        sb.append('$');
                        sb.append(NumberUtils.toHex(value, 8));
                        break;
                    } else {
                        sb.append('$');
                        attrs.add(new Operand(currChar, pc));
                        sb.append(NumberUtils.toHex(pc));
                    }
                    break;
                case 'l':
                    // Each set bit adds its own Operand. In the text, runs of consecutive
                    // registers are joined: two registers with a comma, three or more as a range.
                    // For 0x1D (bits 0, 2, 3, 4), the text is name 0 followed by names 2-4.
                    int regList = opcode & 255;
                    boolean firstFound = false;

                    for (int r = 0; r < 8; r++) {
                        if (((1 << r) & regList) <= 0)
                            continue;

                        int rStart = r;

                        // The inner loop leaves r one past the run. That bit is clear, so the
                        // outer r++ skips it safely, and the loop stops at bit 8 because regList
                        // has only 8 bits.
                        for (; (regList & (1 << r)) > 0; r++) {
                            attrs.add(new Operand('l', r));
                        }

                        int rEnd = r - 1;
                        if (firstFound) sb.append(',');
                        sb.append(ThumbOpcodeTable.REGISTER_NAMES[rStart]);
                        if (rStart != rEnd) {
                            if (rStart == rEnd - 1) sb.append(',');
                            else sb.append('-');
                            sb.append(ThumbOpcodeTable.REGISTER_NAMES[rEnd]);
                        }
                        firstFound = true;
                    }
                    break;
                case 's':
                    // The 7-bit magnitude is scaled by 4 and the value stays positive, with bit 7
                    // kept only as the negative flag. For example, 0x81 prints "-#0x4".
                    immed = (opcode & 0x7F) << 2;
                    boolean negative = false;

                    if ((opcode & 0x80) > 0) {
                        negative = true;
                        sb.append('-');
                    }

                    sb.append("#0x");

                    Operand att = new Operand(currChar, immed);
                    att.negative = negative;
                    attrs.add(att);

                    sb.append(NumberUtils.toHex(immed));
                    break;
            }
        }
        // A table entry may carry one fixed operand: an insertIndex of -1 appends it, while any
        // other value inserts it at that position.
        if (info.extraAttr != null) {
            int index = info.insertIndex;
            if (index == -1)
                attrs.add(info.extraAttr);
            else
                attrs.add(index, info.extraAttr);
        }
        // format keeps the table entry's template and disasm keeps the expanded text; the
        // constructor's OR with 0x8000000 changes nothing here.
        Instruction result = new Instruction(info.toString(), sb.toString(), address, readBytes(task, address, size));
        result.setOperands(attrs);
        return result;
    }

    /**
     * address is not advanced between reads, so the result is 1 when the halfword there is a BL
     * prefix and 2 otherwise.
     */
    public static int countInstructions(BackgroundTask task, int address) {
        int total = 0;
        int count = 0;
        while (total < 4) {
            int opcode = readUnit(task, address, 16);
            if (isBlPrefix(opcode)) {
                total += 4;
            } else {
                total += 2;
            }
            count++;
        }
        return count;
    }

    public static byte[] readBytes(BackgroundTask task, int offset, int size) {
        // Tasks other than OverlayMemory get bit 27 cleared, so 0x8000100 is read at 0x100.
        final boolean signed = task instanceof OverlayMemory;
        if (!signed)
            offset &= 0xF7FFFFFF;
        return task.readBytes(offset, size);
    }

    @Nullable
    public static InstructionInfo findInfo(int opcode) {
        for (InstructionInfo info : ThumbOpcodeTable.OPCODES) {
            int masked = info.mask & opcode;
            if (info.pattern == masked) {
                return info;
            }
        }
        return null;
    }

    /**
     * True when the halfword matches the long-branch entry's mask and pattern.
     */
    public static boolean isBlPrefix(int opcode) {
        return ThumbOpcodeTable.BL_INFO.pattern == (opcode &
                ThumbOpcodeTable.BL_INFO.mask);
    }

    public static int readUnit(BackgroundTask task, int offset, int size) {
        final boolean signed = task instanceof OverlayMemory;
        if (!signed)
            offset &= 0xF7FFFFFF;

        // Sizes other than 8, 16 or 32 fall through and return 0.
        switch (size) {
            case 8:
                return task.readByte(offset);
            case 16:
                return task.readShortValue(offset);
            case 32:
                return task.readInt(offset);
        }
        return 0;
    }

    public static class Instruction {
        public final String disasm, format, mnemonic;
        public List<Operand> operands = new ArrayList<>();
        public final int address, byteLength;
        public final byte[] bytes;

        public Instruction(String format, String instr, int address, byte[] bytes) {
            this.disasm = instr;
            this.format = format;
            // The mnemonic is the text up to the first space, so "bx lr" gives "bx"; text without
            // a space is used whole.
            int index = instr.indexOf(' ');
            if (index == -1) {
                this.mnemonic = this.disasm;
            } else {
                this.mnemonic = this.disasm.substring(0, index);
            }
            this.address = address | 0x8000000;
            this.bytes = bytes;
            this.byteLength = bytes.length;
        }

        public static Instruction createBxLr(int address) {
            // Builds the instruction from its little-endian bytes 70 47 (0x4770) and records
            // register 14 as its only operand.
            Instruction result = new Instruction("bx %h36", "bx lr", address, new byte[]{(byte) 0x70, (byte) 0x47});
            result.operands.add(new Operand('r', 14));
            return result;
        }

        /**
         * An undecodable unit, shown as its little-endian halfword: bytes 34 12 give ".hword 0x1234".
         * Its format matches no case of the emulator, so executing it changes nothing.
         */
        public static Instruction raw(int address, byte[] bytes) {
            int value = (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8;
            String text = ".hword 0x" + Integer.toHexString(value);
            return new Instruction(text, text, address, bytes);
        }

        public static Instruction createLsl(int address) {
            // Its bytes are 00 00, which isNop reports as a nop.
            return new Instruction("lsl %r0, %r3, %o", "lsl r0, r0, #0x0", address, new byte[]{0, 0});
        }

        @NonNull
        @Override
        public String toString() {
            return this.disasm;
        }

        public String getFormat() {
            return format;
        }

        /**
         * Returns 0 when there are no operands, which cannot be told apart from a real zero.
         */
        public int getFirstValue() {
            return operands.isEmpty()
                    ? 0 : operands.get(0).value;
        }

        public int getByteLength() {
            return byteLength;
        }

        /**
         * The first halfword, little-endian: bytes C0 46 give 0x46C0.
         */
        public int getOpcode() {
            return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8;
        }

        public boolean isNop() {
            // Only 2-byte units of 00 00 or FF FF count; the 0x46C0 nop produced by
            // decodeInstruction does not.
            if (bytes.length != 2) return false;
            return (bytes[0] == (byte) 0x00 && bytes[1] == (byte) 0x00)
                    || (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFF);
        }

        public List<Operand> getOperands() {
            return operands;
        }

        public String getMnemonic() {
            return mnemonic;
        }

        public void setOperands(List<Operand> operands) {
            this.operands = operands;
        }

        @NonNull
        public String toDelimited(char delim) {
            String bytes = ByteUtils.bytesToHex(getBytes());
            // Pads the hex with "00" when it is shorter than 4 characters, for example when only
            // one byte is present.
            if (bytes.length() < 4) bytes += "00";
            return NumberUtils.toHex(getAddress()) + delim + bytes + delim + disasm;
        }

        @Nullable
        public Operand firstOperand() {
            return operands.isEmpty()
                    ? null : operands.get(0);
        }

        /**
         * An index out of range returns 0 rather than throwing.
         */
        public int getValue(int index) {
            return index < 0 || index >= operands.size()
                    ? 0 : operands.get(index).value;
        }

        public int getAddress() {
            return address;
        }

        public byte[] getBytes() {
            return bytes;
        }

        @Nullable
        public Operand lastOperand() {
            return operands.isEmpty()
                    ? null : operands.get(operands.size() - 1);
        }

        /**
         * Like getFirstValue, returns 0 for an empty list.
         */
        public int lastValue() {
            return operands.isEmpty()
                    ? 0 : operands.get(operands.size() - 1).value;
        }
    }

    /**
     * kind is the escape letter that produced the value; only the 's' escape sets negative.
     */
    public static class Operand {
        public final char kind;
        public final int value;
        public boolean negative;

        public Operand(char kind, int value) {
            this.negative = false;
            this.kind = kind;
            this.value = value;
        }

        @Override
        @NonNull
        public String toString() {
            return "attr:{" + kind + "," + Integer.toHexString(value) + "}";
        }

        @NonNull
        public String getText() {
            // Register kinds are named through Register.of in lower case; every other kind is
            // formatted as a number.
            if (this.isRegisterOperand()) {
                return Register.of(value).toString().toLowerCase();
            }
            return NumberUtils.formatInt(this.value);
        }

        public boolean isRegisterOperand() {
            return this.kind == 'r' || this.kind == 'h' || this.kind == 'l';
        }

        public boolean isBranchTarget() {
            // 'J' counts here even though it holds the loaded literal word, not a computed
            // address.
            return this.kind == 'J' || this.kind == 'A';
        }
    }
}
