package app.input.codec;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏文本的单字节字符表：字节码与字符互查
 * The Western table is used by default; the Japanese table applies inside a "[日文]" run or when
 * the caller asks for Japanese text. Two-byte glyph codes (0x0100 and up) have no entry here, so
 * they come back empty and RichTextItem writes them as "\h" pairs.
 */
public class CodeMapper {

    public static final String[] WESTERN = new String[256];
    public static final String[] JAPANESE = new String[256];

    /**
     * Reverse lookup; the Western table is filled first, so a character found in both tables
     * gets its Western code.
     */
    public static final Map<String, Integer> CODES = new HashMap<>();

    static {
        WESTERN[0x00] = " ";
        fill(WESTERN, 0x01, "ÀÁÂÇÈÉÊËÌ");
        fill(WESTERN, 0x0B, "ÎÏÒÓÔŒÙÚÛÑßàá");
        fill(WESTERN, 0x19, "çèéêëì");
        fill(WESTERN, 0x20, "îïòóôœùúûñºª");
        fill(WESTERN, 0x2D, "&+");
        fill(WESTERN, 0x35, "=;");
        fill(WESTERN, 0x51, "¿¡");
        fill(WESTERN, 0x5A, "Í%()");
        WESTERN[0x68] = "â";
        WESTERN[0x6F] = "í";
        fill(WESTERN, 0x79, "↑↓←→");
        fill(WESTERN, 0x85, "<>");
        fill(WESTERN, 0xA1, "0123456789!?.-・…“”‘’♂♀$,×/");
        fill(WESTERN, 0xBB, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        fill(WESTERN, 0xD5, "abcdefghijklmnopqrstuvwxyz");
        fill(WESTERN, 0xEF, "▶:ÄÖÜäöü");

        JAPANESE[0x00] = "　";
        fill(JAPANESE, 0x01, "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをん"
                + "ぁぃぅぇぉゃゅょがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽっ");
        fill(JAPANESE, 0x51, "アイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワヲン"
                + "ァィゥェォャュョガギグゲゴザジズゼゾダヂヅデドバビブベボパピプペポッ");
        fill(JAPANESE, 0xA1, "０１２３４５６７８９！？。ー・‥『』「」♂♀円．×／");
        fill(JAPANESE, 0xBB, "ＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ");
        fill(JAPANESE, 0xD5, "ａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚ");
        fill(JAPANESE, 0xEF, "▶：ÄÖÜäöü");

        // Control codes written as escapes; RichTextItem handles 0xF7 to 0xF9, 0xFC and 0xFD
        // with their parameters before it asks for a character.
        WESTERN[0xFA] = JAPANESE[0xFA] = "\\l";
        WESTERN[0xFB] = JAPANESE[0xFB] = "\\p";
        WESTERN[0xFE] = JAPANESE[0xFE] = "\\n";

        for (int i = 0; i < 256; i++) {
            if (WESTERN[i] != null && !CODES.containsKey(WESTERN[i])) CODES.put(WESTERN[i], i);
        }
        for (int i = 0; i < 256; i++) {
            if (JAPANESE[i] != null && !CODES.containsKey(JAPANESE[i])) CODES.put(JAPANESE[i], i);
        }
        CODES.put("\\c", 0xFC);
        CODES.put("\\v", 0xFD);
    }

    /**
     * One character a code, from start on.
     */
    public static void fill(String[] table, int start, String chars) {
        for (int i = 0; i < chars.length(); i++) {
            table[start + i] = String.valueOf(chars.charAt(i));
        }
    }

    /**
     * The character for a glyph code, or "" when the code has none. Single-byte codes without a
     * character but with a tag name (such as 0x34, "[LV]") give that name.
     */
    @NonNull
    public static String lookupChar(int glyph, boolean inJP, boolean japanese) {
        if (glyph < 0 || glyph > 0xFF) {
            return "";
        }
        String ch = (inJP || japanese) ? JAPANESE[glyph] : WESTERN[glyph];
        if (ch == null) {
            ch = AppContext.SIMPLE_TAGS.getKey(Layer.of((byte) glyph));
        }
        return ch == null ? "" : ch;
    }

    /**
     * The code for one character or escape, or -1 when the tables hold none.
     */
    public static int codeOf(String ch) {
        Integer code = CODES.get(ch);
        return code == null ? -1 : code;
    }

    /**
     * True for a character that only the Japanese table holds: in the ROM such text follows the
     * FC 15 ("[日文]") switch, so a search for it may have to start two bytes earlier.
     */
    public static boolean isControlChar(char c) {
        String ch = String.valueOf(c);
        Integer code = CODES.get(ch);
        return code != null && !ch.equals(WESTERN[code]);
    }

    public static String charOf(int code) {
        return lookupChar(code, false, false);
    }

    public static String toChar(int code) {
        return lookupChar(code, false, false);
    }

    /**
     * Folds upper-case letters onto lower-case ones (0xBB..0xD4 to 0xD5..0xEE, the same step as
     * RichTextItem.shiftRange), so a search through it ignores case. Always 0..255.
     */
    public static int mask(int value) {
        int v = value & 0xFF;
        return (v >= 0xBB && v <= 0xD4) ? v + 26 : v;
    }
}
