/*
 * Records one position inside an IndexRange, pairing the range with index.
 */
package app.dict.localize;

public class Slot {
    public final IndexRange forwarder;
    public final int index;

    public Slot(IndexRange forwarder, int index) {
        this.forwarder = forwarder;
        this.index = index;
    }
}
