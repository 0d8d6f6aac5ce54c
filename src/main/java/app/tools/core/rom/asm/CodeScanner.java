package app.tools.core.rom.asm;

import app.disasm.thumb.ThumbCpu;
import app.gba.editor.core.rom.BackgroundTask;

/**
 * The emulated CPU as a code search sees it at each instruction it reaches: the registers, the
 * memory (ROM with the run's writes over it) and a way to end the run.
 */
public class CodeScanner {
    public final ThumbCpu cpu;

    public CodeScanner(ThumbCpu cpu) {
        this.cpu = cpu;
    }

    /**
     * The value register r holds at this instruction, e.g. the argument r0 of a call or what a
     * literal load put in its register.
     */
    public int getLiteral(int register) {
        return cpu.readRegister(register);
    }

    /**
     * The word at the address (ROM pointer, RAM address or ROM offset).
     */
    public int readInt(int address) {
        return cpu.readWord(address);
    }

    /**
     * The memory the run sees, for reading glyphs and tiles out of it.
     */
    public BackgroundTask getData() {
        return cpu.getMemory();
    }

    /**
     * Ends the run after the current instruction's callbacks.
     */
    public void stop() {
        cpu.stop();
    }
}
