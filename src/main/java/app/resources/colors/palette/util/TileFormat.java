package app.resources.colors.palette.util;

/**
 * One line of a text snapshot, without its line break. It is a view on the snapshot's text: no
 * characters are copied.
 */
public class TileFormat implements CharSequence {
    public final String text;
    public final int start, end;

    public TileFormat(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    @Override
    public int length() {
        return end - start;
    }

    @Override
    public char charAt(int index) {
        return text.charAt(start + index);
    }

    @Override
    public CharSequence subSequence(int from, int to) {
        return text.substring(start + from, start + to);
    }

    @Override
    public String toString() {
        return text.substring(start, end);
    }
}
