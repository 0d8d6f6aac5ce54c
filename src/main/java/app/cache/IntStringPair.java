package app.cache;

/**
 * A search parameter: the argument slot it applies to (0 to 4, or -1 for the last argument) and
 * the text typed for it. Both fields are written in place while the row is edited.
 */
public class IntStringPair {
    public int type;
    public String text;

    public IntStringPair(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
