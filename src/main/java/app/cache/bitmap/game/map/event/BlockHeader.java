/*
 * Plain record pairing a holder reference with start, size and count integers; the no-argument
 * constructor leaves the numbers zero and the holder null.
 */
package app.cache.bitmap.game.map.event;

import app.editor.core.game.map.event.EmptyHolder;

public class BlockHeader {
    public int start;

    public int size;

    public int count;
    public EmptyHolder holder = null;

    public BlockHeader() {

    }

    public BlockHeader(EmptyHolder holder, int start, int size, int count) {
        this.holder = holder;
        this.start = start;
        this.size = size;
        this.count = count;
    }
}
