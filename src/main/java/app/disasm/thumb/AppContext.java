/*
 * Holds a start and end index with name and activity labels, plus an operand block and count
 * attached later through setBlock; the indexes and block fields stay mutable.
 */
package app.disasm.thumb;

public class AppContext {
    public int startIndex;
    public int endIndex;
    public final String name;
    public final String activity;

    public AppContext(int startIndex, int endIndex, String name, String activity) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.name = name;
        this.activity = activity;
    }

    @Override
    public String toString() {
        return name + ' ' + activity;
    }

    public ThumbDecoder.Operand block = null;
    public int count = 0;

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public AppContext setBlock(ThumbDecoder.Operand block, int count) {
        this.block = block;
        this.count = count;
        return this;
    }
}
