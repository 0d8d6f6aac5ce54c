package app.cache.codec.animscript.script;

import app.permission.script.LabeledIntArray;

/**
 * One battle-animation script command of the opcode table: its opcode, its name and the byte size
 * of each argument. The table builds its entries under this name; the script decoder reads them
 * as LabeledIntArray.
 */
public class TileFormat extends LabeledIntArray {

    public TileFormat(int code, String name) {
        super(code, name);
    }

    /**
     * Stands for an unknown opcode: no name and no arguments.
     */
    public static TileFormat getDefault() {
        return new TileFormat(-1, "");
    }

    /**
     * One value per argument, each the argument's size in bytes (1, 2 or 4).
     */
    public TileFormat setArgs(int... sizes) {
        setArgSizes(sizes);
        return this;
    }
}
