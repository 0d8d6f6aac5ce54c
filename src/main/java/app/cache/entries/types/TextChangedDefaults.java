/*
 * Holds one 16-byte ROM record read in order by the ROM constructor: two shorts stored in the
 * inherited low and high fields, two unsigned bytes, three shorts and a trailing pointer. The
 * seeded constructor builds a blank record with no accessor, and setNamedValue edits fields by
 * key.
 */
package app.cache.entries.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import app.gba.editor.core.rom.RomAccessor;
import lombok.Getter;

public class TextChangedDefaults extends EmptyStub {
    //(16 bytes/entry)
    @Getter
    public  int elevation;
    @Getter
    public  int activity;
    @Getter
    public int trigger;
    @Getter
    public  int index;
    @Getter
    public int flags;
    @Getter
    public int scriptOffset;



    public TextChangedDefaults(final RomAccessor GameSession, int offset) {
        super(GameSession, offset);
        // Field offsets are 0, 2, 4, 5, 6, 8 and 10, which leaves the pointer at 12, so the record
        // ends at 16 and matches getSize.
        low =       GameSession.readShort(offset);  offset += 0x02;
        high =       GameSession.readShort(offset); offset += 0x02;
        elevation=       GameSession.readUnsignedByte(offset); offset += 0x01;
        activity = GameSession.readUnsignedByte(offset); offset += 0x01;
        trigger =   GameSession.readShort(offset); offset += 0x02;
        index =   GameSession.readShort(offset); offset += 0x02;
        flags=   GameSession.readShort(offset); offset += 0x02;
        scriptOffset = GameSession.readIntPointer(offset);
    }

    public TextChangedDefaults(int seed) {
        super(null,seed);

    }
    public static TextChangedDefaults createDefault() {
        // The random UUID hash is passed to the parent as the seed, and the fields declared here
        // stay at 0.
        return new TextChangedDefaults( UUID.randomUUID().hashCode());
    }

    public int getSize() {
        return 16;
    }
    @Override
    @Nullable
    public Integer setNamedValue(@NonNull String key, @Nullable Integer value) {
        if(value ==null) {
            return null;
        }
        Integer oldValue =null;
        // Only x, y, elevation, trigger, index and scriptOffset can be set; activity and flags
        // have no key, and an unknown key leaves oldValue null.
        switch (key) {
            case "x": {
                oldValue = low;
                low = value;
                break;
            }
            case "y": {
                oldValue = high;
                high = value;
                break;
            }
            case "elevation": {
                oldValue = elevation;
                elevation = value;
                break;
            }
            case "trigger": {
                oldValue = trigger;
                trigger = value;
                break;
            }
            case "index": {
                oldValue = index;
                index = value;
                break;
            }
            case "scriptOffset": {
                oldValue = scriptOffset;
                scriptOffset = value;
                break;
            }
        }
        // Returns the previous value only when it differs: with low 5, setting x to 7 returns 5,
        // while setting x to 5 returns null, as does an unknown key.
        return  !value.equals(oldValue) ? oldValue: null;
    }



}
