package app.css.rule;

import app.util.fn.compare.GbaColor;

/**
 * One entry of a keyword completion list: the label shown, the description beside it, the text
 * put in and the cursor position in it (textLength). matchIndex is where the typed text was found
 * in the entry; lower positions sort first.
 */
public class KeywordItem {

    /** Sorts by KeywordItem.compare. */
    public static final GbaColor<KeywordItem> comparator = EmptyStub.INSTANCE;

    public String label;
    public String text;
    public String description;
    public int textLength;
    public int matchIndex;

    public KeywordItem() {
        this("", "", "");
    }

    /** Puts in the label itself. */
    public KeywordItem(String label) {
        this(label, label, "");
    }

    public KeywordItem(String label, String description) {
        this(label, label, description);
    }

    /** The cursor starts at the end of text. */
    public KeywordItem(String label, String text, String description) {
        this.label = label;
        this.text = text;
        this.description = description;
        this.textLength = text.length();
    }

    public void setCursorPosition(int position) {
        textLength = position;
    }

    /** By match position, then by label. */
    public static int compare(KeywordItem o1, KeywordItem o2) {
        int result = Integer.compare(o1.matchIndex, o2.matchIndex);
        return result != 0 ? result : o1.label.compareTo(o2.label);
    }
}
