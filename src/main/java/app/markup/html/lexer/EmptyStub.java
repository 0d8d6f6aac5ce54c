package app.markup.html.lexer;

/**
 * Character classes of the HTML lexer (EmptyHolder).
 */
public class EmptyStub {

    /** Letters (any script) and digits can make up a tag or attribute name. */
    public static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c);
    }

    /** Space, tab, CR, LF and form feed. */
    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f';
    }
}
