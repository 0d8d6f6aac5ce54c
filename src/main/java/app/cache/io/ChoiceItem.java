/*
 * An indexed, labelled choice with a rich-text item, a checked state and a highlighted flag.
 * setChecked raises the highlight only when the checked state really changes. changeChecked
 * instead returns a fresh copy whose highlight starts false.
 */
package app.cache.io;

import androidx.annotation.NonNull;

import app.input.codec.RichTextItem;

public class ChoiceItem {
    public int index;
    public String label;
    public RichTextItem item;

    // isChecked == true 则代表该项已被勾选
    public boolean checked;

    // isHighlighted == true 则代表该项已更改状态
    public boolean highlighted = false;

    public ChoiceItem(int index, String label, RichTextItem item, boolean isChecked) {
        this.index = index;
        this.label = label;
        this.item = item;
        this.checked = isChecked;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Leaves this object unchanged and returns a copy with the new checked state; highlighted is
     * not carried over.
     */
    public ChoiceItem changeChecked(boolean value) {
        return new ChoiceItem(index, label, item, value);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Setting the same value again does nothing, so highlighted marks only real changes.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            setHighlighted(true);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return describe() + " " + checked;
    }

    /**
     * Needs item to be non-null, and toString depends on it as well.
     */
    public String describe() {
        return label + " " + item.getBytes();
    }
}
