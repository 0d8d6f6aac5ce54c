package app.about.core.util.rom;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import app.cache.io.CoverSection;

/**
 * What the home page shows of the loaded ROM: its header texts and paths, and the sections this
 * ROM cannot support. A new instance is made for every load, so nothing carries over from the
 * previous ROM.
 */
public class StringUtils {
    // Game title from the header (0xA0, 12 bytes)
    public String hint = "";
    // Game code from the header (0xAC, 4 bytes)
    public String version = "";
    // Description of the detected game version
    public String desc = "";
    public String romName = "";
    public String path = "";
    public final Set<CoverSection> locked = new HashSet<>();

    /**
     * Locks the section for this ROM; locking it again changes nothing.
     */
    public void onChange(CoverSection section) {
        locked.add(section);
    }

    public boolean isLocked(CoverSection section) {
        return locked.contains(section);
    }

    /**
     * True once a ROM has been read into this state, which is when reloading it makes sense.
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(path) || !TextUtils.isEmpty(romName);
    }
}
