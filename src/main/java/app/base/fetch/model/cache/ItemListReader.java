package app.base.fetch.model.cache;

import java.util.ArrayList;
import java.util.List;

import app.input.codec.RichTextItem;
import app.cache.rom.tools.io.ActionListAdapter;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Reads the item names from the item table. Each entry is 44 bytes: the 14-byte name first, the
 * item's own index as a halfword at +14. The list starts at item 1 (item 0 is the empty item), so
 * an item's position in the list is its index minus one.
 */
public class ItemListReader {
    public static final int ENTRY_SIZE = 44;
    public static final int NAME_LENGTH = 14;

    public final RomAccessor rom;

    public ItemListReader(RomAccessor rom) {
        this.rom = rom;
    }

    public List<RichTextItem> read() {
        List<RichTextItem> items = new ArrayList<>();
        ActionListAdapter data = rom.getActionList();
        int table = data.itemDataOffset();
        // The table ends at the first entry whose stored index no longer matches its position.
        for (int i = 1; i < 0xFFFF; i++) {
            int offset = table + i * ENTRY_SIZE;
            if (offset + ENTRY_SIZE > rom.length() || rom.readShortValue(offset + NAME_LENGTH) != i) {
                break;
            }
            RichTextItem item = new RichTextItem(rom, offset, NAME_LENGTH, true);
            item.setIndex(i);
            items.add(item);
        }
        return items;
    }

    public List<RichTextItem> getItems() {
        return read();
    }
}
