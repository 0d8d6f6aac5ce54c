/*
 * Holds one 8-byte record: the accessor constructor reads x and y as shorts into the inherited low
 * and high fields, then elevation, warp id, map number and map group as single bytes.
 * setNamedValue then changes these values in memory by property name.
 */
package app.editor.core.cache.entries.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import app.cache.entries.types.EmptyStub;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Entry with a position, elevation, warp id and target map group/number.
 */
public class BaseListAdapter extends EmptyStub {
    public int mapNum;
    public int mapGroup;
    public int warpId;
    public int elevation;

    /**
     * Offsets 0 and 2 hold x and y, and offsets 4 through 7 hold one byte field each, which fills
     * the 8 bytes reported by getSize.
     */
    public BaseListAdapter(RomAccessor accessor, int pointer) {
        super(accessor, pointer);
        low = accessor.readShort(pointer);
        high = accessor.readShort(pointer + 2);
        elevation = accessor.readByte(pointer + 4);
        warpId = accessor.readByte(pointer + 5);
        mapNum = accessor.readByte(pointer + 6);
        mapGroup = accessor.readByte(pointer + 7);
    }

    /**
     * Reads nothing, so every field declared here stays 0.
     */
    public BaseListAdapter(int pointer) {
        super(null, pointer);
    }

    /**
     * Get a new info with random offset and no reader
     */
    public static BaseListAdapter createRandom() {
        // The pointer is a random hash that can be negative, and no bytes are read.
        return new BaseListAdapter(UUID.randomUUID().hashCode());
    }

    public int getSize() {
        return 8;
    }

    public int getMapGroup() {
        return mapGroup;
    }

    public int getMapNum() {
        return mapNum;
    }

    public int getWarpId() {
        return warpId;
    }

    public int getElevation() {
        return elevation;
    }

    /**
     * A null value or an unknown name changes nothing and returns null. Otherwise the field is
     * assigned and the old value is returned, or null when it equals the new one: x at 5 set to 7
     * returns 5, and set to 7 again returns null.
     */
    @Override
    public @Nullable Integer setNamedValue(@NonNull String property, @Nullable Integer value) {
        if (value == null) return null;
        Integer lastValue = null;
        switch (property) {
            case "x":
                lastValue = low;
                low = value;
                break;
            case "y":
                lastValue = high;
                high = value;
                break;
            case "mapGroup":
                lastValue = mapGroup;
                mapGroup = value;
                break;
            case "mapNum":
                lastValue = mapNum;
                mapNum = value;
                break;
            case "warpId":
                lastValue = warpId;
                warpId = value;
                break;
            case "elevation":
                lastValue = elevation;
                elevation = value;
                break;
        }
        if (value.equals(lastValue)) {
            return null;
        }
        return lastValue;
    }
}
