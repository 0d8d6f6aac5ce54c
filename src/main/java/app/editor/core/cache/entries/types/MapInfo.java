/*
 * Decodes a map object record from the ROM through the accessor into public int fields, exposes
 * them through getters, and lets an editor change them by property name through setNamedValue,
 * which returns the old value so the caller can tell whether anything changed. Static helpers copy
 * the nested NameLists tables into new lists of labels for movement types and trainer types, with
 * the action list cut short for Ruby projects. getMovementCategory sorts movement types into three
 * groups from a fixed table. Instances built without an accessor start zeroed and are filled only
 * through setNamedValue or the public fields.
 */
package app.editor.core.cache.entries.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.settings.Constants;
import app.cache.entries.types.EmptyStub;
import app.gba.editor.core.rom.RomAccessor;

/**
 * One 24-byte map object record read from the ROM. Edits live only in these fields, and
 * setNamedValue reports each change.
 */
public class MapInfo extends EmptyStub {
    public int localId;
    public int graphicsId;
    public int kind;
    public int mapGroup;
    public int elevation;
    public int movementType;
    public int movementRangeX;
    public int movementRangeY;
    public int trainerType;
    public int trainerRange;
    public int scriptOffset;
    public int flagId;

    /**
     * Reads the fields in record order. Bytes 0 to 3 give local id, graphics id, kind and map
     * group. Shorts at 4 and 6 give x and y in the inherited low and high. Then come elevation at
     * 8, movement type at 9, the packed ranges at 10, trainer type at 12, trainer range at 14, the
     * script offset at 16 and the flag id at 20.
     */
    public MapInfo(RomAccessor accessor, int pointer) {
        super(accessor, pointer);

        localId = accessor.readByte(pointer);
        graphicsId = accessor.readByte(pointer + 1);
        kind = accessor.readByte(pointer + 2);
        mapGroup = accessor.readByte(pointer + 3);
        low = accessor.readShort(pointer + 4);
        high = accessor.readShort(pointer + 6);
        elevation = accessor.readByte(pointer + 8);
        movementType = accessor.readByte(pointer + 9);
        // Both movement ranges share this one byte: the low nibble is the X range and the high
        // nibble the Y range, so 0x31 gives X 1 and Y 3. The 0xF mask after the shift keeps each
        // range within 0 to 15, whatever bits lie above it.
        int range = accessor.readUnsignedByte(pointer + 10);
        movementRangeX = range & 0xF;
        movementRangeY = (range >> 4) & 0xF;
        trainerType = accessor.readUnsignedByte(pointer + 12);
        trainerRange = accessor.readUnsignedByte(pointer + 14);
        // The script offset is stored exactly as the accessor returns it, with no adjustment.
        scriptOffset = accessor.readInt(pointer + 16);
        flagId = accessor.readUnsignedByte(pointer + 20);
    }

    /**
     * Create info with a random pointer and no reader
     * for the given local id, GFX not set
     */
    public static MapInfo withLocalId(int localId) {
        // The pointer is only a random hash and can be negative. No accessor is given, so every
        // field except localId keeps its Java default of 0. x and y (low, high) are inherited.
        MapInfo result = new MapInfo(UUID.randomUUID().hashCode());
        result.localId = localId;
        return result;
    }

    /**
     * Create info at the given pointer with no reader
     */
    public MapInfo(int pointer) {
        // Reads nothing from the ROM; withLocalId builds its instances through this constructor.
        super(null, pointer);
    }

    /**
     * Record length in bytes; the highest offset the accessor constructor reads, 20, lies inside
     * it.
     */
    public int getSize() {
        return 24;
    }

    public int getGraphicsId() {
        return graphicsId;
    }

    public int getMovementType() {
        return movementType;
    }

    public int getLocalId() {
        return localId;
    }

    /**
     * Groups the movement type into category 1, 2 or 3; 0 for all other types.
     */
    public int getMovementCategory() {
        switch (movementType) {
            case 0x03:
            case 0x07:
            case 0x0F:
            case 0x10:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x19:
            case 0x1D:
            case 0x21:
            case 0x26:
            case 0x2A:
            case 0x2D:
            case 0x31:
            case 0x41:
            case 0x45:
            case 0x49:
            case 0x4E:
                return 1;
            case 0x05:
            case 0x09:
            case 0x0E:
            case 0x1B:
            case 0x20:
            case 0x22:
            case 0x25:
            case 0x2B:
            case 0x2F:
            case 0x33:
            case 0x42:
            case 0x46:
            case 0x4A:
            case 0x4F:
                return 2;
            case 0x06:
            case 0x0A:
            case 0x1C:
            case 0x1E:
            case 0x24:
            case 0x27:
            case 0x29:
            case 0x30:
            case 0x34:
            case 0x43:
            case 0x47:
            case 0x4B:
            case 0x50:
                return 3;
        }
        return 0;
    }

    /**
     * Returns a new list, so the caller can change it without touching the shared ACTIONS list.
     * For a Ruby project only the first 77 labels, [00] through [4C], are kept; otherwise all 81
     * labels, [00] through [50], are kept.
     */
    public static List<String> actionNames(Constants version) {
        List<String> acts = new ArrayList<>();
        if (version.isRubyProject()) {
            // subList is a view of ACTIONS, so addAll copies its 77 labels into acts and leaves
            // out the entries at 0x4D through 0x50.
            acts.addAll(NameLists.getActions().subList(0, 77));
        } else {
            acts.addAll(NameLists.getActions());
        }
        return acts;
    }

    /**
     * Copies the four trainer type labels, so the shared TRAINER_TYPES list is never handed to the
     * caller.
     */
    public static List<String> trainerTypeNames() {
        return new ArrayList<>(NameLists.getTrainerTypes());
    }

    public int getTrainerType() {
        return trainerType;
    }

    public int getScriptOffset() {
        return scriptOffset;
    }

    public int getMapGroup() {
        return mapGroup;
    }

    public int getKind() {
        return kind;
    }

    public int getMovementRangeX() {
        return movementRangeX;
    }

    public int getMovementRangeY() {
        return movementRangeY;
    }

    public int getFlagId() {
        return flagId;
    }

    public int getElevation() {
        return elevation;
    }

    public int getTrainerRange() {
        return trainerRange;
    }

    /**
     * Values are stored as given, with no range check, so movementRangeX can hold 20 even though
     * the constructor decodes at most 15. For example, movementRangeX at 2 set to 5 returns 2, and
     * set to 5 again returns null. A name not in the switch leaves every field as it is and
     * returns null.
     */
    @Override
    public @Nullable Integer setNamedValue(@NonNull String property, @Nullable Integer value) {
        // Returning before the switch means a null never clears a field and is never reported as a
        // change.
        if (value == null) return null;
        Integer lastValue = null;
        switch (property) {
            case "localId":
                lastValue = localId;
                localId = value;
                break;
            case "trainerType":
                lastValue = trainerType;
                trainerType = value;
                break;
            case "movementType":
                lastValue = movementType;
                movementType = value;
                break;
            case "movementRangeX":
                lastValue = movementRangeX;
                movementRangeX = value;
                break;
            case "movementRangeY":
                lastValue = movementRangeY;
                movementRangeY = value;
                break;
            case "flagId":
                lastValue = flagId;
                flagId = value;
                break;
            case "graphicsId":
                lastValue = graphicsId;
                graphicsId = value;
                break;
            case "x":
                lastValue = low;
                low = value;
                break;
            case "y":
                lastValue = high;
                high = value;
                break;
            case "trainerRange":
                lastValue = trainerRange;
                trainerRange = value;
                break;
            case "elevation":
                lastValue = elevation;
                elevation = value;
                break;
            case "scriptOffset":
                lastValue = scriptOffset;
                scriptOffset = value;
                break;
            case "kind":
                lastValue = kind;
                kind = value;
                break;
        }
        // This comparison covers both cases where null comes back. An unchanged value makes equals
        // true. An unknown name leaves lastValue null, so equals is false and the null lastValue
        // is returned.
        if (value.equals(lastValue)) {
            return null;
        }
        return lastValue;
    }

    /**
     * Holds the label tables as static lists shared by every caller. The getters below return
     * these same instances, unlike actionNames and trainerTypeNames, which copy them.
     */
    public static final class NameLists {

        /**
         * Return the npc actions names list.
         */
        public static List getActions() {
            return ACTIONS;
        }

        /**
         * Built once by an instance initializer on an anonymous ArrayList subclass. Each label
         * starts with its own position in hex brackets, so the entry at position 0x1D begins with
         * [1D]. Inserting or removing an entry would shift every later label away from its prefix
         * and change which labels the 77-entry cut in actionNames keeps.
         */
        public static final List<String> ACTIONS = new ArrayList<String>() {
            {
                add("[00]\u65E0\u52A8\u4F5C");
                add("[01]\u5411\u56DB\u5468\u770B");
                add("[02]\u56DB\u5468\u8D70\u52A8");
                add("[03]\u4E0A\u4E0B\u8D70\u52A8-\u5148\u5411\u4E0A");
                add("[04]\u4E0A\u4E0B\u8D70\u52A8-\u5148\u5411\u4E0B");
                add("[05]\u5DE6\u53F3\u8D70\u52A8-\u5148\u5411\u5DE6");
                add("[06]\u5DE6\u53F3\u8D70\u52A8-\u5148\u5411\u53F3");
                add("[07]\u5411\u4E0A\u770B");
                add("[08]\u5411\u4E0B\u770B");
                add("[09]\u5411\u5DE6\u770B");
                add("[0A]\u5411\u53F3\u770B");
                add("[0B]\u73A9\u5BB6");
                add("[0C]\u6811\u679C");
                add("[0D]\u5411\u4E0A\u3001\u4E0B\u770B");
                add("[0E]\u5411\u5DE6\u3001\u53F3\u770B");
                add("[0F]\u5411\u4E0A\u3001\u5DE6\u770B");
                add("[10]\u5411\u4E0A\u3001\u53F3\u770B");
                add("[11]\u5411\u4E0B\u3001\u5DE6\u770B");
                add("[12]\u5411\u4E0B\u3001\u53F3\u770B");
                add("[13]\u5411\u4E0A\u3001\u4E0B\u3001\u5DE6\u770B");
                add("[14]\u5411\u4E0A\u3001\u4E0B\u3001\u53F3\u770B");
                add("[15]\u5411\u4E0A\u3001\u5DE6\u3001\u53F3\u770B");
                add("[16]\u5411\u4E0B\u3001\u5DE6\u3001\u53F3\u770B");
                add("[17]\u9006\u65F6\u9488\u5411\u56DB\u5468\u770B");
                add("[18]\u987A\u65F6\u9488\u5411\u56DB\u5468\u770B");
                add("[19]\u4E0A\u4E0B\u8DD1\u52A8-\u5148\u5411\u4E0A");
                add("[1A]\u4E0A\u4E0B\u8DD1\u52A8-\u5148\u5411\u4E0B");
                add("[1B]\u5DE6\u53F3\u8DD1\u52A8-\u5148\u5411\u5DE6");
                add("[1C]\u5DE6\u53F3\u8DD1\u52A8-\u5148\u5411\u53F3");
                add("[1D]\u6309\u4E0A\u3001\u53F3\u3001\u5DE6\u3001\u4E0B\u987A\u5E8F\u8DD1\u52A8");
                add("[1E]\u6309\u53F3\u3001\u5DE6\u3001\u4E0B\u3001\u4E0A\u987A\u5E8F\u8DD1\u52A8");
                add("[1F]\u6309\u4E0B\u3001\u4E0A\u3001\u53F3\u3001\u5DE6\u987A\u5E8F\u8DD1\u52A8");
                add("[20]\u6309\u5DE6\u3001\u4E0B\u3001\u4E0A\u3001\u53F3\u987A\u5E8F\u8DD1\u52A8");
                add("[21]\u6309\u4E0A\u3001\u5DE6\u3001\u53F3\u3001\u4E0B\u987A\u5E8F\u8DD1\u52A8");
                add("[22]\u6309\u5DE6\u3001\u53F3\u3001\u4E0B\u3001\u4E0A\u987A\u5E8F\u8DD1\u52A8");
                add("[23]\u6309\u4E0B\u3001\u4E0A\u3001\u5DE6\u3001\u53F3\u987A\u5E8F\u8DD1\u52A8");
                add("[24]\u6309\u53F3\u3001\u4E0B\u3001\u4E0A\u3001\u5DE6\u987A\u5E8F\u8DD1\u52A8");
                add("[25]\u6309\u5DE6\u3001\u4E0A\u3001\u4E0B\u3001\u53F3\u987A\u5E8F\u8DD1\u52A8");
                add("[26]\u6309\u4E0A\u3001\u4E0B\u3001\u53F3\u3001\u5DE6\u987A\u5E8F\u8DD1\u52A8");
                add("[27]\u6309\u53F3\u3001\u5DE6\u3001\u4E0A\u3001\u4E0B\u987A\u5E8F\u8DD1\u52A8");
                add("[28]\u6309\u4E0B\u3001\u53F3\u3001\u5DE6\u3001\u4E0A\u987A\u5E8F\u8DD1\u52A8");
                add("[29]\u6309\u53F3\u3001\u4E0A\u3001\u4E0B\u3001\u5DE6\u987A\u5E8F\u8DD1\u52A8");
                add("[2A]\u6309\u4E0A\u3001\u4E0B\u3001\u5DE6\u3001\u53F3\u987A\u5E8F\u8DD1\u52A8");
                add("[2B]\u6309\u5DE6\u3001\u53F3\u3001\u4E0A\u3001\u4E0B\u987A\u5E8F\u8DD1\u52A8");
                add("[2C]\u6309\u4E0B\u3001\u5DE6\u3001\u53F3\u3001\u4E0A\u987A\u5E8F\u8DD1\u52A8");
                add("[2D]\u9006\u65F6\u9488\u8DD1\u52A8-\u5148\u5411\u4E0A");
                add("[2E]\u9006\u65F6\u9488\u8DD1\u52A8-\u5148\u5411\u4E0B");
                add("[2F]\u9006\u65F6\u9488\u8DD1\u52A8-\u5148\u5411\u5DE6");
                add("[30]\u9006\u65F6\u9488\u8DD1\u52A8-\u5148\u5411\u53F3");
                add("[31]\u987A\u65F6\u9488\u8DD1\u52A8-\u5148\u5411\u4E0A");
                add("[32]\u987A\u65F6\u9488\u8DD1\u52A8-\u5148\u5411\u4E0B");
                add("[33]\u987A\u65F6\u9488\u8DD1\u52A8-\u5148\u5411\u5DE6");
                add("[34]\u987A\u65F6\u9488\u8DD1\u52A8-\u5148\u5411\u53F3");
                add("[35]\u4E0E\u73A9\u5BB6\u52A8\u4F5C\u76F8\u53CD");
                add("[36]\u4E0E\u73A9\u5BB6\u52A8\u4F5C\u76F8\u540C");
                add("[37]\u9006\u65F6\u9488\u6A21\u4EFF\u73A9\u5BB6\u52A8\u4F5C");
                add("[38]\u987A\u65F6\u9488\u6A21\u4EFF\u73A9\u5BB6\u52A8\u4F5C");
                add("[39]\u4F2A\u88C5\u6210\u6811");
                add("[3A]\u4F2A\u88C5\u6210\u5C71\u77F3");
                add("[3B]\u539F\u5730\u4E0E\u73A9\u5BB6\u52A8\u4F5C\u76F8\u53CD");
                add("[3C]\u539F\u5730\u4E0E\u73A9\u5BB6\u52A8\u4F5C\u76F8\u540C");
                add("[3D]\u539F\u5730\u9006\u65F6\u9488\u6A21\u4EFF\u73A9\u5BB6\u52A8\u4F5C");
                add("[3E]\u539F\u5730\u987A\u65F6\u9488\u6A21\u4EFF\u73A9\u5BB6\u52A8\u4F5C");
                add("[3F]\u85CF\u8FDB\u571F\u5806");
                add("[40]\u539F\u5730\u8E0F\u6B65-\u9762\u5411\u4E0B");
                add("[41]\u539F\u5730\u8E0F\u6B65-\u9762\u5411\u4E0A");
                add("[42]\u539F\u5730\u8E0F\u6B65-\u9762\u5411\u5DE6");
                add("[43]\u539F\u5730\u8E0F\u6B65-\u9762\u5411\u53F3");
                add("[44]\u539F\u5730\u6162\u8DD1-\u9762\u5411\u4E0B");
                add("[45]\u539F\u5730\u6162\u8DD1-\u9762\u5411\u4E0A");
                add("[46]\u539F\u5730\u6162\u8DD1-\u9762\u5411\u5DE6");
                add("[47]\u539F\u5730\u6162\u8DD1-\u9762\u5411\u53F3");
                add("[48]\u539F\u5730\u8DD1\u6B65-\u9762\u5411\u4E0B");
                add("[49]\u539F\u5730\u8DD1\u6B65-\u9762\u5411\u4E0A");
                add("[4A]\u539F\u5730\u8DD1\u6B65-\u9762\u5411\u5DE6");
                add("[4B]\u539F\u5730\u8DD1\u6B65-\u9762\u5411\u53F3");
                add("[4C]\u4E0D\u53EF\u89C1");
                add("[4D]\u539F\u5730\u8E0F\u6B65-\u5411\u4E0B");
                add("[4E]\u539F\u5730\u8E0F\u6B65-\u5411\u4E0A");
                add("[4F]\u539F\u5730\u8E0F\u6B65-\u5411\u5DE6");
                add("[50]\u539F\u5730\u8E0F\u6B65-\u5411\u53F3");
            }
        };

        /**
         * Return the npc trainer types list.
         */
        public static List getTrainerTypes() {
            // Returns the shared TRAINER_TYPES list itself, not a copy, in the same way as
            // getActions.
            return TRAINER_TYPES;
        }

        /**
         * Four labels, [0] to [3], kept in index order like ACTIONS, so each label's position
         * equals its bracketed number.
         */
        public static final List<String> TRAINER_TYPES = new ArrayList<String>() {
            {
                add("[0]\u65E0");
                add("[1]\u666E\u901A");
                add("[2]\u56DB\u5468\u67E5\u770B");
                add("[3]\u85CF\u8FDB\u571F\u5806");
            }
        };
    }
}
