/*
 * Runs Thumb machine code from a ROM against a writable overlay memory, so routines in the ROM can
 * be executed and their results read back. start sets the PC and blocks in runLoop, which keeps
 * calling step until the run is stopped, the PC leaves the range from 4 to the ROM end, the
 * instruction limit is reached or more than 16 nops come in a row. step decodes the instruction at
 * the PC, shows it to each listener, then dispatches on its mnemonic to an execute method that
 * updates the shared ArmRegisters, CpsrFlags and OverlayMemory. Arithmetic and compare helpers
 * work on unsigned 64-bit values to derive carry and overflow. stop restores the limit, zeroes the
 * counter and empties the listener list, so each start must pass its listener again.
 */
package app.disasm.thumb;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.app.core.core.core.util.StringUtils;
import app.util.HexFormat;
import app.disasm.thumb.ThumbDecoder.Instruction;
import app.disasm.thumb.ThumbDecoder.Operand;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

/**
 * One emulated CPU whose public fields are read and written both by callers and by the execute
 * methods below.
 */
public class ThumbCpu {
    public final RomAccessor rom;
    /**
     * Writes land in this overlay rather than in the ROM; reset removes them through
     * clearOverlays.
     */
    public final OverlayMemory memory;
    public final ArmRegisters regs = new ArmRegisters();
    /**
     * N, Z, C and V, set by the arithmetic, logic and compare helpers and read by the conditional
     * branches in step.
     */
    public final CpsrFlags flags = new CpsrFlags();

    /**
     * True while runLoop should continue; cleared by stop and by fetchInstruction when nothing can
     * be decoded at the PC.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Instructions executed in the current run; runLoop raises it before each step and stop sets
     * it back to zero.
     */
    public final AtomicInteger nInstCount = new AtomicInteger(0);
    /**
     * Per-run limit checked by runLoop, where zero or less means no limit; stop puts it back to
     * 500.
     */
    public int maxExecCount = 500;
    /**
     * Callbacks shown each instruction before it executes; stop empties the list.
     */
    public final List<ParamBundle> listeners = new ArrayList<>();
    /**
     * PC values at which fetchInstruction swaps in a bx lr, so the current routine returns at
     * once.
     */
    public final Set<Integer> breakpoints = new HashSet<>();

    /**
     * Length of the current run of consecutive nops; runLoop stops once it exceeds 16. Neither
     * reset nor start sets it back to zero.
     */
    public int nopCount = 0;
    /**
     * isDebug and trace act only while this is above zero, and each stop lowers it by one while
     * debugging.
     */
    public int deep = 0;
    /**
     * Start time in milliseconds, set by markStarted and used for the duration text built in stop.
     */
    public long time = 0L;

    /**
     * Returns four bytes, the first being the low byte of id and the other three fixed.
     */
    public static byte[] makeSignature(int id) {
        return new byte[] {
                (byte) id,
                32,
                112,
                71
        };
    }

    /**
     * The ROM is kept for the size limits used by isExecutable and isPcInRange as well as for the
     * overlay.
     */
    public ThumbCpu(RomAccessor rom) {
        this.rom = rom;
        this.memory = new OverlayMemory(rom);
    }

    /**
     * Clears breakpoints, registers, flags and overlay writes, but leaves listeners, nopCount and
     * the instruction counter as they are; returns this for chaining.
     */
    public ThumbCpu reset() {
        breakpoints.clear();
        regs.reset();
        flags.reset();
        memory.clearOverlays();
        return this;
    }


    /**
     * Runs synchronously, because markStarted enters runLoop, so this returns only after the run
     * stops. The PC always gets bit 27 set, so an offset of 0x100 and the address 0x8000100 both
     * start at 0x8000100. Listeners last one run, because stop() clears them.
     * The ROM has one CPU (RomAccessor.getStub) for loaders that run side by side: one run at a
     * time, so a start on another thread waits until this run stops.
     */
    public synchronized void start(int addr, int maxCount, boolean force, ParamBundle listener) {
        // reset also empties breakpoints, so a forced start, which restart always is, drops any
        // breakpoint added before the call.
        if (force) {
            reset();
        }
        if (null != listener) {
            listeners.add(listener);
        }
        // Set before the counter is zeroed, so runLoop applies the new limit from the first
        // instruction on.
        maxExecCount = maxCount;
        nInstCount.set(0);
        regs.setPc(addr | 0x8000000);
        markStarted();
    }

    public void stop() {
        stop("");
    }

    /**
     * Ends the run, which runLoop notices on its next check. Also restores the limit to 500,
     * zeroes the counter and drops every listener, so nothing of this run's setup carries into the
     * next start.
     */
    public void stop(String cause) {
        running.set(false);
        maxExecCount = 500;
        int total = nInstCount.getAndSet(0);
        clearListeners();
        // Only when debugging are the cause and summary text built and deep lowered by one.
        if (isDebug()) {
            String message;
            if (!TextUtils.isEmpty(cause)) {
                message = "停止运行：" + cause;
            }
            message = "已执行" + total + "条指令，耗时："
                    + StringUtils.formatDuration(System.currentTimeMillis() - time);
            deep--;
        }
    }


    /**
     * Always forces a reset before starting, see start.
     */
    public void restart(int addr, int maxCount, ParamBundle listener) {
        start(addr, maxCount, true, listener);
    }

    public int readWord(int address) {
        return memory.readInt(address);
    }

    public void writeWord(int address, int value) {
        memory.writeWord(address, value);
    }

    public int readHalfWord(int address) {
        return memory.readShortValue(address);
    }

    public ThumbCpu writeHalfWord(int address, int value) {
        memory.writeHalf(address, value);
        return this;
    }

    public void writeByte(int address, int value) {
        memory.writeByte(address, value);
    }

    /**
     * Reads an access of 1, 2 or 4 bytes, a single byte zero-extended; any other size throws
     * IllegalArgumentException.
     */
    public int read(int address, int size) {
        if (size != 1) {
            if (size != 2) {
                if (size != 4) {
                    throw new IllegalArgumentException("size must be 1,2,4");
                }
                return memory.readInt(address);
            }
            return memory.readShortValue(address);
        }
        return memory.readUnsignedByte(address);
    }

    /**
     * Reads one 16-bit Thumb instruction unit at address.
     */
    public int fetchUnit(int address) {
        return memory.readShortValue(address);
    }

    /**
     * Converts the hex text with ByteUtils.hexToInts and stores the values from address on.
     */
    public void writeHex(int address, String hexData) {
        memory.writeInts(address, ByteUtils.hexToInts(hexData));
    }

    public void writeInts(int address, int[] data) {
        memory.writeInts(address, data);
    }

    /**
     * Masks each byte with 0xff, so (byte) 0x80 is passed as 128 rather than -128; returns this
     * for chaining.
     */
    public ThumbCpu writeBytes(int address, byte[] data) {
        int[] values = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i] & 0xff;
        }
        memory.writeInts(address, values);
        return this;
    }

    public int readRegister(int index) {
        return regs.get(index);
    }

    /**
     * Register setter that returns this, so several registers can be set in one chained
     * expression.
     */
    public ThumbCpu setRegisterChained(int index, int value) {
        regs.set(index, value);
        return this;
    }

    public ArmRegisters snapshotRegisters() {
        return regs.copy();
    }

    public OverlayMemory getMemory() {
        return memory;
    }

    /**
     * Zeroed scratch memory for arguments and results of a call, see OverlayMemory.allocate.
     */
    public int allocate(int size) {
        return memory.allocate(size);
    }

    /**
     * A BIOS call the emulator does not carry out (reset, halt, sleep) ends the run.
     */
    public void reportUnknown() {
        stop("不支持的BIOS函数");
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * One instruction in order: fetch, trace, listeners, dispatch by mnemonic, then
     * regs.advancePc.
     */
    public final void step() {
        Instruction ins = fetchInstruction();
        trace(ins);
        // Iterates over a copy, so a listener may call stop, which clears listeners, without
        // disturbing this loop.
        for (ParamBundle listener : new java.util.ArrayList<>(listeners)) {
            listener.onInstruction(this, ins);
        }
        // Returns here when fetchInstruction found nothing to decode or a listener stopped the
        // run; the instruction is then not executed, not counted toward the nop streak, and
        // advancePc is not called.
        if (!isRunning()) {
            return;
        }
        // Any other instruction resets the streak, so only consecutive nops count toward runLoop's
        // limit.
        if (ins.isNop()) {
            nopCount++;
        } else {
            nopCount = 0;
        }
        String mnemonic = ins.getMnemonic();
        List<Operand> operands = ins.getOperands();
        switch (mnemonic) {
            case "b":
                executeB(operands);
                break;
            case "bl":
                executeBl(operands);
                break;
            case "bx":
                executeBx(operands);
                break;
            case "adc":
                executeAdc(operands);
                break;
            case "add":
                executeAdd(ins);
                break;
            case "and":
                executeAnd(operands);
                break;
            case "asr":
                executeAsr(operands);
                break;
            // Conditional branches read CpsrFlags as ARM condition codes: signed tests use N and
            // V, unsigned ones C and Z. After cmp 3, 5, N is set and V clear, so blt is taken and
            // bge is not.
            case "bcc":
                branchIf(operands, !flags.carry);
                break;
            case "bcs":
                branchIf(operands, flags.carry);
                break;
            case "beq":
                branchIf(operands, flags.zero);
                break;
            case "bge":
                branchIf(operands, flags.negative == flags.overflow);
                break;
            case "bgt":
                branchIf(operands, !flags.zero && flags.negative == flags.overflow);
                break;
            case "bhi":
                branchIf(operands, flags.carry && !flags.zero);
                break;
            case "bic":
                executeBic(operands);
                break;
            case "ble":
                branchIf(operands, flags.zero || flags.negative != flags.overflow);
                break;
            case "blh":
                executeBlh(operands);
                break;
            case "bls":
                branchIf(operands, !flags.carry || flags.zero);
                break;
            case "blt":
                branchIf(operands, flags.negative != flags.overflow);
                break;
            case "bmi":
                branchIf(operands, flags.negative);
                break;
            case "bne":
                branchIf(operands, !flags.zero);
                break;
            case "bpl":
                branchIf(operands, !flags.negative);
                break;
            case "bvc":
                branchIf(operands, !flags.overflow);
                break;
            case "bvs":
                branchIf(operands, flags.overflow);
                break;
            case "cmn":
                executeCmn(operands);
                break;
            case "cmp":
                executeCmp(operands);
                break;
            case "eor":
                executeEor(operands);
                break;
            case "ldr":
            case "ldrb":
            case "ldrh":
                executeLdr(ins);
                break;
            case "lsl":
                executeLsl(operands);
                break;
            case "lsr":
                executeLsr(operands);
                break;
            case "mov":
                executeMov(operands);
                break;
            case "mul":
                executeMul(operands);
                break;
            case "mvn":
                executeMvn(operands);
                break;
            case "neg":
                executeNeg(operands);
                break;
            case "orr":
                executeOrr(operands);
                break;
            case "pop":
                executePop(operands);
                break;
            case "ror":
                executeRor(operands);
                break;
            case "sbc":
                executeSbc(operands);
                break;
            case "str":
            case "strb":
            case "strh":
                executeStr(ins);
                break;
            case "sub":
                executeSub(ins);
                break;
            case "swi":
                // The swi immediate goes to AppActivityManager.callBios together with this CPU.
                AppActivityManager.callBios(this, operands.get(0).value);
                break;
            case "tst":
                executeTst(operands);
                break;
            case "push":
                executePush(operands);
                break;
            case "ldmia":
                executeLdmia(operands);
                break;
            case "stmia":
                executeStmia(operands);
                break;
            // Mnemonics not listed change nothing, but the PC still advances past them.
            default:
                break;
        }
        // Runs after every instruction that got past the running check, branches included.
        regs.advancePc();
    }


    /**
     * With three operands rd = rs shifted by an immediate; with two, rd is shifted by the value in
     * rs. Neither form touches the flags.
     */
    public final void executeLsl(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rs = operands.get(1).value;
        if (operands.size() > 2) {
            int shift = operands.get(2).value;
            regs.set(rd, regs.get(rs) << shift);
        } else {
            regs.set(rd, regs.get(rd) << regs.get(rs));
        }
    }

    /**
     * Same two forms as executeLsl; shiftRight sets C, N and Z.
     */
    public final void executeLsr(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rs = operands.get(1).value;
        if (operands.size() > 2) {
            int shift = operands.get(2).value;
            int value = regs.get(rs);
            int result = shiftRight(value, shift);
            regs.set(rd, result);
        } else {
            int value = regs.get(rd);
            int shift = regs.get(rs);
            int result = shiftRight(value, shift);
            regs.set(rd, result);
        }
    }

    /**
     * Arithmetic shift in the same two forms, with the flags set by asrCore.
     */
    public final void executeAsr(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rs = operands.get(1).value;
        if (operands.size() > 2) {
            int shift = operands.get(2).value;
            int result = asrCore(regs.get(rs), shift);
            regs.set(rd, result);
        } else {
            int result = asrCore(regs.get(rd), regs.get(rs));
            regs.set(rd, result);
        }
    }

    /**
     * Only the low byte of shift counts, so 256 acts as 0. Zero keeps value with C from bit 31; 1
     * to 31 shift with C from the last bit out, so 0x80000000 by 4 gives 0xF8000000 with C clear;
     * 32 or more give -1 or 0, with C equal to the sign.
     */
    public final int asrCore(int value, int shift) {
        int amount = shift & 0xFF;
        if (amount == 0) {
            flags.carry = isNegative(value);
        } else if (amount < 32) {
            flags.carry = (value & (1 << (amount - 1))) != 0;
            value >>= amount;
        } else {
            flags.carry = value < 0;
            if (value < 0) {
                value = -1;
            } else {
                value = 0;
            }
        }
        flags.negative = isNegative(value);
        flags.zero = isZero(value);
        return value;
    }

    /**
     * rd = rd + rs + C, with the carry read from the previous instruction before addWithCarry
     * replaces it.
     */
    public final void executeAdc(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rs = operands.get(1).value;
        boolean carry = flags.carry;
        int result = addWithCarry(regs.get(rd), regs.get(rs), carry ? 1 : 0);
        regs.set(rd, result);
    }

    /**
     * rd = rd - rs - (1 - C): a set carry means no borrow, so with C set this is a plain
     * subtraction.
     */
    public final void executeSbc(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rs = operands.get(1).value;
        boolean carry = flags.carry;
        int result = subtractWithCarry(regs.get(rd), regs.get(rs), carry ? 1 : 0);
        regs.set(rd, result);
    }

    /**
     * Rotates rd by the amount held in rs; rotateRight sets C, N and Z.
     */
    public final void executeRor(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rs = operands.get(1).value;
        int result = rotateRight(regs.get(rd), regs.get(rs));
        regs.set(rd, result);
    }

    /**
     * Pops from the highest slot downward after reversing the operand list in place, so a trailing
     * pc takes the top slot. This mirrors executePush's layout: after push {r4, lr}
     * leaves sp at 0xF8, pop {r4, pc} reads pc from 0xFC and r4 from 0xF8, then sets sp to 0x100.
     */
    public final void executePop(List<Operand> operands) {
        int sp = regs.getSp();
        int pos = sp + 4 * (operands.size() - 1);
        StringBuilder buf = new StringBuilder();
        if (isDebug()) {
            buf.append("handlePop: ");
        }
        // Highest register first, read from the top slot down (LDMIA order).
        java.util.Collections.reverse(operands);
        // After the reverse, pc is last only if it was listed first; moving it to the front gives
        // it the top slot.
        Operand last = operands.get(operands.size() - 1);
        // pc
        if (last.value == 15) {
            operands.remove(operands.size() - 1);
            operands.add(0, last);
        }
        // -1 marks that no pc was popped, so a popped pc word of 0xFFFFFFFF also leaves the PC
        // unchanged.
        int nextPC = -1;
        for (Operand op : operands) {
            int r = op.value;
            int value = memory.readInt(pos);
            if (r == 15) {
                nextPC = value;
            } else {
                regs.set(r, value);
            }
            if (isDebug()) {
                buf.append(",0x")
                        .append(HexFormat.toHexString(pos))
                        .append("|")
                        .append(ThumbOpcodeTable.REGISTER_NAMES[r])
                        .append("(0x")
                        .append(HexFormat.toHexString(value))
                        .append(")");
            }
            // pos walks down one slot per register while sp climbs by the same amount, so sp ends
            // 4 bytes per register higher.
            pos -= 4;
            sp += 4;
        }
        if (isDebug()) {
            buf.append(", sp(0x").append(HexFormat.toHexString(sp)).append(")");
            String value = buf.toString();
        }
        regs.setSp(sp);
        if (nextPC != -1) {
            // Bit 0 is the Thumb marker and is cleared so the PC stays halfword aligned.
            regs.setPc(nextPC & ~1);
        }
    }

    /**
     * Reverses the operand list in place and writes the last operand at sp - 4 and each earlier
     * one 4 bytes lower, so a trailing lr lands in the highest slot. For example, push
     * {r4, lr} with sp = 0x100 stores lr at 0xFC and r4 at 0xF8, leaving sp = 0xF8.
     */
    public final void executePush(List<Operand> operands) {
        // An empty list leaves sp and memory unchanged.
        if (operands.isEmpty()) {
            return;
        }
        int sp = regs.getSp();
        StringBuilder buf = new StringBuilder();
        if (isDebug()) {
            buf.append("handlePush: ");
        }
        // Highest register first, so the lowest lands at the lowest address (STMDB order).
        java.util.Collections.reverse(operands);
        Operand last = operands.get(operands.size() - 1);
        // lr
        if (last.value == 14) {
            operands.remove(operands.size() - 1);
            operands.add(0, last);
        }

        for (Operand opr : operands) {
            // Decrement before each store, so the first value lands at sp - 4 and sp ends 4 bytes
            // per register lower.
            sp -= 4;
            int r = opr.value;
            int value = regs.get(r);
            memory.writeWord(sp, value);
            if (isDebug()) {
                buf.append(",0x")
                        .append(HexFormat.toHexString(sp))
                        .append("|")
                        .append(ThumbOpcodeTable.REGISTER_NAMES[r])
                        .append("(0x")
                        .append(HexFormat.toHexString(value))
                        .append(")");
            }
        }
        if (isDebug()) {
            buf.append(", sp(0x").append(HexFormat.toHexString(sp)).append(")");
            String value = buf.toString();
        }
        regs.setSp(sp);
    }

    /**
     * The register form copies the register and, only for r0 to r7, sets N and Z and clears C and
     * V; a move into a higher register leaves the flags alone. The immediate form sets N and Z
     * only.
     */
    public final void executeMov(List<Operand> operands) {
        int rd = operands.get(0).value;
        Operand src = operands.get(1);
        if (src.isRegisterOperand()) {
            int rs = src.value;
            int value = regs.get(rs);
            regs.set(rd, value);

            if (rd < 8) {
                flags.negative = isNegative(value);
                flags.zero = isZero(value);
                flags.carry = false;
                flags.overflow = false;
            }
        } else {
            int value = src.value;
            regs.set(rd, value);
            flags.negative = isNegative(value);
            flags.zero = isZero(value);
        }
    }

    /**
     * Sets flags from rn minus a register or an immediate, without storing the difference.
     */
    public final void executeCmp(List<Operand> operands) {
        int rn = operands.get(0).value;
        Operand src = operands.get(1);
        if (src.isRegisterOperand()) {
            compare(regs.get(rn), regs.get(src.value));
        } else {
            compare(regs.get(rn), src.value);
        }
    }

    /**
     * Loads consecutive words from the address in rn, the first operand, into the listed
     * registers, rewriting rn after each load. With r0 = 0x3000000, ldmia r0!, {r1, r2} reads
     * 0x3000000 and 0x3000004 and leaves r0 = 0x3000008; a listed rn is overwritten by that
     * write-back.
     */
    public final void executeLdmia(List<Operand> operands) {
        int rn = operands.get(0).value;
        int address = regs.get(rn);
        int r, value;
        for (int i = 1, s = operands.size(); i < s; i++) {
            r = operands.get(i).value;
            value = memory.readInt(address);
            regs.set(r, value);
            address += 4;
            regs.set(rn, address);
        }
    }

    /**
     * Stores the listed registers to consecutive words from the address in rn, rewriting rn after
     * each store so it ends 4 bytes per register higher.
     */
    public final void executeStmia(List<Operand> operands) {
        int rn = operands.get(0).value;
        int address = regs.get(rn);
        int r, value;
        for (int i = 1, s = operands.size(); i < s; i++) {
            r = operands.get(i).value;
            value = regs.get(r);
            memory.writeWord(address, value);
            address += 4;
            regs.set(rn, address);
        }
    }

    /**
     * blh is not emulated; meeting it ends the run.
     */
    public final void executeBlh(List<Operand> operands) {
        stop("blh指令");
    }

    /**
     * Dispatches on the decoder's format text, since the seven add formats handled here place
     * their operands differently; any other format does nothing. Every case goes through add, so
     * the flags change even for the sp and pc forms.
     */
    public final void executeAdd(Instruction ins) {
        List<Operand> operands = ins.getOperands();
        String mnemonic = ins.getFormat();
        int rd = operands.get(0).value;
        switch (mnemonic) {
            case "add %r0, %r3, %i": {
                int rn = operands.get(1).value;
                int value = operands.get(2).value;
                int result = add(regs.get(rn), value);
                regs.set(rd, result);
                break;
            }
            case "add %r0, %r3, %r6": {
                int rn = operands.get(1).value;
                int rm = operands.get(2).value;
                int result = add(regs.get(rn), regs.get(rm));
                regs.set(rd, result);
                break;
            }
            case "add %r8, %O": {
                int value = operands.get(1).value;
                int result = add(regs.get(rd), value);
                regs.set(rd, result);
                break;
            }
            case "add %h07, %h36": {
                int rm = operands.get(1).value;
                int result = add(regs.get(rd), regs.get(rm));
                regs.set(rd, result);
                break;
            }
            case "add %r8, sp, %w": {
                int value = operands.get(2).value;
                int result = add(regs.getSp(), value);
                regs.set(rd, result);
                break;
            }

            case "add %r8, pc, %w (=%K)": {
                int value = operands.get(2).value;
                // The PC is rounded down to a multiple of 4 before the offset is added, so
                // 0x8000102 becomes 0x8000100.
                int result = add(regs.read(Register.PC) & ~3, value);
                regs.set(rd, result);
                break;
            }
            case "add sp, %s": {
                Operand op = operands.get(1);
                // The operand holds a magnitude and a sign flag: 8 with negative set moves sp down
                // by 8.
                int value = op.value * (op.negative ? -1 : 1);
                int result = add(regs.getSp(), value);
                regs.setSp(result);
                break;
            }
        }
    }

    /**
     * Only the three formats below are handled; any other sub format leaves registers and flags
     * unchanged.
     */
    public final void executeSub(Instruction ins) {
        List<Operand> operands = ins.getOperands();
        String mnemonic = ins.getFormat();
        int rd = operands.get(0).value;
        switch (mnemonic) {
            case "sub %r0, %r3, %i": {
                int rn = operands.get(1).value;
                int value = operands.get(2).value;
                int result = subtract(regs.get(rn), value);
                regs.set(rd, result);
                break;
            }
            case "sub %r0, %r3, %r6": {
                int rn = operands.get(1).value;
                int rm = operands.get(2).value;
                int result = subtract(regs.get(rn), regs.get(rm));
                regs.set(rd, result);
                break;
            }
            case "sub %r8, %O": {
                int value = operands.get(1).value;
                int result = subtract(regs.get(rd), value);
                regs.set(rd, result);
                break;
            }
        }
    }

    /**
     * The format text picks the addressing form and the mnemonic the width: strb writes one byte,
     * str a word, strh a halfword. Stores never touch the flags.
     */
    public final void executeStr(Instruction instruction) {
        List<Operand> operands = instruction.getOperands();
        String mnemonic = instruction.getFormat();
        String name = instruction.getMnemonic();
        switch (mnemonic) {
            case "str%B %r0, [%r3, %p]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int offset = operands.get(2).value;
                if (name.equals("strb")) {
                    memory.writeByte(regs.get(rBase) + offset, regs.get(rd));
                } else {
                    memory.writeWord(regs.get(rBase) + offset, regs.get(rd));
                }
                break;
            }
            case "str %r8, [sp, %w]": {
                int rd = operands.get(0).value;
                // The sp form also takes its base register index from operand 1.
                int rBase = operands.get(1).value;
                int offset = operands.get(2).value;
                memory.writeWord(regs.get(rBase) + offset, regs.get(rd));
                break;
            }
            case "str%b %r0, [%r3, %r6]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int rOffset = operands.get(2).value;
                if (name.equals("strb")) {
                    memory.writeByte(regs.get(rBase) + regs.get(rOffset), regs.get(rd));
                } else {
                    memory.writeWord(regs.get(rBase) + regs.get(rOffset), regs.get(rd));
                }
                break;
            }
            case "strh %r0, [%r3, %e]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int offset = operands.get(2).value;
                memory.writeHalf(regs.get(rBase) + offset, regs.get(rd));
                break;
            }
            case "strh %r0, [%r3, %r6]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int rOffset = operands.get(2).value;
                memory.writeHalf(regs.get(rBase) + regs.get(rOffset), regs.get(rd));
                break;
            }
        }
    }

    public final void executeAnd(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rm = operands.get(1).value;
        int result = bitAnd(regs.get(rd), regs.get(rm));
        regs.set(rd, result);
    }

    /**
     * Sets N and Z only; C and V keep their earlier values, as in bitXor and orLogic.
     */
    public final int bitAnd(int x, int y) {
        int result = x & y;
        flags.negative = isNegative(result);
        flags.zero = isZero(result);
        return result;
    }

    public final void executeEor(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rm = operands.get(1).value;
        int result = bitXor(regs.get(rd), regs.get(rm));
        regs.set(rd, result);
    }

    public final int bitXor(int x, int y) {
        int result = x ^ y;
        flags.negative = isNegative(result);
        flags.zero = isZero(result);
        return result;
    }

    /**
     * Sets N and Z from rn & rm without writing any register.
     */
    public final void executeTst(List<Operand> operands) {
        int rn = operands.get(0).value;
        int rm = operands.get(1).value;
        testBits(regs.get(rn), regs.get(rm));
    }

    /**
     * Only the low five bits of value count, so a rotation of 32 acts as 0 and keeps x with C from
     * bit 31. Otherwise C is the last bit rotated out: 0x00000001 rotated by 1 gives 0x80000000
     * with C set.
     */
    public final int rotateRight(int x, int value) {
        int bits = value & 0x1F;
        if (bits == 0) {
            flags.carry = isNegative(x);
        } else {
            flags.carry = ((1 << (bits - 1)) & (x)) != 0;
            x = ((x << (32 - bits)) | (x >>> bits));
        }
        flags.negative = isNegative(x);
        flags.zero = isZero(x);
        return x;
    }

    /**
     * rd = 0 - rm with N and Z set; C and V keep their earlier values.
     */
    public final void executeNeg(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rm = operands.get(1).value;
        regs.set(rd, -regs.get(rm));
        flags.negative = isNegative(regs.get(rd));
        flags.zero = isZero(regs.get(rd));
    }

    /**
     * Flags of rn + rm, with the sum itself dropped.
     */
    public final void executeCmn(List<Operand> operands) {
        int rn = operands.get(0).value;
        int rm = operands.get(1).value;
        compareNegative(regs.get(rn), regs.get(rm));
    }

    public final void executeOrr(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rm = operands.get(1).value;
        int result = orLogic(regs.get(rd), regs.get(rm));
        regs.set(rd, result);
    }

    public final int orLogic(int x, int y) {
        int result = x | y;
        flags.negative = isNegative(result);
        flags.zero = isZero(result);
        return result;
    }

    /**
     * Java int multiplication keeps the low 32 bits of the product; flags are not touched.
     */
    public final void executeMul(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rm = operands.get(1).value;
        regs.set(rd, regs.get(rd) * regs.get(rm));
    }

    /**
     * Clears in rd each bit that is set in rm; flags are not touched.
     */
    public final void executeBic(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rm = operands.get(1).value;
        regs.set(rd, regs.get(rd) & ~regs.get(rm));
    }

    /**
     * rd = bitwise NOT of rm, with N and Z set from the result.
     */
    public final void executeMvn(List<Operand> operands) {
        int rd = operands.get(0).value;
        int rm = operands.get(1).value;
        regs.set(rd, ~regs.get(rm));
        flags.negative = isNegative(regs.get(rd));
        flags.zero = isZero(regs.get(rd));

    }

    /**
     * Logical right shift with the amount cut to its low byte. Zero keeps value with C from bit
     * 31; 1 to 31 shift in zeros with C from the last bit out, so 0x80000001 by 1 gives 0x40000000
     * with C set; 32 or more give 0 with C clear. N is cleared in every case.
     */
    public final int shiftRight(int value, int amount) {
        amount &= 0xFF;
        if (amount == 0) {
            flags.carry = isNegative(value);
        } else if (amount < 32) {
            flags.carry = (value & (1 << (amount - 1))) != 0;
            value >>>= amount;
        } else {
            value = 0;
            flags.carry = false;
        }
        flags.negative = false;
        flags.zero = isZero(value);
        return value;
    }

    /**
     * Adds as unsigned 64-bit values so bit 32 of the sum is the carry: 0xFFFFFFFF + 1 + 0 gives
     * 0x100000000, setting C and Z and returning 0. V is set when both inputs share a sign the
     * result lacks; intValue keeps the low 32 bits.
     */
    public final int addWithCarry(int x, int y, int carryIn) {
        long result = (x & 0xFFFFFFFFL) + (y & 0xFFFFFFFFL) + carryIn;
        flags.negative = isNegative(result);
        flags.zero = isZero(result);
        flags.carry = (result > 0xFFFFFFFFL);
        flags.overflow = (isNegative(x) == isNegative(y)) && (isNegative(x) != isNegative(result));
        return BigInteger.valueOf(result).intValue();
    }

    /**
     * Also subtracts the borrow 1 - carryIn. C means no borrow, set when x is at least y plus that
     * borrow as unsigned values, so 5 - 5 with carryIn 0 gives 0xFFFFFFFF with C clear and N set.
     * V is set when the inputs differ in sign and the result's sign differs from x.
     */
    public final int subtractWithCarry(int x, int y, int carryIn) {
        long Fvalue = ((x & 0xFFFFFFFFL) - (y & 0xFFFFFFFFL) - (1 - carryIn));
        flags.negative = isNegative(Fvalue);
        flags.zero = isZero(Fvalue);
        flags.carry = ((x & 0xFFFFFFFFL) >= (y & 0xFFFFFFFFL) + (1 - carryIn));
        flags.overflow = (isNegative(x) != isNegative(y)) && (isNegative(x) != isNegative(Fvalue));
        return (int) Fvalue;
    }

    /**
     * Tests bit 31 only, so a long holding a 32-bit result, negative ones from a subtraction
     * included, is judged by its low word.
     */
    public static boolean isNegative(long value) {
        return (value & 0x80000000L) != 0L;
    }

    /**
     * Looks at the low 32 bits only, so a sum of 0x100000000 counts as zero.
     */
    public static boolean isZero(long value) {
        return (value & 0xFFFFFFFFL) == 0L;
    }

    /**
     * Decodes at the PC and records the next sequential address. A PC outside isExecutable's
     * ranges, or one the decoder returns null for, stops the run and yields a placeholder lsl that
     * step does not execute. A breakpoint hit swaps in bx lr, so the routine returns to its caller
     * instead.
     */
    public final Instruction fetchInstruction() {
        int PC = regs.getPc();
        Instruction ins = isExecutable(PC) ? ThumbDecoder.decodeInstruction(memory, PC) : null;
        if (null == ins) {
            regs.setNextPc(0);
            running.set(false);
            ins = Instruction.createLsl(PC);
        } else {
            // Matches either the PC itself or the address RomAccessor.clearFlag gives for it.
            if (!breakpoints.isEmpty()
                    && (breakpoints.contains(PC)
                    || breakpoints.contains(RomAccessor.clearFlag(PC)))) {
                ins = Instruction.createBxLr(PC);
            }
            // The decoded length decides the next address, which executeBl reads to build lr.
            regs.setNextPc(PC + ins.getByteLength());
        }

        return ins;
    }

    /**
     * Only the formats listed are handled; the literal form takes the value the decoder already
     * resolved through instruction.lastValue instead of reading memory here.
     */
    public final void executeLdr(Instruction instruction) {
        List<Operand> operands = instruction.getOperands();
        String mnemonic = instruction.getFormat();
        String name = instruction.getMnemonic();
        int value;
        int Fbase;
        switch (mnemonic) {
            case "ldr %r8, [%I] (=%J)": {
                int rd = operands.get(0).value;
                int addr = instruction.lastValue();
                regs.set(rd, addr);
                break;
            }
            case "ldr %r8, [sp, %w]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int offset = operands.get(2).value;
                value = memory.readInt(regs.get(rBase) + offset);
                regs.set(rd, value);
                break;
            }
            case "ldr%b %r0, [%r3, %r6]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int rOffset = operands.get(2).value;
                // ldrb zero-extends one byte; otherwise a whole word is read.
                if (name.equals("ldrb")) {
                    value = memory.readUnsignedByte(regs.get(rBase) + regs.get(rOffset));
                } else {
                    value = memory.readInt(regs.get(rBase) + regs.get(rOffset));
                }
                regs.set(rd, value);
                break;
            }
            case "ldr%B %r0, [%r3, %p]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int offset = operands.get(2).value;
                if (name.equals("ldrb")) {
                    value = memory.readUnsignedByte(regs.get(rBase) + offset);
                } else {
                    value = memory.readInt(regs.get(rBase) + offset);
                }
                regs.set(rd, value);
                break;
            }
            // Halfword loads go through readShortValue at base plus a register or an immediate
            // offset.
            case "ldrh %r0, [%r3, %r6]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int rOffset = operands.get(2).value;
                Fbase = regs.get(rBase) + regs.get(rOffset);
                regs.set(rd, memory.readShortValue(Fbase));
                break;
            }
            case "ldrh %r0, [%r3, %e]": {
                int rd = operands.get(0).value;
                int rBase = operands.get(1).value;
                int offset = operands.get(2).value;
                Fbase = regs.get(rBase) + offset;
                regs.set(rd, memory.readShortValue(Fbase));
                break;
            }
        }
    }

    /**
     * The last operand is used directly as the target address.
     */
    public final void executeB(List<Operand> operands) {
        int target = operands.get(operands.size() - 1).value;
        regs.setPc(target);
    }

    /**
     * lr gets the following address with bit 0 set: for a 4-byte bl at 0x8000100, lr = 0x8000105,
     * and a later bx lr goes on at 0x8000104.
     */
    public final void executeBl(List<Operand> operands) {
        int target = operands.get(0).value;
        regs.setLr(regs.getNextPc() + 1);
        regs.setPc(target);
    }

    /**
     * A target of 1 or less, which includes every value with bit 31 set, ends the run, and so does
     * an even target; an odd target continues with bit 0 cleared.
     */
    public final void executeBx(List<Operand> operands) {
        int rm = operands.get(0).value;
        int target = regs.get(rm);
        if (target <= 1) {
            stop("程序终止");
            return;
        }
        if (target % 2 == 0) {
            stop("转ARM模式");
        } else {
            regs.setPc(target & ~1);
        }
    }

    /**
     * A false condition leaves the PC alone, so execution goes on with the next instruction.
     */
    public final void branchIf(List<Operand> operands, boolean cond) {
        if (!cond) {
            return;
        }
        executeB(operands);
    }

    /**
     * Sets running and the start time, then blocks in runLoop for the whole run.
     */
    public final void markStarted() {
        running.set(true);
        time = System.currentTimeMillis();
        runLoop();
    }

    /**
     * Each turn checks the limit, then the nop streak, then runs one step. With maxExecCount 500,
     * 500 steps run and the 501st turn stops. Leaving the PC range ends the loop without calling
     * stop, so running stays true and listeners and the counter stay as they are.
     */
    public final void runLoop() {
        while (isRunning() && isPcInRange()) {
            int count = nInstCount.get();
            int limit = maxExecCount;
            if (limit > 0 && count >= limit) {
                stop("运行指令行数已达到限制数量");
                break;
            }
            count++;
            nInstCount.set(count);
            // A streak of 17 nops ends the run before an 18th is tried.
            if (nopCount > 16) {
                stop("无效代码执行次数过多，停止执行");
                break;
            }
            step();
        }
    }

    public final boolean isRunning() {
        return running.get();
    }

    /**
     * deep above zero turns on trace and the debug text in stop, executePop and executePush.
     */
    public boolean isDebug() {
        return deep > 0;
    }


    private static final String INS_BL = "bl";

    /**
     * Builds debug text for ins: for bl it appends r0 to r3, for other mnemonics starting with b a
     * symbol from SymbolResolver, and otherwise each register name in the text gets its current
     * value.
     */
    public final void trace(Instruction ins) {
        if (!isDebug()) {
            return;
        }
        String format = ins.toString();
        String info = "";
        if (INS_BL.equals(ins.getMnemonic())) {
            StringBuilder buf = new StringBuilder();
            String name;
            for (int i = 0; i <= 3; i++) {
                name = ThumbOpcodeTable.REGISTER_NAMES[i];
                buf.append(", ")
                        .append(name)
                        .append("(0x")
                        .append(HexFormat.toHexString(regs.peek(i)))
                        .append(")");
            }
            info = buf.toString();
        } else if (ins.getMnemonic().startsWith("b")) {
            String target = SymbolResolver.lookup(ins.getMnemonic());
            if (!target.isEmpty()) {
                format += " ; " + target;
            }
        } else {
            List<Operand> operands = ins.getOperands();
            Set<Integer> traced = new HashSet<>();
            for (Operand opr : operands) {
                if (opr.isRegisterOperand()) {
                    int r = opr.value;
                    // The set makes each register annotated once, and replace then rewrites every
                    // occurrence of its name.
                    if (traced.add(r)) {
                        String name = ThumbOpcodeTable.REGISTER_NAMES[r];
                        format = format.replace(name, name + "(" + HexFormat.toHex(regs.peek(r)) + ")");
                    }
                }
            }
        }
        String msg = "执行指令："
                + HexFormat.toHex(ins.getOpcode())
                + " | " + format + info;
    }

    /**
     * Takes effect in fetchInstruction; reset and a forced start clear the set.
     */
    public void addBreakpoint(int addr) {
        breakpoints.add(addr);
    }

    /**
     * Accepts 1 to 0x3FFF, 0x2000000 to 0x203FFFF, 0x3000000 to 0x3007FFF, and addresses from
     * 0x8000000 up to the ROM's size past it; zero and negative addresses are never executable.
     */
    public final boolean isExecutable(int addr) {
        if (addr <= 0) {
            return false;
        }
        // fixed memory ranges that may hold code, then the loaded ROM
        if (addr <= 16383) {
            return true;
        }
        if (addr >= 33554432 && addr <= 33816575) {
            return true;
        }
        if (addr >= 50331648 && addr <= 50364415) {
            return true;
        }
        return addr >= 134217728 && addr < (0x8000000 | rom.size());
    }

    /**
     * Lets the loop continue from address 4 up to the end of the ROM region, so addresses below
     * 0x8000000 pass as well.
     */
    public final boolean isPcInRange() {
        int pc = regs.getPc();
        return pc >= 4 && pc < (rom.size() | 0x8000000);
    }

    /**
     * Flags of x - y as cmp sets them, with nothing stored; C means x >= y unsigned. Comparing 3
     * with 5 gives N set and Z, C and V clear.
     */
    public final void compare(int x, int y) {
        long result = (x & 0xFFFFFFFFL) - (y & 0xFFFFFFFFL);
        flags.negative = isNegative(result);
        flags.zero = isZero(result);
        flags.carry = ((x & 0xFFFFFFFFL) >= (y & 0xFFFFFFFFL));
        flags.overflow = (isNegative(x) != isNegative(y)) && (isNegative(x) != isNegative(result));
    }

    /**
     * Flags of x + y as cmn sets them; the 64-bit sum exposes the carry, so 0xFFFFFFFF plus 1 sets
     * C and Z.
     */
    public final void compareNegative(int x, int y) {
        long ux = x & 0xFFFFFFFFL;
        long uy = y & 0xFFFFFFFFL;
        long result = ux + uy;
        boolean negative = isNegative(result);
        flags.negative = negative;
        flags.zero = isZero(result);
        flags.carry = (result > 0xFFFFFFFFL);
        flags.overflow = (isNegative(ux) == isNegative(uy)) && (isNegative(ux) != negative);
    }

    public final void testBits(int x, int y) {
        int result = x & y;
        flags.negative = isNegative(result);
        flags.zero = isZero(result);
    }

    /**
     * Same flags as addWithCarry with no carry in; every add form in executeAdd comes through
     * here.
     */
    public final int add(int x, int y) {
        long result = (x & 0xFFFFFFFFL) + (y & 0xFFFFFFFFL);
        flags.negative = isNegative(result);
        flags.zero = isZero(result);
        flags.carry = (result > 0xFFFFFFFFL);
        flags.overflow = (isNegative(x) == isNegative(y)) && (isNegative(x) != isNegative(result));
        return (int) result;
    }

    /**
     * Same flags as compare, and the low 32 bits of the difference are returned.
     */
    public final int subtract(int x, int y) {
        long result = ((x & 0xFFFFFFFFL) - (y & 0xFFFFFFFFL));
        flags.negative = isNegative(result);
        flags.zero = isZero(result);
        flags.carry = ((x & 0xFFFFFFFFL) >= (y & 0xFFFFFFFFL));
        flags.overflow = (isNegative(x) != isNegative(y)) && (isNegative(x) != isNegative(result));
        return (int) result;
    }

    /**
     * The 8-bit immediate a stubbed routine returns (see setFlag): value cut to its low byte.
     */
    public static int mask(int value) {
        return value & 0xFF;
    }

    /**
     * Stubs the routine at address so that a call to it returns value in r0 at once: its first two
     * instructions become "mov r0, #value" and "bx lr" in the overlay (the ROM is not changed).
     */
    public void setFlag(int address, int value) {
        // Clears bit 0 so an odd routine address such as 0x8001235 stubs the code at 0x8001234 and
        // 0x8001236.
        int at = address & ~1;
        memory.writeHalf(at, 0x2000 | (value & 0xFF));
        memory.writeHalf(at + 2, 0x4770);
    }

    /** allocate under the name the world map editor uses. */
    public int alloc(int size) {
        return allocate(size);
    }

    /**
     * Called by step for each fetched instruction before it executes; calling stop from here ends
     * the run at that instruction.
     */
    public interface ParamBundle {
        void onInstruction(ThumbCpu cpu, Instruction instruction);
    }
}
