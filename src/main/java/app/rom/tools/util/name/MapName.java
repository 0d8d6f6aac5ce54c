package app.rom.tools.util.name;

import androidx.annotation.NonNull;

import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;

/**
 * One entry of the map name table: the name id (the byte at +20 of a map header) and its text.
 * The text is read lazily by load(), so the whole list can be built quickly and filled in the
 * background.
 */
public class MapName extends RichTextItem {

    public MapName(RomAccessor rom, int position, int id) {
        super(rom, position, 32, true);
        setIndex(id);
    }

    public int getId() {
        return getIndex();
    }

    /**
     * The decoded text, read first when load() has not run yet.
     */
    public String getName() {
        return getText();
    }

    @NonNull
    @Override
    public String getText() {
        loadFromReader();
        return super.getText();
    }

    public void load() {
        loadFromReader();
    }
}
