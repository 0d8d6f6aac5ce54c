package app.tools.editor.data.map;

import app.input.codec.RichTextItem;

/**
 * A region name in the fly-point screen's name spinner, under the names its save step uses:
 * setName records where the name's bytes were written, label is its text.
 */
public class ElementConsumer extends RichTextItem {

    /**
     * The name now stands at this ROM offset, so a later save finds it placed.
     */
    public void setName(int position) {
        withPosition(position);
    }

    public String label() {
        return getText();
    }
}
