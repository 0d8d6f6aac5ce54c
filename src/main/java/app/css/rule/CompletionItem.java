package app.css.rule;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

/**
 * One entry of a completion list: the label shown, the description beside it, the text put in
 * (content) and where the cursor goes in it. kind holds the match position of the typed text in
 * the label; lower positions sort first.
 */
public class CompletionItem {

    /** By kind, then by label. */
    public static final GbaColor<CompletionItem> COMPARATOR = new GbaColor<CompletionItem>() {
        @Override
        public int compare(CompletionItem o1, CompletionItem o2) {
            int result = Integer.compare(o1.kind, o2.kind);
            return result != 0 ? result : o1.label.compareTo(o2.label);
        }

        @Override
        public GbaColor<CompletionItem> thenComparing(GbaColor<? super CompletionItem> other) {
            return BaseListAdapter.thenComparing(this, other);
        }

        @Override
        public java.util.Comparator<CompletionItem> comparator() {
            return BaseListAdapter.comparator(this);
        }
    };

    public String label;
    public String content;
    public String description;
    public int kind;
    public int cursor;

    /** Puts in the label itself. */
    public CompletionItem(String label, String description) {
        this(label, label, description);
    }

    public CompletionItem(String label, String description, int kind) {
        this(label, label, description);
        this.kind = kind;
    }

    /** The cursor starts at the end of content. */
    public CompletionItem(String label, String content, String description) {
        this.label = label;
        this.content = content;
        this.description = description;
        this.cursor = content.length();
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }
}
