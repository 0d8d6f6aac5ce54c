package data.model.text.script.xse.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One text of an XSE script: the text as the script holds it, and the lines added for it in the
 * order they came (a translation arrives as "= " plus the translated text).
 */
public class TileFormat {
    public final String sourceText;
    public final List<String> appendedLines = new ArrayList<>();

    public TileFormat(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void appendTranslation(String line) {
        appendedLines.add(line);
    }
}
