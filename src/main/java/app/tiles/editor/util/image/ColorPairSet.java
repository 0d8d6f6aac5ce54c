package app.tiles.editor.util.image;

import java.util.List;

/**
 * The colour pairs of a primary and a secondary picture; a pair's index is the value its cells
 * get in the cell maps.
 */
public class ColorPairSet {
    public final List<ColorPair> pairs;

    public ColorPairSet(List<ColorPair> pairs) {
        this.pairs = pairs;
    }

    public List<ColorPair> getPairs() {
        return pairs;
    }
}
