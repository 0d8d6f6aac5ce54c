package app.cache.codec.animscript.script;

import androidx.annotation.NonNull;

/**
 * One decoded line of a battle-animation script: the command name and its arguments as text, the
 * ROM address it was read from, its size in bytes, and whether it ends a block.
 */
public class ScriptLine {

    /** The blank line put between two decoded blocks. */
    public static final ScriptLine SEPARATOR = new ScriptLine(-3, "");

    public final StringBuilder text = new StringBuilder();
    public final int address;
    public int size = 0;
    public boolean end = false;

    public ScriptLine(int address) {
        this.address = address;
    }

    public ScriptLine(int address, String command) {
        this.address = address;
        text.append(command);
    }

    public int getAddress() {
        return address;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    /**
     * Starts the line over with the command name.
     */
    public ScriptLine setCommand(String command) {
        text.setLength(0);
        text.append(command);
        return this;
    }

    /** An argument of 2 or 4 bytes, written as hex. */
    public ScriptLine addWord(int value) {
        text.append(" 0x").append(Integer.toHexString(value).toUpperCase());
        return this;
    }

    /** A one-byte argument, written as hex. */
    public ScriptLine addByte(int value) {
        text.append(" 0x").append(Integer.toHexString(value & 0xFF).toUpperCase());
        return this;
    }

    /** An argument written by name. */
    public ScriptLine addSymbol(String symbol) {
        text.append(' ').append(symbol);
        return this;
    }

    public ScriptLine insertText(int position, String value) {
        text.insert(position, value);
        return this;
    }

    public String getText() {
        return text.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return text.toString();
    }
}
