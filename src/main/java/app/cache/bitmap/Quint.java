package app.cache.bitmap;

/**
 * The custom fly-point numbers of one region-map section: how many points it has and the step
 * between them. The static helpers set or clear one bit of an int mask (bit index 0 to 31).
 */
public class Quint {
    public int quantity;
    public int interval;

    public Quint(int quantity, int interval) {
        this.quantity = quantity;
        this.interval = interval;
    }

    public static int setBit(int mask, int index) {
        return mask | (1 << index);
    }

    public static int clearBit(int mask, int index) {
        return mask & ~(1 << index);
    }
}
