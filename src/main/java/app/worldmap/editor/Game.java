package app.worldmap.editor;

import app.disasm.thumb.ThumbCpu;
import app.gba.editor.core.rom.RomAccessor;

import com.bralerex.tools.utils.rom.RomMapping;

/**
 * The game in the open ROM, for code that runs the game's own routines: its address table
 * (getRomMapping) and a fresh Thumb CPU on the ROM (newScript).
 */
public class Game {
    public final RomAccessor rom;

    public Game(RomAccessor rom) {
        this.rom = rom;
    }

    /** The game of the ROM open now. */
    public static Game getInstance() {
        return new Game(RomAccessor.create());
    }

    public RomMapping getRomMapping() {
        return rom.getActionList().getMapping();
    }

    /** A CPU that runs the open ROM's code. */
    public static ThumbCpu newScript() {
        return new ThumbCpu(RomAccessor.create());
    }
}
