package app.shared.core.rom.data.util;

import java.text.SimpleDateFormat;
import java.util.Date;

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

    /**
     * The time as a list row shows it, in the device's zone, e.g. "2024-05-01 13:45:10".
     */
    public String getLabelText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }
}
