/*
 * Base for fixed-width integers: each subclass decides in set how the stored int is truncated and
 * reports its width through bitSize, which longValue uses to read that int as unsigned. The offset
 * field is only stored and returned here.
 */
package app.data.numeric;

public abstract class NumericValue extends Number {
    public int offset = 0;
    public int value;

    @Override
    public double doubleValue() {
        return this.longValue();
    }

    @Override
    public float floatValue() {
        return this.longValue();
    }

    public int get() {
        return this.value;
    }

    public int getOffset() {
        return this.offset;
    }

    @Override
    public int intValue() {
        return this.value;
    }

    // Unsigned value, masked to bitSize() bits
    @Override
    public long longValue() {
        // The shift is done on a long, so for bitSize 32 the mask is 0xFFFFFFFF and an int of -1
        // reads as 4294967295.
        long mask = (1L << bitSize()) - 1L;
        return value & mask;
    }

    public void setOffset(int newOffset) {
        offset = newOffset;
    }

    public abstract int bitSize();

    public abstract void set(int value);

    public abstract byte[] toBytes();
}
