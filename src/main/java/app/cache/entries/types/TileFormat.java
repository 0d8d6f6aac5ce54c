package app.cache.entries.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.UUID;

import app.cache.base.EmptyStub;
import app.cache.io.RomAccessor;
import lombok.Getter;

/**
 * Record of 8 bytes: group byte, activity byte, x and y shorts, then 2 bytes that write always
 * sets to zero.
 */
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


            x =       GameSession.readShort(offset); offset+=2;
            y =       GameSession.readShort(offset);


    }
    public static TileFormat  withX(TileFormat  format, int x) {
        return new TileFormat(format.getGroup(),format.getActivity(),x,format.y);
    }
    public static TileFormat  withY(TileFormat  format, int y) {
        return new TileFormat(format.getGroup(),format.getActivity(),format.x,y);
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if  (o !=null) {
            final Class<?> cls = o.getClass();
            // Exact class match means a subclass instance never equals a TileFormat. Only the four
            // fields are compared, matching hashCode.
            if (TileFormat.class == cls) {
                final TileFormat other  =  (TileFormat) o ;
                if (this.group  == other.group   && this.activity   ==  other.activity && this.x ==other.x  && this.y  == other.y ) {
                    result =true ;
                }

            }
        }
        return result;
    }
    @Override
    public int hashCode() {
        return Objects.hash(group,activity,x, y) ;
    }
    /**
     * Each copy gets a new random seed instead of an offset, so withX and withY never share
     * identity with the source.
     */
    public TileFormat(int group,int activity, int x, int y) {
        super(null, UUID.randomUUID().hashCode());
        this.group = group;
        this.activity = activity;
        this.x = x;
        this.y = y;
    }

    public void write(RomAccessor GameSession, int offset) {
        GameSession.writeByte(offset+ 0, group);
        GameSession.writeByte(offset+ 1, activity );
        GameSession.writeShort(offset+ 2, x);
        GameSession.writeShort(offset+ 4, y);
        // Pads the record to the 8 bytes getSize reports.
        GameSession.writeUnsignedShort(offset+ 6, 0);
    }
    @Override
    @Nullable
    public Integer putField(@NonNull String key, @Nullable Integer value) {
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
            // The key "map" sets activity.
            case "map": {
                oldValue = activity;
                activity = value;
                break;
            }
            case "x": {
                oldValue = x;
                x = value;
                break;
            }
            case "y": {
                oldValue = y;
                y = value;
                break;
            }

        }
        // Returns the previous value only when it changed. Null means no change, an unknown key,
        // or a null value.
        return  !value.equals(oldValue) ? oldValue: null;
    }

    public int getSize() {
        return 8 ;
    }
}
