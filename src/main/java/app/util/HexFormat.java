/*
 * Static helpers that round sizes up to multiples of 2, 4, 8 or 16, format ints as upper-case,
 * padded or 0x-prefixed hex or as zero-padded decimal, and parse hex, int and long input. Hex
 * padding goes through StringUtils.padToLength. The parse methods turn null, empty or malformed
 * input into a default instead of throwing. A second group handles BigDecimal percentages and
 * rounding, radix conversion through BigInteger, byte-order reversal, random values and
 * null-tolerant Number comparison. No state is kept between calls.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.app.core.core.core.util.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class HexFormat {
    /**
     * Rounds up to the next even number: 5 has remainder 1, so padding 1 gives 6. An even value
     * comes back unchanged.
     */
    public static int alignTo2(int value) {
        int remainder = value % 2;
        if (remainder == 0) {
            // 已经是2的倍数
            return value;
        }
        // 计算需要增加的字节数
        int padding = 2 - remainder;
        // 返回对齐后的
        return value + padding;
    }

    /**
     * True only for a non-empty array whose every element is non-null and non-zero. Negative
     * counts pass, and a null or empty array gives false.
     */
    public static boolean allNonZero(AtomicInteger... atomicIntegers) {
        if (atomicIntegers == null || atomicIntegers.length == 0) {
            return false;
        }
        for (AtomicInteger count : atomicIntegers) {
            if (count == null || count.get() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: 13 % 4 is 1, so padding is 3 and the result is 16.
     */
    public static int alignTo4(int value) {
        int remainder = value % 4;
        if (remainder == 0) {
            // 已经是4的倍数
            return value;
        }
        // 计算需要增加的字节数
        int padding = 4 - remainder;
        // 返回对齐后的
        return value + padding;
    }

    /**
     * Example: 20 % 8 is 4, so padding is 4 and the result is 24.
     */
    public static int alignTo8(int value) {
        int remainder = value % 8;
        if (remainder == 0) {
            // 已经是8的倍数
            return value;
        }
        // 计算需要增加的字节数
        int padding = 8 - remainder;
        // 返回对齐后的
        return value + padding;
    }

    /**
     * Example: 33 % 16 is 1, so padding is 15 and the result is 48.
     */
    public static int alignTo16(int value) {
        int remainder = value % 16;
        if (remainder == 0) {
            // 已经是16的倍数
            return value;
        }
        // 计算需要增加的字节数
        int padding = 16 - remainder;
        // 返回对齐后的
        return value + padding;
    }

    // 补足全长（到8）
    public static String toHex8(int value) {
        return toPaddedHex(value, 8);
    }

    // 补足全长（到2）
    public static String toHex2(int value) {
        return toPaddedHex(value, 2);
    }

    // 普通转为16进制
    public static String toHexUpper(int i) {
        // Negative input gives its two's-complement form, so -1 becomes FFFFFFFF.
        return Integer.toHexString(i).toUpperCase();
    }

    // 补足全长
    public static String toPaddedHex(int i, int fullLength) {
        String hex = toHexUpper(i);
        // Only hex shorter than fullLength goes to StringUtils.padToLength. Longer output is never
        // cut, so toHex2(0x1FF) stays 1FF.
        return hex.length() < fullLength ? StringUtils.padToLength(hex, fullLength) : hex;
    }

    public static String toPaddedHexPrefixed(int i, int fullLength) {
        return "0x" + toPaddedHex(i, fullLength);
    }

    public static String toSignedString(int i) {
        String s = Integer.toString(i);
        // Zero counts as non-negative, so 0 becomes +0, while -5 stays -5 with its minus coming
        // from Integer.toString.
        if (i >= 0) {
            return "+" + s;
        } else {
            return s;
        }
    }

    public static String toHexPrefixed(int i) {
        return "0x" + toHexUpper(i);
    }

    @NonNull
    public static String padToDigits(int value, int maxValue) {
        StringBuilder result = new StringBuilder();
        result.append(value);
        // Width comes from the decimal length of maxValue, so value 7 with maxValue 100 gives 007.
        int maxDigits = String.valueOf(maxValue).length();
        while (result.length() < maxDigits) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    /**
     * 不足位数的在前补 0
     * 如 3 补足 3 位将生成 003
     */
    public static String toPaddedDecimal(int value, int digitsCount) {
        StringBuilder result = new StringBuilder();
        result.append(value);
        // Values already as long as digitsCount, or longer, are returned unpadded.
        while (result.length() < digitsCount) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    @NonNull
    public static BigDecimal percent(double num, double index, int scale) {
        // -1 is the result for a negative numerator or a zero divisor, where no percentage is
        // computed.
        if (num < 0 || index == 0) {
            return BigDecimal.valueOf(-1);
        }
        BigDecimal bNum = new BigDecimal(num);
        BigDecimal bIndex = new BigDecimal(index);
        // The quotient is rounded to four places before scaling. So 1 over 3 gives 0.3333, times
        // 100 is 33.3300, and setScale(2) then gives 33.33.
        return bNum.divide(bIndex, 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(100))
                .setScale(scale, RoundingMode.HALF_UP);
    }

    // 字节序反转的工具
    public static int reverseBytes(int value) {
        int result = 0;
        // Each round takes the low byte of value and shifts the earlier bytes up, so 0x12345678
        // yields 0x78563412. The arithmetic shift of value never leaks sign bits into the four
        // bytes taken.
        for (int i = 0; i < 4; i++) { // 假设是32位整型
            // 将value的最低8位放到result的最低8位
            result = result << 8 | (value & 0xFF);
            // 把value右移8位以移出刚才处理过的字节
            value >>= 8;
        }
        return result;
    }

    public static int randomByte() {
        // Math.random stays below 1, so the result lies in 0 to 255 inclusive.
        return (int) (256 * Math.random());
    }

    public static boolean isEqual(Number number, Number otherNumber) {
        // Equality follows compare, so two nulls count as equal.
        return compare(number, otherNumber) == 0;
    }

    public static int randomInt(int min, int max) {
        Random random = new Random();
        // nextInt(max) throws IllegalArgumentException unless max is positive. For min 1 and max 6
        // it yields 0 to 5, the modulo by 6 keeps that range, and adding 1 gives 1 to 6.
        return random.nextInt(max) % (max - min + 1) + min;
    }

    public static float roundTo2(double number) {
        return roundFloat(number, 2);
    }

    //按指定小数位数四舍五入
    public static float roundFloat(double number, int decimalPlaces) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored slightly
        // below that, rounds HALF_UP to 2.67.
        return (new BigDecimal(number))
                .setScale(decimalPlaces, RoundingMode.HALF_UP)
                .floatValue();

    }

    @NonNull
    public static BigDecimal parseBigInteger(@NonNull String fullString, int fromRadix) {
        // Digits that are invalid for fromRadix throw NumberFormatException. The resulting
        // BigDecimal has scale 0.
        BigInteger bigInteger = new BigInteger(fullString, fromRadix);
        return new BigDecimal(bigInteger);
    }

    @NonNull
    public static String toRadixString(@Nullable BigDecimal decimal, int toRadix) {
        if (decimal == null) {
            return "0";
        }
        // toBigInteger drops any fraction, so 255.9 in radix 16 becomes ff, in lower case.
        return decimal
                .toBigInteger()
                .toString(toRadix);
    }

    public static int parseHex(String hexString) {
        // Gives -1 for null, empty or unparsable text.
        return parseHexOr(hexString, -1);
    }

    public static int parseHexOr(String hexString, int defaultValue) {
        if (hexString == null || hexString.isEmpty()) {
            return defaultValue;
        }
        try {
            // Strips one leading 0x or 0X before parsing. Integer.parseInt with radix 16 rejects
            // magnitudes above 7FFFFFFF, so FFFFFFFF falls to the default, while -1A parses as
            // -26.
            String normalizedHexString = hexString.replaceFirst("^0[x|X]", "");
            return Integer.parseInt(normalizedHexString, 16);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static int parseInt(Object number) {
        return parseIntOr(number, 0);
    }

    public static int parseIntOr(Object number, int defaultValue) {
        if (number == null || "".equals(number)) {
            return defaultValue;
        }
        // Number values go through intValue, which truncates, so 3.9 becomes 3. The string 3.9
        // instead fails Integer.parseInt and yields the default.
        if (number instanceof Number) {
            return ((Number) number).intValue();
        }
        String stringNumber = number.toString();
        try {
            return Integer.parseInt(stringNumber);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static long parseLong(Object number) {
        return parseLongOr(number, 0);
    }

    public static long parseLongOr(Object number, long defaultValue) {
        if (number == null || "".equals(number)) {
            return defaultValue;
        }
        // As in parseIntOr, Numbers go through longValue and other objects through toString, and
        // any parse failure gives defaultValue.
        if (number instanceof Number) {
            return ((Number) number).longValue();
        }
        String stringNumber = number.toString();
        try {
            return Long.parseLong(stringNumber);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static int compare(Number left, Number right) {
        // Null sorts before any number, and two nulls are equal.
        if (left == null && right == null) {
            return 0;
        }
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        }
        double leftDouble = left.doubleValue();
        double rightDouble = right.doubleValue();
        // Comparing as doubles makes Integer 1 equal to Double 1.0. Double.compare ranks NaN above
        // every other value and -0.0 below 0.0.
        return Double.compare(leftDouble, rightDouble);
    }

    public static boolean isSingleHexChar(CharSequence expression) {
        // Accepts exactly one character in 0-9, a-f or A-F. Null or longer input gives false.
        if (expression == null || expression.length() != 1) {
            return false;
        }
        char c = expression.charAt(0);
        return isHexDigit(c);
    }

    public static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }


    public static String toHex(int value) {
        // Same as toHexUpper, while toHexString below keeps lower case.
        return toHexUpper(value);
    }

    public static String toHexString(int value) {
        return Integer.toHexString(value);
    }
}
