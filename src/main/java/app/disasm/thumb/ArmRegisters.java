package app.disasm.thumb;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Register file indexed by Register ordinal; values has 16 entries, so ordinals must be 0-15.
 */
public class ArmRegisters {
    public final int[] values = new int[16];

    /**
     * -1 means nothing is pending, so 0xFFFFFFFF can never be held as a pending pc.
     */
    public int pendingPc = -1;

    public ArmRegisters() {
        reset();
    }

    /**
     * Prints raw values, so pc appears without the +4 that readReg adds.
     */
    @NonNull
    @Override
    public String toString() {
        return "ArmRegisters { r0:" + "0x" + Integer.toHexString(values[Register.R0.ordinal()]).toUpperCase() +
                ", r1:" + "0x" + Integer.toHexString(values[Register.R1.ordinal()]).toUpperCase() +
                ", r2:" + "0x" + Integer.toHexString(values[Register.R2.ordinal()]).toUpperCase() +
                ", r3:" + "0x" + Integer.toHexString(values[Register.R3.ordinal()]).toUpperCase() +
                ", r4:" + "0x" + Integer.toHexString(values[Register.R4.ordinal()]).toUpperCase() +
                ", r5:" + "0x" + Integer.toHexString(values[Register.R5.ordinal()]).toUpperCase() +
                ", r6:" + "0x" + Integer.toHexString(values[Register.R6.ordinal()]).toUpperCase() +
                ", r7:" + "0x" + Integer.toHexString(values[Register.R7.ordinal()]).toUpperCase() +
                ", r8:" + "0x" + Integer.toHexString(values[Register.R8.ordinal()]).toUpperCase() +
                ", r9:" + "0x" + Integer.toHexString(values[Register.R9.ordinal()]).toUpperCase() +
                ", r10:" + "0x" + Integer.toHexString(values[Register.R10.ordinal()]).toUpperCase() +
                ", r11:" + "0x" + Integer.toHexString(values[Register.R11.ordinal()]).toUpperCase() +
                ", r12:" + "0x" + Integer.toHexString(values[Register.R12.ordinal()]).toUpperCase() +
                ", sp:" + "0x" + Integer.toHexString(values[Register.SP.ordinal()]).toUpperCase() +
                ", lr:" + "0x" + Integer.toHexString(values[Register.LR.ordinal()]).toUpperCase() +
                ", pc:" + "0x" + Integer.toHexString(values[Register.PC.ordinal()]).toUpperCase() + " }";
    }

    /**
     * setPc commits the value and also clears pendingPc.
     */
    public void advancePc() {
        if (pendingPc != -1) {
            setPc(pendingPc);
        }
    }

    /**
     * Only values are copied; the copy's pendingPc stays -1 from its constructor.
     */
    public ArmRegisters copy() {
        ArmRegisters armRegisters = new ArmRegisters();
        System.arraycopy(this.values, 0, armRegisters.values, 0, values.length);
        return armRegisters;
    }

    /**
     * Raw write; writing PC drops any pending pc so that the direct write wins.
     */
    public void set(int reg, int value) {
        values[reg] = value;
        if (reg == Register.PC.ordinal()) {
            pendingPc = -1;
        }
    }

    /**
     * Returns the pending value first, otherwise the raw PC without the +4.
     */
    public int getNextPc() {
        if (pendingPc != -1) {
            return pendingPc;
        }
        return values[ Register.PC.ordinal()];
    }

    public int getSp() {
        return values[ Register.SP.ordinal()];
    }

    /**
     * Raw value, even for PC; use readReg or getReg(Register) to get the +4 view.
     */
    public int peek(int reg) {
        return values[reg];
    }

    public int getPc() {
        return values[Register.PC.ordinal()];
    }

    public void setSp(int value) {
        values[Register.SP.ordinal()] = value;
    }

    /**
     * Takes effect only at flushPendingPc; getPc keeps returning the old value meanwhile.
     */
    public void setNextPc(int value) {
        this.pendingPc = value;
    }

    public int read(Register register) {
        return get(register.ordinal());
    }

    public int get(int reg) {
        // reading pc yields the current instruction address + 4.
        if (reg == Register.PC.ordinal()) {
            return values[Register.PC.ordinal()] + 4;
        }
        return values[reg];
    }

    public void setLr(int value) {
        values[Register.LR.ordinal()] = value;
    }

    public void setPc(int value) {
        values[Register.PC.ordinal()] = value;
        pendingPc = -1;
    }

    /**
     * Zeroes every register, then sets SP to its fixed start value; pendingPc is left untouched.
     */
    public void reset() {
        Arrays.fill(values, 0);
        values[Register.SP.ordinal()] = 0x03007F00;
    }
}
