/*
 * Two modes; isText is true only for TEXT.
 */
package app.cache;

public enum TextMode {
    DEFAULT, TEXT;

    public boolean isText() {
        return this == TEXT;
    }

}
