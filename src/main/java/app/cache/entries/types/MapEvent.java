package app.cache.entries.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import app.gba.editor.core.rom.RomAccessor;

/**
 * Background event of a map (12 bytes/entry): x at 0, y at 2, elevation at 4, kind at 5, then at
 * 8 what the kind needs. Kinds 0 to 4 run the script at the pointer, 5 to 7 are hidden items and
 * 8 is a secret base.
 */
public class MapEvent extends EmptyStub {

    public int elevation;
    public int kind;
    public int scriptOffset;
    public int itemNum;
    public int hiddenItemId;
    /**
     * Only FireRed-type projects keep a quantity and the underfoot flag with the hidden item.
     */
    public int itemQuantity;
    public int itemIsUnderfoot;
    public int secretBaseId;

    public MapEvent(final RomAccessor GameSession, int offset) {
        super(GameSession, offset);
        low = GameSession.readShort(offset);
        high = GameSession.readShort(offset + 2);
        elevation = GameSession.readUnsignedByte(offset + 4);
        kind = GameSession.readUnsignedByte(offset + 5);
        if (kind <= 4) {
            scriptOffset = GameSession.readIntPointer(offset + 8);
        } else if (kind <= 7) {
            itemNum = GameSession.readShortValue(offset + 8);
            if (GameSession.getGameVersion().isFireRedProject()) {
                // One word: item in bits 0-15, flag id in 16-23, quantity in 24-30, underfoot in 31.
                hiddenItemId = GameSession.readUnsignedByte(offset + 10);
                int last = GameSession.readUnsignedByte(offset + 11);
                itemQuantity = last & 0x7F;
                itemIsUnderfoot = last >> 7;
            } else {
                hiddenItemId = GameSession.readShortValue(offset + 10);
            }
        } else {
            secretBaseId = GameSession.readInt(offset + 8);
        }
    }

    /**
     * Fields stay zero and the seed stands in for a file offset.
     */
    public MapEvent(int seed) {
        super(null, seed);
    }

    public static MapEvent createDefault() {
        return new MapEvent(UUID.randomUUID().hashCode());
    }

    public int getSize() {
        return 12;
    }

    public int getElevation() {
        return elevation;
    }

    public int getKind() {
        return kind;
    }

    public int getScriptOffset() {
        return scriptOffset;
    }

    public int getItemNum() {
        return itemNum;
    }

    public int getHiddenItemId() {
        return hiddenItemId;
    }

    public int getItemQuantity() {
        return itemQuantity;
    }

    public boolean isItemUnderfoot() {
        return itemIsUnderfoot != 0;
    }

    public int getSecretBaseId() {
        return secretBaseId;
    }

    @Override
    @Nullable
    public Integer setNamedValue(@NonNull String key, @Nullable Integer value) {
        if (value == null) {
            return null;
        }
        Integer oldValue = null;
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
            case "kind": {
                oldValue = kind;
                kind = value;
                break;
            }
            case "scriptOffset": {
                oldValue = scriptOffset;
                scriptOffset = value;
                break;
            }
            case "itemNum": {
                oldValue = itemNum;
                itemNum = value;
                break;
            }
            case "hiddenItemId": {
                oldValue = hiddenItemId;
                hiddenItemId = value;
                break;
            }
            case "itemQuantity": {
                oldValue = itemQuantity;
                itemQuantity = value;
                break;
            }
            case "itemIsUnderfoot": {
                oldValue = itemIsUnderfoot;
                itemIsUnderfoot = value;
                break;
            }
            case "secretBaseId": {
                oldValue = secretBaseId;
                secretBaseId = value;
                break;
            }
        }
        // Like the other entries: the previous value only when it changed, otherwise null.
        return !value.equals(oldValue) ? oldValue : null;
    }
}
