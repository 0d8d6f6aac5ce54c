package app.input.codec;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.app.core.core.core.util.StringUtils;
import app.util.HexFormat;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;
import app.cache.rom.tools.io.ActionListAdapter;
import app.tree.adapter.BaseListAdapter;
import app.util.fn.compare.TileSet;
import app.ui.base.MainThread;

public class RichTextItem {

    public int index = -1;

    public byte[] data = null;

    public final List<String> tokens = new ArrayList<>();

    public int position = -1;

    public String text = null;

    public RomAccessor reader;
    public int offset = 0;

    public String label = null;
    public boolean useHex = true;
    public boolean showCode = true;
    public int padWidth = 3;

    public boolean japanese = false;

    public Object tag = null;

    public RichTextItem() {
    }

    @NonNull
    public static String decodeText(boolean japanese, byte... bytes) {
        if (bytes == null || bytes.length == 0) return "";

        StringBuilder sb = new StringBuilder();
        boolean inJP = false;
        int len = bytes.length;

        for (int i = 0; i < len; i++) {
            int b1 = bytes[i] & 0xFF;
            int glyph = b1;
            // Pairing depends on ActionListAdapter.flag, not on the japanese argument,
            // which only reaches CodeMapper.lookupChar.
            if (ActionListAdapter.flag) {
                // With the two-byte table on, lead bytes 1 to 30 (except 6 and 27) pair with the
                // next byte only outside the Japanese run and only when that byte is below 247, so
                // a following control byte (0xF7 and up) is not swallowed. Example: 0x05 0x41
                // gives glyph 0x0541.
                if (!inJP && b1 >= 1 && b1 <= 30
                        && b1 != 6 && b1 != 27
                        && len >= i + 2) {
                    int b2 = bytes[i + 1] & 0xFF;
                    if (b2 < 247) {
                        glyph = (b1 << 8) | b2;
                        i++;
                    }
                }
            } else {
                // Without the table, any lead byte 1 to 31 except 6 and 27 pairs with the next
                // byte, whatever its value, as long as one follows.
                if (b1 < 32 && b1 != 0
                        && b1 != 6 && b1 != 27
                        && len >= i + 2) {
                    glyph = ((bytes[i] & 0xFF) << 8) | (bytes[i + 1] & 0xFF);
                    i++;
                }
            }

            boolean handled = true;
            // A paired glyph is above 0xFF, so it never matches these cases and goes straight to
            // character lookup.
            switch (glyph) {
                // 0xF7 followed by 0 to 7 becomes "[dynamicN]". Any other second byte is kept as
                // two raw "\h" escapes, so no byte is lost. A trailing 0xF7 with nothing after it
                // falls through to character lookup.
                case 0xF7:
                    if (len >= i + 2) {
                        int b2 = bytes[++i] & 0xFF;
                        if (b2 < 8) {
                            sb.append("[dynamic").append(b2).append("]");
                        } else {
                            sb.append("\\hF7").append("\\h")
                                    .append(HexFormat.toPaddedHex(b2, 2));
                        }
                    } else {
                        handled = false;
                    }
                    break;

                case 0xF8:
                    if (len >= i + 2) {
                        byte lo = bytes[i + 1];
                        i++;
                        Layer layer = Layer.of(new byte[]{(byte) 0xF8, lo});
                        String name = AppContext.KEY_TAGS.getKey(layer);
                        if (name != null) {
                            String alias = AppContext.TAG_ALIASES.get(name);
                            sb.append(alias != null ? alias : name);
                        } else {
                            sb.append("\\hF8").append("\\h")
                                    .append(HexFormat.toPaddedHex(layer.byteAt(1), 2));
                        }
                    } else {
                        handled = false;
                    }
                    break;

                case 0xF9:
                    if (len >= i + 2) {
                        byte lo = bytes[i + 1];
                        i++;
                        Layer layer = Layer.of(new byte[]{(byte) 0xF9, lo});
                        String name = AppContext.SYMBOL_TAGS.getKey(layer);
                        if (name != null) {
                            sb.append(name);
                        } else {
                            sb.append("\\hF9").append("\\h")
                                    .append(HexFormat.toPaddedHex(layer.byteAt(1), 2));
                        }
                    } else {
                        handled = false;
                    }
                    break;

                case 0xFC:
                    if (i + 1 < len) {
                        byte ref = bytes[i + 1];
                        WildcardPattern pattern = AppContext.WILDCARD_PATTERNS.get((int) ref);
                        // pattern.min counts the 0xFC byte, the ref byte and every parameter
                        // byte. The check guarantees that all parameter bytes exist before any are
                        // read.
                        if (pattern != null && i + pattern.min <= len) {
                            if (ActionListAdapter.flag) {
                                // These two labels switch the Japanese run on and off. That run
                                // affects pairing and character lookup for every later byte.
                                if ("[日文]".equals(pattern.template)) inJP = true;
                                if ("[英文]".equals(pattern.template)) inJP = false;
                            }
                            List<Integer> params = new ArrayList<>();
                            boolean simple = true;
                            for (int j = i + 2; j <= i + pattern.min - 1; j++) {
                                int val = bytes[j] & 0xFF;
                                // Multi-byte parameters are read little-endian.
                                for (int extra = 1; extra < pattern.step; extra++) {
                                    val |= (bytes[j + extra] & 0xFF) << (extra * 8);
                                    j++;
                                }
                                // A value above maxValue cannot be written in the bracket form, so
                                // the whole code falls back to raw escapes.
                                if (val > pattern.max) simple = false;
                                params.add(val);
                            }
                            if (simple) {
                                sb.append(pattern.getStrippedTemplate());
                                for (Integer val : params) {
                                    String part = HexFormat.toPaddedHex(val, pattern.step * 2);
                                    if (pattern.step > 1) {
                                        // Only one leading "00" is removed. Example: width 2,
                                        // value 0x0012 pads to "0012" and prints as "12"; value
                                        // 0x1234 stays "1234".
                                        part = part.replaceFirst("^00", "");
                                    }
                                    sb.append(part);
                                }
                                sb.append("]");
                            } else {
                                sb.append("\\c").append("\\h").append(HexFormat.toPaddedHex(ref, 2));
                                for (int val : params) {
                                    sb.append("\\h").append(HexFormat.toPaddedHex(val, 2));
                                }
                            }
                            // This stops on the last parameter byte; the loop's i++ then steps
                            // past it.
                            i += pattern.min - 1;
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                    break;

                case 0xFD:
                    if (len >= i + 2) {
                        byte lo = bytes[i + 1];
                        i++;
                        Layer layer = Layer.of(new byte[]{(byte) 0xFD, lo});
                        String name = AppContext.taskRunner.getKey(layer);
                        if (name != null) {
                            String alias = AppContext.TAG_ALIASES.get(name);
                            sb.append(alias != null ? alias : name);
                        } else {
                            sb.append("\\v").append("\\h")
                                    .append(HexFormat.toPaddedHex(layer.byteAt(1), 2));
                        }
                    } else {
                        handled = false;
                    }
                    break;

                default:
                    handled = false;
            }

            // Unnamed glyphs are written as "\h" pairs, high byte first, which encode() turns back
            // into the same bytes.
            if (!handled) {
                String ch = CodeMapper.lookupChar(glyph, inJP, japanese);
                if (ch.isEmpty()) {
                    if (glyph > 0xFF) {
                        sb.append("\\h").append(HexFormat.toPaddedHex(glyph >> 8, 2))
                                .append("\\h")
                                .append(HexFormat.toPaddedHex(glyph & 0xFF, 2));
                    } else {
                        sb.append("\\h").append(HexFormat.toPaddedHex(glyph, 2));
                    }
                } else {
                    sb.append(ch);
                }
            }
        }

        return sb.toString();
    }

    @NonNull
    public static byte[] encode(@Nullable String str, @Nullable List<String> unknownSink) {
        str = StringUtils.removeInvisible(str);
        if (str.isEmpty()) {
            return new byte[0];
        }

        List<Byte> bytes = new ArrayList<>();
        List<String> tokens = StringUtils.splitGraphemes(str);
        int size = tokens.size();

        for (int index = 0; index < size; index++) {
            String t = tokens.get(index);
            // A whole-token layer match wins over every escape and bracket rule below.
            Layer layer = AppContext.SYMBOL_TAGS.get(t);
            if (layer != null) {
                TileSet.addAll(bytes, layer.toBytes());
                continue;
            }

            switch (t) {
                case "\\": {
                    if (index + 1 < size) {
                        String nt = tokens.get(index + 1);
                        // An unknown escape is reported as "\" plus the next token, and that next
                        // token is not consumed, so it is encoded again on its own.
                        if (!AppContext.ALL_GROUPS.contains(nt)) {
                            if (unknownSink != null) unknownSink.add(t + nt);
                            break;
                        }

                        // "\h" followed by two hex digits encodes a raw byte.
                        if ("h".equals(nt)) {
                            int h1 = 0, h2 = 0;
                            boolean ok1 = false, ok2 = false;
                            String code = "";

                            if (index + 2 < size) {
                                String c1 = tokens.get(index + 2);
                                ok1 = HexFormat.isSingleHexChar(c1);
                                if (ok1) {
                                    code += c1;
                                    // The first hex digit is the high nibble. Example: "\h4A"
                                    // gives 0x40 | 0x0A = 0x4A.
                                    h1 = HexFormat.parseHex(c1) << 4;
                                }
                            }
                            if (ok1 && index + 3 < size) {
                                String c2 = tokens.get(index + 3);
                                if (HexFormat.isSingleHexChar(c2)) {
                                    code += c2;
                                    h2 = HexFormat.parseHex(c2);
                                }
                            }

                            if (code.length() == 2) {
                                bytes.add((byte) (h1 | h2));
                                // This skips the "h" token and both digit tokens.
                                index += 3;
                                break;
                            }
                            // With fewer than two hex digits only "\" is reported; the "h" and any
                            // digit are then encoded as ordinary tokens.
                            if (unknownSink != null) unknownSink.add("\\");
                            break;
                        }

                        String tok = t + nt;
                        int code = CodeMapper.codeOf(tok);
                        // A code of 0 or below counts as unknown. Only the low byte of the code is
                        // written.
                        if (code > 0) {
                            bytes.add((byte) code);
                            index++;
                        } else if (unknownSink != null) {
                            unknownSink.add(tok);
                        }
                    } else if (unknownSink != null) {
                        unknownSink.add("\\");
                    }
                    break;
                }

                case "[": {
                    // The closing "]" must be found within AppContext.MAX_KEY_LENGTH tokens of the "[",
                    // counting the "[" itself.
                    int limit = Math.min(size, index + AppContext.MAX_KEY_LENGTH);
                    int end = -1;
                    for (int j = index; j < limit; j++) {
                        if ("]".equals(tokens.get(j))) {
                            end = j;
                            break;
                        }
                    }

                    if (end != -1) {
                        String key = StringUtils
                                .joinRange(tokens, index, end + 1).toUpperCase();

                        // Lookup order matters: bracketCodes, then pendingList, then byName. The
                        // first hit is used.
                        Layer bracketLayer = AppContext.ALL_TAGS.get(key);
                        if (bracketLayer == null) bracketLayer = AppContext.HEX_TAGS.get(key);
                        if (bracketLayer == null) bracketLayer = AppContext.imagePtrCheck.get(key);

                        if (bracketLayer != null) {
                            TileSet.addAll(bytes, bracketLayer.toBytes());
                            index = end;
                        } else {
                            boolean matched = false;
                            for (java.util.Map.Entry<Integer, WildcardPattern> entry :
                                    AppContext.WILDCARD_PATTERNS.entrySet()) {
                                WildcardPattern pattern = entry.getValue();
                                if (pattern.matchesTemplate(key)) {
                                    int code = entry.getKey();
                                    bytes.add((byte) 0xFC);
                                    bytes.add((byte) code);
                                    if (pattern.templateHasWildcards()) {
                                        String body = key.substring(
                                                pattern.getStrippedTemplate().length(), key.length() - 1);
                                        // An odd digit count is padded to whole bytes: on the left
                                        // when values fit in one digit, otherwise on the right.
                                        if (body.length() % 2 != 0) {
                                            if (pattern.max < 0x10) body = "0" + body;
                                            else body = body + "0";
                                        }
                                        List<Byte> params = new ArrayList<>();
                                        for (int x = 0; x < body.length(); x += 2) {
                                            String byteStr = body.substring(x, x + 2);
                                            if (pattern.step == 1) {
                                                params.add((byte) HexFormat.parseHex(byteStr));
                                            } else {
                                                // For multi-byte parameters each new byte is
                                                // inserted at the front, so "[P1234]" with width 2
                                                // writes 0x34 0x12. This is the little-endian order
                                                // decodeText reads.
                                                params.add(0, (byte) HexFormat.parseHex(byteStr));
                                            }
                                        }
                                        // At most one zero byte is added here, however many are
                                        // short.
                                        if (params.size() < pattern.min - 2) {
                                            params.add((byte) 0);
                                        }
                                        bytes.addAll(params);
                                    }
                                    index = end;
                                    matched = true;
                                    break;
                                }
                            }

                            // Simple patterns are tried only when no full pattern matched.
                            if (!matched) {
                                for (java.util.Map.Entry<Integer, WildcardPattern> entry :
                                        AppContext.WILDCARD_PATTERNS.entrySet()) {
                                    WildcardPattern pattern = entry.getValue();
                                    if (pattern.matchesRegex(key)) {
                                        int code = entry.getKey();
                                        bytes.add((byte) 0xFC);
                                        bytes.add((byte) code);
                                        if (pattern.hasWildcards()) {
                                            String raw = key.substring(
                                                    pattern.getStrippedRegex().length(), key.length() - 1);
                                            bytes.add((byte) HexFormat.parseHex(raw));
                                        }
                                        index = end;
                                        matched = true;
                                    }
                                }
                            }

                            // On failure only "[" is reported and index stays put, so the rest of
                            // the bracket is encoded token by token.
                            if (!matched && unknownSink != null) {
                                unknownSink.add("[");
                            }
                        }
                    } else if (unknownSink != null) {
                        unknownSink.add("[");
                    }
                    break;
                }

                // "\r" is dropped so that CRLF and LF both give a single 0xFE.
                case "\r":
                    break;

                case "\n":
                    bytes.add((byte) 0xFE);
                    break;

                default: {
                    int code = CodeMapper.codeOf(t);
                    if (code == -1) {
                        if (unknownSink != null) unknownSink.add(t);
                    } else {
                        // Codes above 0xFF are written high byte first, matching the pairing in
                        // decodeText.
                        if (code > 0xFF) {
                            bytes.add((byte) (code >> 8));
                            bytes.add((byte) (code & 0xFF));
                        } else {
                            bytes.add((byte) code);
                        }
                    }
                    break;
                }
            }
        }

        return TileSet.toByteArray(bytes);
    }

    /**
     * A string starting with "?", the full-width "？" or "-", or equal (ignoring case) to one of
     * the listed names, counts as a placeholder. A null argument throws NullPointerException.
     */
    public static boolean isPlaceholder(String str) {
        return str.indexOf("?") == 0 || str.indexOf("？") == 0 || str.indexOf("-") == 0
                || str.toLowerCase().equals("new item") || str.toLowerCase().equals("newitem")
                || str.toLowerCase().equals("item")
                || str.toLowerCase().equals("temp");
    }

    public static String decode(byte... bytes) {
        return decodeText(false, bytes);
    }

    @NonNull
    public static byte[] encodeText(String text) {
        return encode(text, null);
    }

    private void notifyItemChangedLater(BaseListAdapter<?> adapter, int pos, Object payload) {
        // Loading happens before the posted refresh so that the rebind finds the text already
        // decoded.
        loadFromReader();
        adapter.runOnMainThread(() -> adapter.notifyItemChanged(pos, payload));
    }

    // Moves byte values 187..212 up by 26.
    public static void shiftRange(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            // 212 moves to 238, so results stay below the 0xF7 control range.
            if (v >= 187 && v <= 212) {
                bytes[i] = (byte) (v + 26);
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || RichTextItem.class != object.getClass()) return false;
        RichTextItem that = (RichTextItem) object;
        return this.position == that.position
                && Objects.equals(this.text, that.text)
                && Objects.equals(this.index, that.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, text, position);
    }

    @NonNull
    @Override
    public String toString() {
        String lbl = getLabel();
        if (TextUtils.isEmpty(lbl)) return fullText();
        String hex = indexText();
        if (TextUtils.isEmpty(hex)) return lbl + " " + getText();
        return hex + " " + lbl + " " + getText();
    }

    public int encodedLength() {
        // The +1 is the 0xFF terminator that getTerminatedBytes appends.
        return getBytes().length + 1;
    }

    public void setUseHex(boolean useHex) {
        this.useHex = useHex;
    }

    public RichTextItem prepared() {
        if (!hasData()) ensureData();
        return this;
    }

    public int getIndex() {
        return index;
    }

    public String indexText() {
        // Returns empty when there is no index (-1) or code display is off. Otherwise pads to
        // padWidth.
        if (index == -1 || !showCode) return "";
        String s = useHex ? HexFormat.toHexUpper(index) : String.valueOf(index);
        return StringUtils.padToLength(s, padWidth);
    }

    public final void ensureText() {
        // Empty data leaves text null, so getText returns "" without caching it.
        if (data != null && data.length != 0)
            text = decodeText(japanese, data);
    }

    public boolean isEmpty() {
        return getBytes().length == 0;
    }

    /**
     * True when the text encodes to at least one byte with no fragment left unencoded; a search
     * pattern that fails this is not searched for.
     */
    public boolean isValid() {
        return getBytes().length > 0 && tokens.isEmpty();
    }

    @NonNull
    public String getText() {
        if (hasText()) return text;
        ensureText();
        return (text == null ? "" : text);
    }

    public int getPosition() {
        return position;
    }

    /** getText under the name the world map editor uses. */
    @NonNull
    public String getName() {
        return getText();
    }

    public int getOffset() {
        return offset;
    }

    public RichTextItem copy() {
        // data is shared with the copy, not duplicated. label, showCode, padWidth, japanese and
        // tokens are not carried over.
        RichTextItem out = new RichTextItem();
        out.index = index;
        out.data = data;
        out.position = position;
        out.text = text;
        out.reader = reader;
        out.offset = offset;
        out.useHex = useHex;
        out.tag = tag;
        return out;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void notifyPositionChanged(@NonNull TextView tv, @NonNull BaseListAdapter<?> adapter,
                                      int pos, @Nullable Object payload) {
        // The current text is shown at once. If nothing is decoded yet, the row is loaded and
        // refreshed afterwards.
        tv.setText(fullText());
        if (!hasText()) {
            MainThread.runInBackground(() -> notifyItemChangedLater(adapter, pos, payload));
        }
    }

    /**
     * An unused item slot is named "????????": only 0xAC ('?') bytes before the 0xFF terminator.
     * Such a slot is free to take a special item.
     */
    public static boolean isSpecialItem(byte[] bytes) {
        int count = 0;
        for (byte b : bytes) {
            if (b == (byte) 0xFF) {
                break;
            }
            if (b != (byte) 0xAC) {
                return false;
            }
            count++;
        }
        return count > 0;
    }

    @NonNull
    public byte[] getTerminatedBytes() {
        byte[] base = getBytes();
        byte[] out = new byte[base.length + 1];
        System.arraycopy(base, 0, out, 0, base.length);
        out[base.length] = (byte) 0xFF;
        return out;
    }

    public boolean hasText() {
        return text != null;
    }

    public String getLabel() {
        return label;
    }

    public boolean isTokensEmpty() {
        return tokens.isEmpty();
    }

    public String fullText() {
        String idx = indexText();
        if (TextUtils.isEmpty(idx)) return getText();
        return idx + " " + getText();
    }

    public void setPadWidth(int padWidth) {
        this.padWidth = padWidth;
    }

    public String getPath() {
        if (!hasData()) ensureData();
        return ByteUtils.bytesToHex(data);
    }

    public boolean hasData() {
        return data != null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public RichTextItem withPosition(int pos) {
        this.position = pos;
        return this;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setShowCode(boolean showCode) {
        this.showCode = showCode;
    }

    public RichTextItem loadFromReader() {
        // This runs only for reader-backed entries (position not -1) whose text is not loaded yet.
        // Position 0 means an empty string, with no read.
        if (!hasText() && reader != null && position != -1) {
            if (position == 0) {
                data = new byte[0];
                text = "";
            } else {
                data = reader.readUntil(position, offset, -1);
                ensureText();
            }
        }
        return this;
    }

    public int getLength() {
        return getBytes().length;
    }

    @NonNull
    public byte[] getBytes() {
        // Never returns null. When neither data nor text is set, the result is an empty array.
        if (data == null) ensureData();
        return data == null ? new byte[0] : data;
    }

    public final void ensureData() {
        if (!hasData() && text != null) {
            // tokens is cleared first, so it holds only the fragments left unencoded by the latest
            // encode.
            tokens.clear();
            data = encode(text, tokens);
        }
    }

    @NonNull
    public List<String> getTokens() {
        return tokens;
    }

    public void setJapanese(boolean japanese) {
        this.japanese = japanese;
    }

    public String getTagText() {
        return tag == null ? null : tag.toString();
    }

    public RichTextItem(byte[] bytes) {
        // One trailing 0xFF terminator is stripped. Otherwise the given array is kept as is. A
        // null argument throws NullPointerException.
        if (bytes.length > 0 && bytes[bytes.length - 1] == (byte) 0xFF) {
            data = new byte[bytes.length - 1];
            System.arraycopy(bytes, 0, data, 0, bytes.length - 1);
        } else {
            data = bytes;
        }
    }

    public RichTextItem(CharSequence seq) {
        text = (seq == null ? "" : seq.toString());
    }

    public RichTextItem(int index, CharSequence seq) {
        this.index = index;
        text = (seq == null ? "" : seq.toString());
    }

    public RichTextItem(int index, CharSequence seq, int padWidth) {
        this.index = index;
        this.padWidth = padWidth;
        text = (seq == null ? "" : seq.toString());
    }

    public RichTextItem(RomAccessor reader, int position, int offset, boolean defer) {
        this.position = position;
        this.reader = reader;
        this.offset = offset;
    }

    public RichTextItem(RomAccessor accessor, int position) {
        int length = accessor.length();
        List<Byte> buffer = new ArrayList<>();
        this.position = position;
        int end = length;
        // The scan stops at the 0xFF terminator or after 3000 bytes. Text is decoded lazily later.
        for (int i = 0; i < 3000 && position < end; i++) {
            byte b = accessor.readByte(position + i);
            if (b == (byte) 0xFF) break;
            buffer.add(b);
        }
        // A run of 3000 bytes with no terminator is treated as an empty entry.
        if (buffer.size() >= 3000) {
            data = new byte[0];
        } else {
            data = TileSet.toByteArray(buffer);
        }
    }
}
