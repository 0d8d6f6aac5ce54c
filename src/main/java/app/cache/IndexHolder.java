/*
 * Mutable holder for an int index, set from the first constructor argument.
 */
package app.cache;

/**
 * 索引值控制
 */
public class IndexHolder {

    public int index = 0;

    public IndexHolder(int i, int pos) {
        this.index = i;
    }
}
