package app.dict.localize;

import app.input.codec.RichTextItem;

public class EntityPair {
    public EntityPair(RichTextItem left, RichTextItem right) {
        this.first = left;
        this.second = right;
    }

    public RichTextItem first;
    public RichTextItem second;
    /**
     * Not set by the constructor; it stays null until assigned.
     */
    public Slot slot;
}
