package app.tools.core.context;

/**
 * One colour of the palette strip in the image editor. The strip hands the same object back on
 * every click, so it can be compared by identity with the strip's selected entry.
 */
public class AppContext {
    /**
     * Android ARGB colour.
     */
    public int color;

    public AppContext(int color) {
        this.color = color;
    }
}
