/*
 * Holds one line of script text tied to a ROM address, built up with chained calls that return the
 * same line. Lines compare and hash by address alone, so two lines at one address count as equal
 * whatever their text.
 */
package app.permission.script;

import androidx.annotation.NonNull;

import java.util.Objects;

import app.util.HexFormat;

public class ScriptLine {

    /**
     * Address -2 makes getLength return 0 for this shared placeholder.
     */
    public static final ScriptLine EMPTY = new ScriptLine(-2, "");
    public final StringBuilder text = new StringBuilder();
    public final int address;
    public int length = 1;
    public boolean propagated = false;

    public ScriptLine(int address) {
        this(address, null);
    }

    public ScriptLine(int address, String rawText) {
        this.address = address;
        // Null or empty text leaves the builder empty.
        if (rawText != null) {
            if (!rawText.isEmpty()) {
                text.append(rawText);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            if (ScriptLine.class == o.getClass()) {
                ScriptLine line = (ScriptLine) o;
                return address == line.address;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }

    @NonNull
    @Override
    public String toString() {
        return text.toString();
    }

    public ScriptLine setText(String newText) {
        // Clearing first makes this replace the text; null appends the word null, as StringBuilder
        // does.
        text.setLength(0);
        text.append(newText);
        return this;
    }

    public ScriptLine appendText(String newText) {
        // Each append adds a leading space, so setText("msgbox").appendInt(5) gives "msgbox 5".
        text.append(" ").append(newText);
        return this;
    }

    public ScriptLine insertText(int position, String newText) {
        // position must lie between 0 and the current text length, or StringBuilder throws.
        text.insert(position, newText);
        return this;
    }

    public ScriptLine appendInt(int num) {
        return appendText(String.valueOf(num));
    }

    public ScriptLine appendHex(int num) {
        return appendText(HexFormat.toHexPrefixed(num));
    }

    public int getLength() {
        // Any negative address takes no space, whatever length holds.
        if (address < 0) {
            return 0;
        }
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isPropagated() {
        return propagated;
    }

    public void setPropagated(boolean hasLabel) {
        this.propagated = hasLabel;
    }

    public String toOrgDirective() {
        return "#org 0x" + HexFormat.toHexUpper(address);
    }

    public int getAddress() {
        return address;
    }
}
