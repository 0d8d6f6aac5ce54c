/*
 * Maps single-byte codes to display names and back through two parallel arrays, where entry i of
 * CODES pairs with entry i of NAMES; both lookups scan linearly and return the first match.
 */
package app.input.codec;

/**
 * @formatter:off
 */
public class CodeTable {
    /**
     * Every code lies in 0x00..0xFF, so none collides with the -1 that nameToCode uses for a miss.
     */
    public static final int[] CODES =
        {0x01, 0x05, 0x03, 0x0B, 0x09, 0x07, 0x0F, 0x0D, 0x06, 0x0E, 0x11, 0x15, 0x13, 0x1B, 0x19, 0x17, 0x1F, 0x1D, 0x16, 0x1E, 0x31, 0x35, 0x2E, 0x33, 0x3B, 0x39, 0x00, 0x04, 0x2C, 0xFA, 0xFB, 0xFE, 0xFF};

    public static final String[] NAMES =
        {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", " ", ",", ".", "\\l", "\\p", "\\n", "$"};


    /**
     * Convert code to name.
     */
    public static String codeToName(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                return NAMES[i];
            }
        }
        // An unknown code yields an empty string, which callers test so they can drop the byte.
        return "";
    }

    /**
     * Convert name to code.
     */
    public static int nameToCode(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return CODES[i];
            }
        }
        // Names match case-sensitively, and only uppercase letters appear in NAMES.
        return -1;
    }
}
