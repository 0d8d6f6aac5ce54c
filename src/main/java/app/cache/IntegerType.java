/*
 * Integer widths of 8 to 64 bits, signed or unsigned, with bounds held as BigDecimal so the 64-bit
 * limits fit. The constructor argument carries both facts: its absolute value is the width and a
 * negative sign marks the signed type. validValue wraps an out-of-range value back into a type's
 * range, as integer overflow would.
 */
package app.cache;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

public enum IntegerType {

    U8(8),
    S8(-8),
    U16(16),
    S16(-16),
    U32(32),
    S32(-32),
    U64(64),
    S64(-64);

    private final int bitSize;
    private final BigDecimal minValue;
    private final BigDecimal maxValue;
    private final boolean isSigned;

    /**
     * For S8 the bounds come out as -128 and 127, and for U8 as 0 and 255.
     */
    IntegerType(int bitSize) {
        isSigned = bitSize < 0;
        this.bitSize = Math.abs(bitSize);
        if (isSigned) {
            //最小值
            minValue = BigDecimal.valueOf(-1).multiply(BigDecimal.valueOf(2).pow(this.bitSize - 1));
            //最大值
            maxValue = BigDecimal.valueOf(2).pow(this.bitSize - 1).subtract(BigDecimal.ONE);
        } else {    //无符号
            minValue = BigDecimal.ZERO;
            maxValue = BigDecimal.valueOf(2).pow(this.bitSize).subtract(BigDecimal.ONE);
        }
    }

    public int getBitSize() {
        return bitSize;
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    public BigDecimal getMinValue() {
        return minValue;
    }

    public boolean isSigned() {
        return isSigned;
    }

    public boolean isUnsigned() {
        return !isSigned;
    }

    public IntegerType toSigned() {
        // Builds the constant name from the width, so U16 gives S16. Every width exists in both
        // forms, so valueOf finds a match.
        if (!isSigned) return IntegerType.valueOf("S" + bitSize);
        return this;
    }

    public IntegerType toUnsigned() {
        if (isSigned) return valueOf("U" + bitSize);
        return this;
    }

    @Nullable
    public BigDecimal validValue(@Nullable BigDecimal value, int minCarry) {
        if (value == null) return null;
        int bitSize = getBitSize();
        BigDecimal maxValue, minValue;
        if (minCarry == 10) {//10进制的时候溢出判定是根据自带的符号
            maxValue = getMaxValue();
            minValue = getMinValue();
        } else {//非10进制的判定都是无符号的
            maxValue = toUnsigned().getMaxValue();
            minValue = toUnsigned().getMinValue();
        }
        BigDecimal valid = maxValue.subtract(minValue).add(BigDecimal.ONE);
        if (value.compareTo(minValue) < 0) {
            while (value.compareTo(minValue) < 0) {
                value = value.add(valid);
            }
        } else if (value.compareTo(maxValue) > 0) {
            while (value.compareTo(maxValue) > 0) {
                value = value.subtract(valid);
            }
        }
        return value;
    }

}
