/*
 * Holds one text record as raw bytes or as a decoded string and converts lazily between the two.
 * The reading constructor takes an optional 6-byte PacketHeader when getGameVersion().isGemstone()
 * holds, then collects bytes up to a 0xFF terminator. The manual constructor stores text instead.
 * getText and getData each fill in the missing form on first call through decodeText or encodeText
 * and cache it. decodeText turns bytes into CodeTable names and bracketed 0xFC tags using
 * AppContext.WILDCARD_PATTERNS, and encodeText performs the reverse.
 */
package app.input.codec;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.app.core.core.core.util.StringUtils;
import app.gba.editor.core.rom.RomAccessor;
import app.util.HexFormat;
import app.util.fn.compare.TileSet;

/**
 * Text record: optional 6-byte map info followed by text bytes terminated by 0xFF.
 */
public class TagRecord {
    /**
     * Null unless a header was read or passed in; it is not counted in getTotalLength.
     */
    public PacketHeader info = null;

    /**
     * Constructors fill only one of data and text; the other is derived and cached on first
     * access.
     */
    public byte[] data = null;
    public String text = null;


    public TagRecord() {}

    /**
     * Constructor: read from the reader at the given offset.
     */
    public TagRecord(RomAccessor raf, int records) {
        // Reading
        //
        {
            // Map info
            //
            if (raf.getGameVersion().isGemstone()) {
                // The parameter `records` is the read offset; moving it past the header makes text
                // reading start after it.
                this.info = new PacketHeader(raf.readBytes(records, 0x6));
                records += 0x6;
            }

            // Bytes
            //
            {
                // If no terminator appears within this many bytes, the record is stored as empty
                // rather than truncated.
                final int LIMIT = 3000;

                final int size = raf.length();
                final List<Byte> temp = new ArrayList<>();
                for (int i = 0; i < LIMIT && records < size; i++) {
                    // Java bytes are signed, so the 0xFF terminator compares as -1 below and is
                    // not kept in data.
                    byte dec_byte = raf.readByte(records + i);
                    // 0xFF terminates the text
                    if (dec_byte == -1) {
                        break;
                    }
                    temp.add(dec_byte);
                }

                // The size can only reach LIMIT when the loop ran out without meeting a
                // terminator.
                if (temp.size() >= LIMIT) {
                    data = new byte[]{};
                } else {
                    data = TileSet.toByteArray(temp);
                }
            }
        }
    }

    /**
     * Constructor: instantiate manually
     *
     */
    public TagRecord(String text, PacketHeader info) {
        this.info = info;
        this.text = text;
    }

    public PacketHeader getInfo() {
        return info;
    }

    /**
     * Calculate data length.
     */
    public int getDataLength() {
        // Encodes the text first when only text is present.
        return getData().length;
    }

    /**
     * Return String content.
     */
    public String getText() {
        // Once both forms exist they are independent, so later assignments to one field do not
        // update the other.
        if (text == null) {
            text = decodeText(data);
        }
        return text;
    }

    /**
     * Return content bytes, encoding the text if needed.
     */
    public byte[] getData() {
        if (data == null) {
            data = encodeText(text);
        }
        return data;
    }


    /**
     * Calculate accurate length
     */
    public int getTotalLength() {
        // The 1 counts the 0xFF terminator, which data never contains.
        return 1
            + getData().length;
    }

    /**
     * Return actual String message.
     */
    @NonNull
    public static String decodeText(byte... data) {
        // A no-arg instance reaches here with null data and decodes to "".
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        final int bytes_length = data.length;
        String CODE;
        int integer = 0;
        for (int i = 0; i < bytes_length; ++i) {
            integer = (0xFF & data[i]);
            boolean tag_parsed = false;

            if (integer == 0xFC) {
                // Tag: 0xFC, command byte, parameters
                if (bytes_length <= i + 1) {
                    // A 0xFC as the last byte has no command byte, so decoding stops there.
                    break;
                }
                byte mByte = data[i + 1];
                WildcardPattern tag = AppContext.WILDCARD_PATTERNS.get((int) mByte);

                // tag.min is the full sequence length including 0xFC and the command byte, so
                // indices i..i+min-1 must exist.
                if (tag != null && bytes_length >= i + tag.min) {
                    boolean parse_ok = true;
                    List<Integer> params = new ArrayList<>();

                    // Each parameter is little-endian over tag.step bytes; with step 2 and min 4,
                    // bytes 0x34 0x12 at i+2 and i+3 give one parameter, 0x1234.
                    for (int k = i + 2; k <= i + tag.min - 1; k++) {
                        int param = (0xFF & data[k]);
                        for (int l = 1; l < tag.step; l++, k++) {
                            param |= ((0xFF & data[k + l]) << (8 * l));
                        }
                        if (param > tag.max) {
                            // Any out-of-range parameter rejects the whole tag; the 0xFC then maps
                            // to no name and is dropped, and the following bytes decode as plain
                            // characters.
                            parse_ok = false;
                        }
                        params.add(param);
                    }

                    if (parse_ok) {
                        tag_parsed = true;
                        // Output is the stripped template, the hex of each parameter (two digits
                        // per byte), then "]".
                        sb.append(tag.getStrippedTemplate());
                        for (Integer param : params) {
                            String param_hex = HexFormat.toPaddedHex(param, tag.step * 2);
                            if (tag.step > 1) {
                                // For multi-byte parameters a single leading "00" pair is dropped.
                                param_hex = param_hex.replaceFirst("^00", "");
                            }
                            sb.append(param_hex);
                        }
                        sb.append("]");
                        // Points i at the tag's last byte so the loop increment moves past the
                        // tag.
                        i = i + tag.min - 1;
                    }
                }
            }


            if (!tag_parsed) {
                // Bytes with no name are skipped silently.
                CODE = CodeTable.codeToName(integer);
                if (!CODE.isEmpty()) {
                    sb.append(CODE);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Encode text.
     */
    @NonNull
    public static byte[] encodeText(String text) {
        // Every failure returns this empty array, so invalid text encodes to nothing rather than
        // to a partial result.
        byte[] bytes = new byte[]{};

        if (TextUtils.isEmpty(text)) {
            return bytes;
        }

        text = StringUtils.removeInvisible(text);

        List<Byte> vector = new ArrayList<>();

        // Splitting into graphemes keeps multi-unit characters as one element for the table
        // lookups.
        List<String> chars = StringUtils.splitGraphemes(text);
        final int clen = chars.size();
        for (int j = 0; j < clen; j++) {
            String ch = chars.get(j);
            switch (ch) {
                // Handle escape sequences
                case "\\":
                    if (j + 1 >= clen) {
                        return bytes;
                    }

                    String next_ch = chars.get(j + 1);
                    // A backslash must be followed by a character in FIRST_GROUP, and must not be
                    // the final character, or encoding aborts.
                    if (!AppContext.FIRST_GROUP.contains(next_ch)) {
                        return bytes;
                    }

                    // The lookup key is the backslash plus the next character. If that pair is
                    // unmapped, only the backslash is dropped, and the next character is handled
                    // on the following iteration.
                    int code = CodeTable.nameToCode(ch + next_ch);
                    if (code > 0) {
                        byte b = (byte) code;
                        vector.add(b);
                        j++;
                    }
                    break;
                case "[":
                    int rbrace = -1;
                    // The closing bracket must lie within MAX_KEY_LENGTH characters of the opening
                    // one.
                    for (int k = j; k < j + AppContext.MAX_KEY_LENGTH && k < clen; k++) {
                        String kc = chars.get(k);
                        if ("]".equals(kc)) {
                            rbrace = k;
                            break;
                        }
                    }
                    if (rbrace == -1) {
                        return bytes;
                    }

                    // The tag text keeps both brackets and is uppercased before matching.
                    String tc = StringUtils.joinRange(chars, j, rbrace + 1)
                        .toUpperCase();

                    boolean matched = false;

                    final Set<Map.Entry<Integer, WildcardPattern>> entrySet = AppContext.WILDCARD_PATTERNS.entrySet();
                    // Pass 1: regex match, first hit wins
                    for (Map.Entry<Integer, WildcardPattern> entry : entrySet) {
                        WildcardPattern wildcard = entry.getValue();
                        if (wildcard.matchesRegex(tc)) {
                            matched = true;

                            final int command = entry.getKey();
                            vector.add((byte) 0xFC);
                            vector.add((byte) command);

                            if (wildcard.templateHasWildcards()) {
                                // The parameter digits lie between the regex's stripped prefix and
                                // the closing bracket.
                                String val = tc.substring(wildcard.getStrippedRegex()
                                    .length(), tc.length() - 1);
                                if (val.length() % 2 != 0) {
                                    // Appending the int 0 adds the character '0', so "ABC" becomes
                                    // "ABC0".
                                    val += 0;
                                }

                                // Hex pairs, stored little-endian
                                List<Byte> values = new ArrayList<>();
                                for (int l = 0; l < val.length(); l += 2) {
                                    // Inserting at the front reverses the pairs into little-endian
                                    // order: "1234" yields 0x34, 0x12.
                                    values.add(0, (byte) HexFormat.parseHex(val.substring(l, l + 2)));
                                }
                                if (values.size() < wildcard.min - 2) {
                                    // At most one zero byte is added; with min 4 and "12" the
                                    // bytes become 0x12, 0x00.
                                    values.add((byte) 0);
                                }

                                vector.addAll(values);
                            }

                            // The loop increment then steps past the "]".
                            j = rbrace;
                            break;
                        }
                    }

                    // Pass 2: template match if pass 1 found nothing
                    if (!matched) {
                        for (Map.Entry<Integer, WildcardPattern> entry : entrySet) {
                            WildcardPattern wildcard = entry.getValue();
                            if (wildcard.matchesTemplate(tc)) {
                                matched = true;

                                int command = entry.getKey();
                                vector.add((byte) 0xFC);
                                vector.add((byte) command);

                                if (wildcard.templateHasWildcards()) {
                                    // In this pass the whole parameter text is parsed as a single
                                    // byte.
                                    byte val = (byte) HexFormat.parseHex(tc.substring(wildcard.getStrippedTemplate()
                                        .length(), tc.length() - 1));
                                    vector.add(val);
                                }

                                j = rbrace;
                            }
                        }
                    }

                    // An unrecognised bracket tag aborts the whole encoding.
                    if (!matched) {
                        return bytes;
                    }

                    break;
                case "\r":
                    // Ignored.
                    break;
                case "\n":
                    // A real newline encodes to 0xFE, the same byte CodeTable gives the escape
                    // pair.
                    vector.add((byte) 0xFE);
                    break;
                default: {
                    // `code` was declared in the backslash case; switch cases share one scope. Any
                    // character missing from CodeTable, lowercase letters included, aborts the
                    // encoding.
                    code = CodeTable.nameToCode(ch);
                    if (code == -1) {
                        return bytes;
                    }
                    vector.add((byte) code);
                    break;
                }
            }
        }

        // Valid, if it hasn't aborted yet.
        return TileSet.toByteArray(vector);
    }

}
