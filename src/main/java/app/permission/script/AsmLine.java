/*
 * Parses, checks and encodes one line of script source. getError splits the trimmed text into
 * operands, resolves the command through ScriptCommandTable, checks each operand against its
 * declared width and works out the encoded byte size. Directive codes from 400 upward emit no
 * opcode; instead they set the mode, status, size or index on the shared Script. collectLabels
 * then swaps label names for hex addresses, and toBytes encodes the entry and the rewritten
 * operands. getError must run first, because entry stays null until it does.
 */
package app.permission.script;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.regex.Pattern;

import app.app.core.core.core.util.StringUtils;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;
import app.input.codec.TagRecord;

/**
 * One instance per source line; its public fields are filled by getError and read later by
 * collectLabels, getSize and toBytes.
 */
public class AsmLine {

    /**
     * Shared with the other lines of the same script; directives write to it, and "@" address
     * checks read its status.
     */
    public Script script;

    public void collectLabels(List<String> labels, List<Integer> addresses) {
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            int destinationAddress = addresses.get(i);
            for (int j = 0; j < operands.length; j++) {
                if (operands[j].equals(label)) {
                    // entry must already be set by getError, or this dereference fails.
                    if (entry.code == 404)
                        operands[j] = "0x" + Integer.toHexString(destinationAddress);
                    else
                        operands[j] = "0x" + Integer.toHexString(RomAccessor.setFlag(destinationAddress));
                }
            }
        }
    }

    /**
     * i is a 1-based operand position, because operands[0] holds the command name. getError only
     * asks about dword operands. For example, code 6 treats only operand 2 as an address, and code
     * 92 treats operand 4 and every later one as addresses. The answer for code 200 depends on the
     * loaded ROM's game version.
     */
    public final boolean isAddressOperand(int command, int i) {
        switch (command) {
            case 4:
            case 5:
                return true;
            case 6:
            case 7:
            case 15:
            case 79:
            case 80:
            case 133:
                return i == 2;
            case 92:
                return i >= 4;
            case 103:
            case 120:
            case 155:
            case 211:
            case 219:
            case 223:
            case 134:
            case 135:
            case 136:
                return true;
            case 200:
                return rom.getGameVersion().isFireRedProject();
            case 301:
                return i == 1;
            default:
                return false;
        }
    }

    /**
     * 这些参数的值在 (0, 0x2000000] 范围内时会被转换为ROM地址。
     */
    public final boolean isIndexOperand(int command, int i) {
        // Only consulted for dword operands that isAddressOperand did not claim.
        switch (command) {
            case 18:
            case 21:
            case 29:
                return i == 2;
            case 30:
            case 31:
                return i == 1;
            case 32:
            case 35:
            case 36:
                return true;
            default:
                return false;
        }
    }

    /**
     * All validation failures in getError are returned through this, prefixed with the line
     * number.
     */
    public final String error(String message) {
        return "第" + lineNumber + "行: " + message;
    }

    /**
     * These type codes equal the operand width in bytes, which is why the size loop in getError
     * adds operandType values directly.
     */
    private static final int TYPE_BYTE = 1;
    private static final int TYPE_WORD = 2;
    private static final int TYPE_DWORD = 4;

    public int lineNumber;
    public String text;
    /**
     * Null until getError reaches the command lookup; blank lines leave it null.
     */
    public LabeledIntArray entry;
    public String[] operands;
    /**
     * Byte length worked out by getError; getSize overrides it for text and braille lines.
     */
    public int size = 0;
    /**
     * Set only for accepted 406 text lines; it then supplies both the size and the bytes.
     */
    public RichTextItem pendingText = null;
    /**
     * Set only for accepted 401 braille lines.
     */
    public TagRecord symbolTable = null;

    public RomAccessor rom;

    /**
     * The text is trimmed, so the first whitespace split in getError yields the command name at
     * index 0.
     */
    public AsmLine(int lineNumber, String text, RomAccessor rom, Script script) {
        this.lineNumber = lineNumber;
        this.text = text.trim();
        this.operands = new String[0];
        this.rom = rom;
        this.script = script;
    }

    public static int parseValue(String text) {
        int value = parseNumber(text);
        return value;
    }

    /**
     * Returns -1 for null, empty or unparseable input, so callers treat any negative value as
     * failure. Uppercasing makes "0x1f" and "0X1F" equivalent; Pattern.matches must match the
     * whole string. Hex above 0x7FFFFFFF overflows parseInt and also yields -1. Text that is
     * neither hex nor decimal is looked up, uppercased, in TileSet.VALUES.
     */
    public static int parseNumber(String text) {
        if (TextUtils.isEmpty(text))
            return -1;
        text = text.toUpperCase();
        int result = -1;
        if (Pattern.matches("^0X[0-9A-F]+", text)) {
            try {
                result = Integer.parseInt(text.substring(2), 16);
            } catch (NumberFormatException ignored) {
            }
        } else if (Pattern.matches("^[0-9]+", text)) {
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
            }
        } else {
            // A token like "0x12G" fails the hex pattern and ends up in this lookup.
            Integer parsed = TileSet.VALUES.get(text);
            if (parsed != null)
                result = parsed;
        }
        return result;
    }

    /**
     * Returns -2 for values that parse but exceed 16 bits (e.g. "0x10000" gives 65536, so -2), and
     * passes through -1 for unparseable input.
     */
    public static int parseWord(String word) {
        int value = parseNumber(word);
        return value > 65535 ? -2 : value;
    }

    /**
     * Same as parseWord with an 8-bit limit: "256" gives -2, "255" gives 255.
     */
    public static int parseByte(String word) {
        int value = parseNumber(word);
        return value > 0xFF ? -2 : value;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows the operands as rewritten by getError and collectLabels, e.g. "if1" and hex
        // addresses, not the original text.
        return TextUtils.join(" ", operands);
    }

    /**
     * Installs the per-operand widths on entry as a side effect and returns their count. The
     * layout byte itself is the first width. Layout 3 gives 4 operands; layouts 6 and 8 give 7;
     * layouts 1, 2, 4 and 7 give 6; any other value gives 5.
     */
    public final int getLayoutLength(int layout) {
        int[] sizes;
        switch (layout) {
            case 2:
            case 4:
            case 1:
            case 7:
                sizes = new int[]{1, 2, 2, 4, 4, 4};
                break;
            case 3:
                sizes = new int[]{1, 2, 2, 4};
                break;
            case 6:
            case 8:
                sizes = new int[]{1, 2, 2, 4, 4, 4, 4};
                break;
            default:
                sizes = new int[]{1, 2, 2, 4, 4};
                break;
        }
        entry.setArgSizes(sizes);
        return sizes.length;
    }

    /**
     * Returns null when the line is blank or valid, otherwise a message. It also sets entry,
     * operands and size, may mutate Script, and may rewrite operands in place.
     */
    public String getError() {
        if (text.matches("^\\s*$"))
            return null;
        // Because the text is trimmed, operands[0] is always the command token.
        operands = text.split("\\s+");
        String command = operands[0];
        // "if cond goto label" becomes ["if1", cond, label], and "if cond call label" becomes
        // ["if2", cond, label].
        if (command.equals("if")) {
            if (operands.length != 4) {
                return error("参数不足，应为4");
            }
            String m = operands[2];
            if (m.equals("goto")) {
                operands = new String[]{"if1", operands[1], operands[3]};
                command = "if1";
            } else if (m.equals("call")) {
                operands = new String[]{"if2", operands[1], operands[3]};
                command = "if2";
            } else {
                return error("参数错误");
            }
        }
        if (command.startsWith("@"))
            return error("动态地址错误");
        // An unknown name comes back with code -1 rather than null.
        entry = ScriptCommandTable.commandByName(command);
        // 未知命令
        if (entry.code == -1)
            return error("未知命令“" + command + "”");

        int code = entry.code;
        // For code 92 the operand count depends on the layout byte in operands[1]. An unparseable
        // layout (-1) is reported as too few operands.
        if (code == 92) {
            if (operands.length < 2)
                return error("参数不足，应为5");
            int layout = parseByte(operands[1]);
            if (layout == -1)
                return error("参数不足，应为5");
            if (layout == -2)
                return error("参数错误");
            int requiredOperands = getLayoutLength(layout);
            if (operands.length - 1 > requiredOperands)
                return error("参数过多，应为" + requiredOperands);
            if (operands.length - 1 < requiredOperands)
                return error("参数不足,应为" + requiredOperands);
            // requiredOperands is at least 4, so operands[2] and operands[3] exist here.
            int parsed = parseWord(operands[2]);
            if (parsed < 0)
                return error("参数错误");
            parsed = parseWord(operands[3]);
            if (parsed < 0)
                return error("参数错误");

            for (int i = 4; i < operands.length; i++) {
                parsed = parseValue(operands[i]);
                if (parsed < 0)
                    return error("参数错误");
            }
            // Each operand past the third is 4 bytes wide. For layout 1 that is 6 operands, so 6 +
            // 3*4 = 18, which is 1 opcode byte plus widths 1+2+2+4+4+4.
            size = 6 + (requiredOperands - 3) * 4;
            return null;
        }
        // 如果不是特殊命令，那么先进行命令参数检查
        if (code < 400) {
            int expectedCount = entry.operandCount();
            if (operands.length - 1 > expectedCount)
                return error("参数过多，应为" + expectedCount);
            if (operands.length - 1 < expectedCount)
                return error("参数不足,应为" + expectedCount);
            for (int i = 1; i <= expectedCount; i++) {
                int operandType = entry.operandType(i);
                int parsed;
                switch (operandType) {
                    case TYPE_BYTE:
                        parsed = parseByte(operands[i]);
                        if (parsed < 0)
                            return error("参数错误");
                        break;
                    case TYPE_WORD:
                        parsed = parseWord(operands[i]);
                        if (parsed < 0)
                            return error("参数错误");
                        break;
                    case TYPE_DWORD:
                        // A bare "@" is rejected. A mention token may stay unparseable only while
                        // the script status is not -1; any other address must parse to a
                        // non-negative value.
                        if (isAddressOperand(code, i)) {
                            String address = operands[i];
                            if ("@".equals(address)) {
                                return error("动态地址错误");
                            }
                            int addr = parseValue(operands[i]);
                            if (StringUtils.isMention(operands[i])) {
                                // 没指定动态地址
                                if (script.getStatus() == -1) {
                                    // 动态地址也不是合法的地址
                                    if (addr < 0)
                                        return error("动态地址错误");
                                }
                            } else if (addr < 0)
                                return error("参数有误");
                            // 地址小于0x8000000时转换为ROM地址
                            if (addr > 0 && addr < 0x8000000)
                                operands[i] = "0x" + Integer.toHexString(RomAccessor.setFlag(addr));
                        } else if (isIndexOperand(code, i)) {
                            // Values in (0, 0x2000000] are rewritten; zero, negatives and larger
                            // values are left as written. For codes 35 and 36 the low bit is set
                            // first, e.g. 0x100 becomes 0x101.
                            int addr = parseValue(operands[i]);
                            if (addr > 0 && addr <= 0x2000000) {
                                if (code == 35 || code == 36)
                                    addr |= 1;
                                operands[i] = "0x" + Integer.toHexString(RomAccessor.setFlag(addr));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // One opcode byte plus the widths of up to six operands; types of 0 or below are
            // skipped. For example, byte, word, dword gives 1+1+2+4 = 8.
            if (code < 300) {
                this.size = 1;
                for (int operandType = 1; operandType <= 6; operandType++) {
                    int thisSize = entry.operandType(operandType);
                    if (thisSize > 0)
                        this.size += thisSize;
                }
            } else {
                // These fixed sizes match the byte templates that toBytes emits for codes 301 to
                // 307; other 3xx codes get size 0.
                switch (code) {
                    case 301:
                        size = 8;
                        break;
                    case 302:
                        size = 12;
                        break;
                    case 303:
                        size = 17;
                        break;
                    case 304:
                    case 305:
                    case 307:
                        size = 7;
                        break;
                    case 306:
                        size = 10;
                        break;
                    default:
                        size = 0;
                        break;
                }
            }
        } else {
            // Every directive needs at least one token after its name.
            if (operands.length < 2)
                return error("参数不足，应为" + entry.operandCount());
            switch (code) {
                // Every "#braille " marker is removed, and the remaining text becomes the braille
                // payload. A zero-length TagRecord means the text was rejected. The size of 1 is
                // only a placeholder, since getSize uses symbolTable instead.
                case 401: {
                    size = 1;
                    final String MARK_BRAILLE = "#braille";
                    String newText = text.replace(MARK_BRAILLE + " ", "");
                    operands = new String[]{MARK_BRAILLE, newText};
                    TagRecord table = new TagRecord(newText, null);
                    if (table.getDataLength() == 0) {
                        return error("盲文只能是大写字母和控制符");
                    }
                    symbolTable = table;
                    script.setMode(5);
                    break;
                }
                // The value must be below rom.size(); it is stored as the script status.
                case 402: {
                    int mapIndex = parseValue(operands[1]);
                    if (mapIndex < 0 || mapIndex >= rom.size())
                        return error("参数错误");
                    script.setStatus(mapIndex);
                    script.setMode(6);
                    break;
                }
                case 403: {
                    int value = parseByte(operands[1]);
                    if (value < 0)
                        return error("参数错误");
                    script.setSize(value);
                    script.setMode(7);
                    break;
                }
                // Sets the start address. A mention token is accepted without a valid number only
                // when the script status is not -1; it is then registered as the address and the
                // script is closed. A plain number must lie in [0, rom.size()).
                case 404: {
                    String address = operands[1];
                    if ("@".equals(address)) {
                        return error("动态地址错误");
                    }
                    int index = parseValue(operands[1]);
                    if (StringUtils.isMention(operands[1])) {
                        // 支持用地址符号@地址来替换掉指令中的地址部分
                        if (script.getStatus() == -1) {
                            if (index < 0 ||
                                    index >= rom.size())
                                return error("缺少起始动态地址");
                        } else {
                            script.setScriptAddressIfAbsent(operands[1]);
                            script.close();
                        }
                    } else if (index < 0 || index >= rom.size())
                        return error("参数错误");
                    // A parsed positive address is stored in decimal form; index 0 is not stored.
                    if (index > 0)
                        script.setScriptAddressIfAbsent(Integer.toString(index));
                    // The script index is set to this line number.
                    script.setIndex(lineNumber);
                    script.setMode(1);
                    break;
                }
                // Data directive. operands[1] names the element type. In the default case
                // operands[1] is itself the first byte value, which is why that loop starts at 1.
                // size adds 1, 2 or 4 bytes per element.
                case 405: {
                    String type = operands[1];
                    size = 0;
                    switch (type) {
                        case "pointer":
                            for (int i = 2; i < operands.length; i++) {
                                int addr = parseValue(operands[i]);
                                if (addr == -1)
                                    return error("参数错误");
                                // Pointer values below 0x8000000 are rewritten through setFlag
                                // before encoding.
                                if (addr < 0x8000000)
                                    operands[i] = "0x" + Integer.toHexString(RomAccessor.setFlag(addr));
                                size += 4;
                            }
                            break;
                        case "byte":
                            for (int i = 2; i < operands.length; i++) {
                                if (parseByte(operands[i]) == -2)
                                    return error("参数错误");
                                if (parseByte(operands[i]) == -1)
                                    return error("参数错误");
                                size++;
                            }
                            break;
                        case "word":
                            for (int i = 2; i < operands.length; i++) {
                                if (parseWord(operands[i]) == -2)
                                    return error("参数错误");
                                if (parseWord(operands[i]) == -1)
                                    return error("参数错误");
                                size += 2;
                            }
                            break;
                        case "dword":
                            for (int i = 2; i < operands.length; i++) {
                                if (parseValue(operands[i]) == -1)
                                    return error("参数错误");
                                size += 4;
                            }
                            break;
                        default:
                            for (int i = 1; i < operands.length; i++) {
                                if (parseByte(operands[i]) == -2)
                                    return error("参数错误");
                                if (parseByte(operands[i]) == -1)
                                    return error("参数错误");
                                size++;
                            }
                            break;
                    }
                    script.setMode(3);
                    break;
                }
                // substring(2) drops the first two characters, such as a "= " prefix, and keeps
                // the rest as the message text. getTokens returns the pieces that could not be
                // converted; only an empty list accepts the line.
                case 406: {
                    size = 1;
                    String newText = text.substring(2);
                    operands = new String[]{"=", newText};
                    RichTextItem importMessage = new RichTextItem(newText);
                    importMessage.prepared();
                    List<String> unknownList = importMessage.getTokens();
                    if (unknownList.isEmpty()) {
                        pendingText = importMessage;
                        script.setMode(2);
                    } else
                        return error("出现未知的文本\n【" + StringUtils.join(unknownList, "、") + "】");
                    break;
                }
                // Any other directive just resets the script mode to 0.
                default:
                    script.setMode(0);
                    break;
            }
        }
        return null;
    }

    /**
     * A text payload takes precedence, then a braille table, then the size computed by getError.
     */
    public int getSize() {
        if (pendingText != null)
            return pendingText.getLength();
        if (symbolTable != null)
            return symbolTable.getTotalLength();
        return size;
    }

    /**
     * Expects getError to have returned null and labels to be resolved by collectLabels, because
     * every operand is re-parsed as a number here. Codes of 0 or below, such as the -1 of an
     * unknown command, give an empty array.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[0];
        int command = entry.code;
        if (command > 0) {

            if (command < 300) {
                bytes = new byte[this.size];
                bytes[0] = (byte) command;
                int i = 1;
                int operandCount = entry.operandCount();
                // Calling getLayoutLength again reinstalls the layout widths on entry, so
                // operandType(j) matches this line's layout.
                if (command == 92) {
                    int layout = parseByte(operands[1]);
                    operandCount = getLayoutLength(layout);
                }
                // i is the write cursor past the opcode byte and advances by each operand's width,
                // so it ends at this.size.
                for (int j = 1; j <= operandCount; j++) {
                    switch (entry.operandType(j)) {
                        case TYPE_BYTE:
                            bytes[i] = (byte) parseByte(operands[j]);
                            i++;
                            break;
                        case TYPE_WORD:
                            ByteUtils.writeShort(bytes, i, parseWord(operands[j]));
                            i += 2;
                            break;
                        case TYPE_DWORD:
                            ByteUtils.writeInt(bytes, i, parseValue(operands[j]));
                            i += 4;
                            break;
                    }
                }
            } else {
                if (command == 401) {
                    if (symbolTable != null) {
                        bytes = symbolTable.getData();
                    }
                } else if (command == 406) {
                    if (pendingText != null) {
                        bytes = pendingText.getBytes();
                    }
                } else if (command == 405) {
                    bytes = new byte[size];
                    // k walks the value operands after the type token, and the loop stops when
                    // bytes is full. This works because size was counted from the same operands.
                    int k = 2;
                    switch (operands[1]) {
                        case "byte":
                            for (int i = 0; i < bytes.length; i++, k++) {
                                bytes[i] = (byte) parseByte(operands[k]);
                            }
                            break;
                        case "word":
                            for (int i = 0; i < bytes.length; i += 2, k++) {
                                ByteUtils.writeShort(bytes, i, parseWord(operands[k]));
                            }
                            break;
                        case "dword":
                        case "pointer":
                            for (int i = 0; i < bytes.length; i += 4, k++) {
                                ByteUtils.writeInt(bytes, i, parseValue(operands[k]));
                            }
                            break;
                        default:
                            // In the default case there is no type token, so values start at
                            // operands[1].
                            k = 1;
                            for (int i = 0; i < bytes.length; i++, k++) {
                                bytes[i] = (byte) parseByte(operands[k]);
                            }
                            break;
                    }

                } else if (command == 301) {
                    // Fixed 8-byte template: byte 0 is 15, a dword from operand 1 goes at offset
                    // 2, byte 6 is 9, and operand 2 goes in the last byte.
                    bytes = new byte[]{
                            15,
                            0, 0, 0, 0, 0, 9,
                            0,};
                    ByteUtils.writeInt(bytes, 2, parseValue(operands[1]));
                    bytes[7] = (byte) parseByte(operands[2]);
                } else if (command == 302) {
                    // Two 5-byte groups starting with 26; the words from operands 1 and 2 land at
                    // offsets 3 and 8. The byte from operand 3 goes at offset 11, after the 9.
                    bytes = new byte[]{
                            26,
                            0, -0x80, 0, 0,
                            26,
                            1, -0x80, 0, 0, 9,
                            0
                    };
                    ByteUtils.writeShort(bytes, 3, parseWord(operands[1]));
                    ByteUtils.writeShort(bytes, 8, parseWord(operands[2]));
                    bytes[11] = (byte) parseByte(operands[3]);
                } else if (command == 303) {
                    // Three 5-byte groups receive words at offsets 3, 8 and 13, followed by two
                    // fixed bytes.
                    bytes = new byte[]{
                            26,
                            0, -0x80, 0, 0,
                            26,
                            1, -0x80, 0, 0,
                            26,
                            2, -0x80, 0, 0,
                            9,
                            9
                    };
                    ByteUtils.writeShort(bytes, 3, parseWord(operands[1]));
                    ByteUtils.writeShort(bytes, 8, parseWord(operands[2]));
                    ByteUtils.writeShort(bytes, 13, parseWord(operands[3]));
                } else if (command == 304) {
                    bytes = new byte[]{
                            26,
                            0,
                            -0x80,
                            0,
                            0,
                            9,
                            (byte) 0x7,
                    };
                    ByteUtils.writeShort(bytes, 3, parseWord(operands[1]));
                } else if (command == 305) {
                    bytes = new byte[]{
                            -74,
                            0,
                            0,
                            0,
                            0,
                            0,
                            -73,};
                    // Word, byte and word fill offsets 1 to 5 between the fixed first and last
                    // bytes.
                    ByteUtils.writeShort(bytes, 1, parseWord(operands[1]));
                    bytes[3] = (byte) parseByte(operands[2]);
                    ByteUtils.writeShort(bytes, 4, parseWord(operands[3]));
                } else if (command == 306) {
                    bytes = new byte[]{
                            -74,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0x25,
                            (byte) (0),
                            1,
                            0x27,};
                    ByteUtils.writeShort(bytes, 1, parseWord(operands[1]));
                    bytes[3] = (byte) parseByte(operands[2]);
                    ByteUtils.writeShort(bytes, 4, parseWord(operands[3]));
                    // The stored byte is the operand plus 55, e.g. operand 2 is written as 57.
                    bytes[7] = (byte) (parseByte(operands[4]) + 55);

                } else if (command == 307) {
                    bytes = new byte[]{
                            26,
                            0,
                            -0x80,
                            0,
                            0,
                            9,
                            (byte) 0x8
                    };
                    ByteUtils.writeShort(bytes, 3, parseWord(operands[1]));

                } else {
                    // Any other 3xx or 4xx code, e.g. 402, 403 or 404, encodes to nothing.
                    return new byte[0];
                }
            }
        }

        return bytes;
    }

    /**
     * -1 when getError has not reached the lookup (including blank lines) or when the command was
     * unknown.
     */
    public int getStatus() {
        return entry == null ? -1 : entry.code;
    }
}
