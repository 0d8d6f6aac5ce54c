/*
 * Models an 8-byte ROM record made of a group byte, an activity byte and two shorts held in the
 * inherited low and high fields. It can be read from ROM or built from values, and write stores it
 * back in the same layout. Instances compare by those four fields, and withX and withY return
 * changed copies rather than mutating the original. setNamedValue offers keyed edits, with
 * activity exposed under the key map.
 */
package app.cache.entries.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.UUID;

import app.gba.editor.core.rom.RomAccessor;
import lombok.Getter;

public class TileFormat extends EmptyStub{
    //(8 bytes/entry)

    @Getter
    public int group;
    @Getter
    public int activity;


    public TileFormat(final RomAccessor GameSession, int offset) {
        super(GameSession, offset);
            group =       GameSession.readByte(offset); offset++;
            activity =       GameSession.readByte(offset); offset++;


            low =       GameSession.readShort(offset); offset+=2;
            // The two bytes after high are not read; write fills them with zero.
            high =       GameSession.readShort(offset);


    }
    public static TileFormat  withX(TileFormat  format, int x) {
        // The copy goes through the value constructor and so gets a fresh random seed; equals and
        // hashCode ignore the seed, so copies with the same four fields compare equal.
        return new TileFormat(format.getGroup(),format.getActivity(),x,format.high);
    }
    public static TileFormat  withY(TileFormat  format, int y) {
        return new TileFormat(format.getGroup(),format.getActivity(),format.low,y);
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if  (o !=null) {
            final Class<?> cls = o.getClass();
            // This is an exact class match, so a subclass instance never equals a TileFormat, even
            // with identical fields.
            if (TileFormat.class == cls) {
                final TileFormat other  =  (TileFormat) o ;
                if (this.group  == other.group   && this.activity   ==  other.activity && this.low ==other.low  && this.high  == other.high ) {
                    result =true ;
                }

            }
        }
        return result;
    }
    @Override
    public int hashCode() {
        return Objects.hash(group,activity,low, high) ;
    }
    public TileFormat(int group,int activity, int x, int y) {
        super(null, UUID.randomUUID().hashCode());
        this.group = group;
        this.activity = activity;
        this.low = x;
        this.high = y;
    }

    public void write(RomAccessor GameSession, int offset) {
        GameSession.writeByte(offset+ 0, group);
        GameSession.writeByte(offset+ 1, activity );
        GameSession.writeShortAt(offset+ 2, low);
        GameSession.writeShortAt(offset+ 4, high);
        // Zero padding at +6 completes the 8 bytes reported by getSize.
        GameSession.writeShortAt(offset+ 6, 0);
    }
    @Override
    @Nullable
    public Integer setNamedValue(@NonNull String key, @Nullable Integer value) {
        if(value ==null) {
            return null;
        }
        Integer oldValue =null;
        switch (key) {
            case "group": {
                oldValue = group;
                group = value;
                break;
            }
            case "map": {
                oldValue = activity;
                activity = value;
                break;
            }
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

        }
        // The old value is returned only on change; the result is null for an unchanged value, a
        // null input or an unknown key.
        return  !value.equals(oldValue) ? oldValue: null;
    }

    public int getSize() {
        return 8 ;
    }

    public int getGroup() {
        return group;
    }

    public int getActivity() {
        return activity;
    }

    /**
     * The map number (activity, key "map"): getActivity.
     */
    public int getMap() {
        return getActivity();
    }
}
