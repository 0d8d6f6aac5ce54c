package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.input.codec.RichTextItem;
import app.cache.io.ByteUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game-text codec the text editor runs on: bytes read from the ROM (or typed in the hex field)
 * become editable text, and text becomes the bytes written back, as the screen converts them
 * (new RichTextItem(bytes).getText(), new RichTextItem(text).getPath() / getTokens()).
 */
@RunWith(RobolectricTestRunner.class)
public class TextCodecTest {
    private static String text(String hex) {
        return new RichTextItem(ByteUtils.hexToBytes(hex)).getText();
    }

    private static String hex(String text) {
        RichTextItem item = new RichTextItem(text);
        String path = item.getPath();
        assertEquals("unencodable parts of " + text, "[]", item.getTokens().toString());
        return path;
    }

    /**
     * Breaks (0xFE \n, 0xFA \l, 0xFB \p), the control codes with their argument bytes
     * (FD 01 player, FD 04 buffer 3 in the keyboard's spelling, F8 00 key A, F9 0A circled 1,
     * F7 02 dynamic 2, FC 0B with a two-byte little-endian song number, FC 01 with a one-byte
     * colour) and the single-byte tag 0x34 [LV] are shown by name, and those names encode back to
     * the same bytes. One trailing 0xFF terminator is not part of the text.
     */
    @Test
    public void controlCodesAndBreaksReadAsNamesAndEncodeBack() {
        String bytes = "BBFEBCFABBFBBC" + "FD01" + "FD04" + "F800" + "F90A" + "F702" + "FC0B3412"
            + "FC010A" + "34";
        String shown = "A\\nB\\lA\\pB" + "[玩家]" + "[buffer3]" + "[键A]" + "①" + "[dynamic2]"
            + "[音乐1234]" + "[文本色0A]" + "[LV]";
        assertEquals(shown, text(bytes + "FF"));
        assertEquals(bytes, hex(shown));
        // A typed line end, Windows or not, is one 0xFE; tags are matched in any letter case.
        assertEquals("BBFEBCFE", hex("A\r\nB\n"));
        assertEquals("FD07FD07", hex("[Version][GAME]"));
    }

    /**
     * Bytes the tables cannot name are kept as "\h" escapes (an unknown FD argument as "\v\h..",
     * a colour above its maximum as "\c\h.."), so reading a text and writing it back changes no
     * byte, whatever the argument value.
     */
    @Test
    public void unknownBytesStayAsHexEscapesSoARoundTripIsLossless() {
        assertEquals("\\h0A", text("0A"));
        assertEquals("\\v\\h0E", text("FD0E"));
        assertEquals("\\hF7\\h09", text("F709"));
        assertEquals("\\c\\h01\\h1F", text("FC011F"));
        assertEquals("\\v\\h9A", text("FD9A"));
        assertEquals("\\hF8\\h9A", text("F89A"));
        assertEquals("\\hF9\\h9A", text("F99A"));
        String rom = "BB0AFD0EF709FC011FFD9AF89AF99AF980BC";
        assertEquals(rom, hex(text(rom)));
    }

    /**
     * Input that cannot be encoded is reported piece by piece (an unknown escape, a "\h" without
     * two hex digits, a bracket naming no tag) and such a text is not valid, so it is neither
     * written nor searched for.
     */
    @Test
    public void unencodableInputIsReportedAndNotValid() {
        RichTextItem item = new RichTextItem("\\xA");
        assertFalse(item.isValid());
        assertEquals("[\\x]", item.getTokens().toString());
        RichTextItem digit = new RichTextItem("\\h4");
        assertFalse(digit.isValid());
        assertEquals("[\\]", digit.getTokens().toString());
        RichTextItem tag = new RichTextItem("[nope]");
        assertFalse(tag.isValid());
        assertEquals("[[, ]]", tag.getTokens().toString());
    }
}
