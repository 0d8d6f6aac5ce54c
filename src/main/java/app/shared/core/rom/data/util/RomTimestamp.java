package app.shared.core.rom.data.util;

/**
 * A time in whole seconds since 1970, as a cache file's header keeps it.
 */
public final class RomTimestamp {

    public final int seconds;

    public RomTimestamp(int seconds) {
        this.seconds = seconds;
    }

    public static RomTimestamp of(int seconds) {
        return new RomTimestamp(seconds);
    }

    public int value() {
        return seconds;
    }
}
