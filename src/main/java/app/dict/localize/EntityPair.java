/*
 * Pairs an original text item with its translation, plus an optional slot position.
 */
package app.dict.localize;

import app.input.codec.RichTextItem;

public class EntityPair {
    public EntityPair(RichTextItem left, RichTextItem right) {
        this.original = left;
        this.translated = right;
    }

    public RichTextItem original;
    public RichTextItem translated;
    public Slot slot;
}
