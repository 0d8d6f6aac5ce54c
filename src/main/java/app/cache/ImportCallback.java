package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.HexFormat;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

import java.util.HashMap;
import java.util.Map;

public class ImportCallback {
    public final Map<Integer, byte[]> entries = new HashMap<>();
    public final TextMode mode;

    @NonNull
    public static ImportCallback createDefault() {
        return new ImportCallback(TextMode.DEFAULT);
    }

    @NonNull
    public static ImportCallback createText() {
        return new ImportCallback(TextMode.TEXT);
    }

    // Outside text mode only indices divisible by 4 are answered
    @Nullable
    public byte[] getEntry(int index, int size) {
        if (this.mode.isText() || index % 4 == 0) {
            // The map is looked up by size; index only decides whether the lookup happens at all.
            return entries.get(size);
        }
        return null;
    }

    public ImportCallback addEntry(int index, int value) {
        // The key is derived from index through RomAccessor and HexFormat, so getEntry must be
        // given that derived key as size.
        int key = HexFormat.reverseBytes(RomAccessor.setFlag(index));
        byte[] value1 = ByteUtils.intToBytesLittleEndian(RomAccessor.setFlag(value));
        // Adding the same index again replaces the earlier bytes.
        entries.put(key, value1);
        return this;
    }

    public ImportCallback(TextMode mode) {
        this.mode = mode;
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }
}
