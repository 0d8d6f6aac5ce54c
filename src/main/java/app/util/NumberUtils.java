package app.util;

/**
 * Number helpers shared by the app. Callers of other parts add the members they use here.
 */
public class NumberUtils {

    /**
     * finished as a whole percentage of total, rounded down. A total of 0 or less gives def; a
     * negative finished (a failed transfer) gives a negative result.
     */
    public static int percentOf(long finished, long total, int def) {
        if (total <= 0) {
            return def;
        }
        return (int) (finished * 100 / total);
    }

    /**
     * Decimal text to long; null, blank or unreadable text gives 0.
     */
    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Upper bound for a number field from the room that is left; no room (a negative value) gives 0.
     */
    public static int rangeLimit(int max) {
        return Math.max(0, max);
    }

    /**
     * Upper-case hex without prefix or padding: 0x8000144 gives "8000144".
     */
    public static String toHex(int value) {
        return HexFormat.toHexUpper(value);
    }

    /**
     * The same as toHex(int), under the name the fly-point editor's address dialog uses.
     */
    public static String toHexString(int value) {
        return toHex(value);
    }

    /**
     * The same as toHex(int), under the name the world map editor uses.
     */
    public static String getHexLabel(int value) {
        return toHex(value);
    }

    /**
     * Upper-case hex padded with zeros to digits; longer values are kept whole.
     */
    public static String toHex(int value, int digits) {
        return HexFormat.toPaddedHex(value, digits);
    }

    /**
     * A number as the disassembly shows it: "0x" and upper-case hex.
     */
    public static String formatInt(int value) {
        return "0x" + toHex(value);
    }

    /**
     * The offset that offsets shown in the editors are relative to, e.g. the header of the map
     * open in the map editor.
     */
    public static int baseOffset = 0;

    public static void setBaseOffset(int offset) {
        baseOffset = offset;
    }

    public static int getBaseOffset() {
        return baseOffset;
    }

    /**
     * A percentage or other float for display, rounded half up to 2 decimal places.
     */
    public static float formatFloat(float value) {
        return HexFormat.roundTo2(value);
    }

    /**
     * True when value is set and holds number.
     */
    public static boolean isEqual(app.data.numeric.NumericValue value, Integer number) {
        return value != null && number != null && value.get() == number;
    }

    /**
     * Bytes a table of count one-byte entries takes, rounded up to a multiple of 4 so what follows
     * it stays word-aligned.
     */
    public static int iconOffset(int count) {
        return (count + 3) & ~3;
    }
}
