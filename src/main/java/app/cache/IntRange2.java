/*
 * Inclusive int ranges from min to max, with named constants for common signed and unsigned widths
 * and a lookup from a numeric type code. Several names share one instance: INT, INT_ALT and
 * DEFAULT are all INT32, and ITEM_RANGE is UINT16. Instances compare by value, so a range built
 * with of equals the matching constant.
 */
package app.cache;

import java.util.Objects;

public class IntRange2 {
    public static final IntRange2 INT32 = IntRange2.of(Integer.MIN_VALUE, Integer.MAX_VALUE);
    public static final IntRange2 UINT4 = of(0, 15);
    public static final IntRange2 INT4 = of(-8, 7);
    public static final IntRange2 UINT8 = of(0, 255);
    public static final IntRange2 INT8 = of(-128, 127);
    public static final IntRange2 UINT16 = of(0, 0xFFFF);
    public static final IntRange2 INT16 = of(-32768, 32767);
    public static final IntRange2 INT = INT32;
    public static final IntRange2 INT_ALT = INT;
    // the full int range, as fromCode gives for an unknown code
    public static final IntRange2 DEFAULT = INT32;
    public static final IntRange2 UINT2 = of(0, 3);
    public static final IntRange2 INT2 = of(-2, 1);
    public static final IntRange2 UINT7 = of(0, 127);
    public static final IntRange2 UINT24 = of(0, 16777215);
    public static final IntRange2 UINT25 = of(0, 33554431);
    /**
     * The hidden item id of a map event outside FireRed-type projects: the two bytes at offset 10
     * of the entry, read unsigned, so the UINT16 range.
     */
    public static final IntRange2 ITEM_RANGE = UINT16;
    public final int min;
    public final int max;

    /**
     * No check is made that min is at most max; both values are stored as given.
     */
    public IntRange2(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntRange2 of(int min, int max) {
        return new IntRange2(min, max);
    }

    /**
     * Maps codes 1 to 12 to a width. Codes 7 and 8 both give INT32, and any other code, such as 0
     * or 13, also gives INT32. INT2 has no code here.
     */
    public static IntRange2 fromCode(int code) {
        switch (code) {
            case 1:
                return UINT4;
            case 2:
                return INT4;
            case 3:
                return UINT8;
            case 4:
                return INT8;
            case 5:
                return UINT16;
            case 6:
                return INT16;
            case 7:
                return INT;
            case 8:
                return INT_ALT;
            case 9:
                return UINT24;
            case 10:
                return UINT25;
            case 11:
                return UINT2;
            case 12:
                return UINT7;
            default:
                return IntRange2.INT32;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || IntRange2.class != obj.getClass()) {
            return false;
        } else {
            IntRange2 intRange = (IntRange2) obj;
            return this.min != intRange.min || this.max != intRange.max ? false : true;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.min, this.max);
    }

    /**
     * Counts the one-bits of max only, which matches the bit width when max is all ones. UINT8
     * gives 8, INT8 (max 127) gives 7 and INT32 gives 31; min is ignored.
     */
    public int bitCount() {
        return Integer.bitCount(this.max);
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

}
