package app.tools.core.rom;

import app.util.NumberUtils;

/**
 * Hex text of ROM offsets and addresses, under the name the font finder uses.
 */
public class HexUtils {

    /**
     * Upper-case hex without prefix or padding: 0x8000144 gives "8000144".
     */
    public static String toHex(int value) {
        return NumberUtils.toHex(value);
    }
}
