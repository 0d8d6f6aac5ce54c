package app.cache.io;

import app.hex.editor.assets.source.ByteSource;

/**
 * Checks on byte sources.
 */
public final class FlagChecks {

    /**
     * GBA ROM data is seen on the bus from 0x8000000; a source whose length reaches past that
     * start (as a memory view over a ROM does) is read by bus address, not by file offset.
     */
    public static final int ROM_BASE = 0x8000000;

    public static boolean check(ByteSource source) {
        return source != null && source.length() > ROM_BASE;
    }
}
