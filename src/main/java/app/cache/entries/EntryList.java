/*
 * Loads a group of fixed-size block headers from the ROM: an int count at the group offset, then a
 * pointer at offset + 4 whose value locates the first header, and keeps them in a list that the
 * setter and remover edit in place by index.
 */
package app.cache.entries;

import java.util.ArrayList;
import java.util.List;

import app.cache.codec.image.bitmap.entries.BlockHeader;
import app.gba.editor.core.rom.RomAccessor;
import lombok.Getter;

public class EntryList  {
    public    int count = 0;
    @Getter
    public   int firstEntryOffset =0;
    public List<BlockHeader> entries = new ArrayList<>();

    public EntryList(final RomAccessor GameSession, int groupOffset) {
        // A non-positive offset leaves count 0 and the list empty.
        if (groupOffset > 0) {
              count = GameSession.readInt(groupOffset );
              int entryOffset = GameSession.readIntPointer(groupOffset + 4);
              firstEntryOffset =entryOffset;
            if(count >0 && entryOffset >0) {
                // Headers are read back to back, so count 3 starting at 0x100 reads 0x100, 0x10C
                // and 0x118.
                for (int index = 0; index < count; index++) {
                    entries.add(new BlockHeader(GameSession, entryOffset));
                    // entries are 12 bytes apart
                    entryOffset += 0x0C;
                }
            }
        }
    }
    public void addEntry(BlockHeader entry) {
            entries.add(entry);
    }
    public List<BlockHeader>  getEntries() {
         return entries;
    }
    public void setEntry(int index,BlockHeader entry) {
        if(index  >=0 && index <= entries.size()-1) {
            entries.set(index,entry);
        }
    }
    public boolean removeEntry(int index) {
        return (index  >=0 && index <= entries.size()-1) && entries.remove(index) !=null;
    }
}
