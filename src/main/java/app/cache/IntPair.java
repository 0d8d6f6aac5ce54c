package app.cache;

/**
 * An int value with the index it came from, so the source slot is known after reordering.
 */
public class IntPair {
    public int index;
    public int value;

    public IntPair(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
