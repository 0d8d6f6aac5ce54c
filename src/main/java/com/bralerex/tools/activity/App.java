package com.bralerex.tools.activity;

import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;
import app.settings.Constants;
import com.bralerex.tools.utils.rom.RomMapping;

/**
 * Look-ups on the ROM that is open in the app, for code that holds no reader of its own.
 * Every reader made by RomAccessor.create() sees the same loaded bytes.
 */
public final class App {

    private App() {
    }

    /** A reader on the open ROM. */
    public static RomAccessor getRom() {
        return RomAccessor.create();
    }

    /** Version data of the open ROM (getMapping gives its table sizes). */
    public static ActionListAdapter getSession() {
        return getRom().getActionList();
    }

    /** The open ROM, for its tile layout (getTileConfig). */
    public static App getCurrentRom() {
        return new App();
    }

    public RomMapping getTileConfig() {
        return getSession().getMapping();
    }

    /** The game the open ROM is. */
    public static Constants getRomInfo() {
        return getRom().getGameVersion();
    }

    public static Constants getProjectInfo() {
        return getRomInfo();
    }

    /** The 4-byte little-endian value at addr. */
    public static int readWord(int addr) {
        return getRom().readInt(addr);
    }

    /** The unsigned 2-byte little-endian value at addr. */
    public static int readNumeric(int addr) {
        return getRom().readShortValue(addr);
    }
}
