package app.resources.colors.palette.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fixed snapshot of the editor's text, split at '\n' into lines. The analyzer reads it on its own
 * thread while the view's text goes on changing; a text with n line breaks has n+1 lines.
 */
public class TextChangedDefaults {
    public final String text;
    public final List<TileFormat> lines = new ArrayList<>();

    public TextChangedDefaults(CharSequence source) {
        text = source.toString();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.add(new TileFormat(text, start, i));
                start = i + 1;
            }
        }
        lines.add(new TileFormat(text, start, text.length()));
    }

    public List<TileFormat> getLines() {
        return Collections.unmodifiableList(lines);
    }

    /**
     * Index in the whole text of the given column of the given line. For "ab\ncd", line 1 column 1
     * is 4.
     */
    public int toCharIndex(int line, int column) {
        return lines.get(line).start + column;
    }

    @Override
    public String toString() {
        return text;
    }
}
