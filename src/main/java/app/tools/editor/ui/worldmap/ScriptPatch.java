package app.tools.editor.ui.worldmap;

import app.gba.editor.core.rom.RomAccessor;

/**
 * The heal-location ids a section's code loads as immediates ("mov rX, #id" in CB_ExitFlyMap):
 * the instructions' offsets and the id each loads (tokens). apply writes the ids back.
 */
public class ScriptPatch {
    public final int[] offsets;
    public final int[] tokens;

    /**
     * Reads the id of each instruction: a thumb "mov rX, #imm8" keeps it in its first byte.
     */
    public ScriptPatch(RomAccessor rom, int... offsets) {
        this.offsets = offsets;
        this.tokens = new int[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            tokens[i] = rom.readUnsignedByte(offsets[i]);
        }
    }

    public void apply(RomAccessor rom) {
        for (int i = 0; i < offsets.length; i++) {
            rom.writeByte(offsets[i], tokens[i]);
        }
    }
}
