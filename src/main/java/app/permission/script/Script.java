package app.permission.script;

import java.util.ArrayList;
import java.util.List;

import app.gba.editor.core.rom.RomAccessor;
import app.settings.AppPreferences;

/**
 * Holds the lines of one script, its address as a decimal string, and writes their bytes back
 * through a RomReader.
 */
public class Script {

    public int index;
    /**
     * Stays -1 until setSize is called; mode -1 means no mode is set, which getError checks.
     */
    public int size = -1;
    public int status = AppPreferences.getXseDefFreeSpace();
    public String scriptAddress = null;
    public List<AsmLine> lines = new ArrayList<>();
    public int cachedSize = 0;
    public int mode = -1;
    public boolean closed = false;

    public Script(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Script_").append(scriptAddress);
        for (AsmLine line : lines) {
            sb.append(line.toString()).append("\n");
        }
        return sb.toString();
    }

    public void addLine(AsmLine line) {
        lines.add(line);
    }

    // First line error, or a message when the script has content but no address.
    public String getError() {
        int totalSize = 0;
        boolean hasError = false;
        // Returns the first line error, so lines after it are not summed; hasError only looks at
        // lines up to that point.
        for (AsmLine line : lines) {
            String error = line.getError();
            if (!hasError) {
                hasError = line.getStatus() == 404;
            }
            if (error != null) return error;
            totalSize += line.getSize();
        }
        if (totalSize > 0 && scriptAddress == null) {
            // With a mode set and a 404 line seen, a missing address is not reported.
            if (mode != -1 && hasError) return null;
            // The reported number is index plus one per line with status -1 or 401 to 404, e.g.
            // index 10 with two such lines gives 12.
            int tempIndex = index;
            for (AsmLine line : lines) {
                int status = line.getStatus();
                if (status == -1 || (status >= 401 && status <= 404)) {
                    tempIndex++;
                }
            }
            return ("\u7B2C" + tempIndex + "\u884C: \u672A\u6307\u660E\u811A\u672C\u5730\u5740");
        }
        return null;
    }

    public void collectLabels(List<String> labels, List<Integer> offsets) {
        for (AsmLine line : lines) {
            line.collectLabels(labels, offsets);
        }
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setScriptAddress(int scriptAddress) {
        // Stored in decimal so writeTo's parseInt reads it back.
        this.scriptAddress = String.valueOf(scriptAddress);
    }

    public void setScriptAddressIfAbsent(String addr) {
        if (scriptAddress == null) scriptAddress = addr;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getScriptAddress() {
        return scriptAddress;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    public int totalSize() {
        // Zero means not yet summed, so an empty script is summed again on every call; lines added
        // after a non-zero sum are not counted.
        if (cachedSize == 0) {
            for (AsmLine line : lines) {
                cachedSize += line.getSize();
            }
        }
        return cachedSize;
    }

    // Writes each non-empty line at the script address; modes 2 and 5 add 0xFF after each line.
    public void writeTo(RomAccessor reader) {
        if (totalSize() > 0) {
            int offset = 0;
            // Only reached when totalSize is above zero; a null or non-decimal address makes
            // parseInt throw NumberFormatException.
            int baseOffset = Integer.parseInt(scriptAddress);
            for (AsmLine line : lines) {
                // Zero-size lines write nothing and get no 0xFF.
                if (line.getSize() > 0) {
                    byte[] bytes = line.toBytes();
                    reader.write(baseOffset + offset, bytes);
                    offset += bytes.length;
                    // E.g. 3- and 2-byte lines at 100 in mode 2: bytes at 100-102, 0xFF at 103,
                    // bytes at 104-105, 0xFF at 106.
                    if (mode == 2 || mode == 5) {
                        reader.writeByte(baseOffset + offset, 0xFF);
                        offset++;
                    }
                }
            }
        }
    }

    public void close() {
        closed = true;
    }

    // Size for the given command code, or -1 when the code is not listed.
    public static int operandSize(int opcode) {
        switch (opcode) {
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0xB9:
            case 0xBA:
            case 0xBB:
            case 0xBC:
                return 1;
            case 0x0F:
            case 0x67:
            case 0xDB:
            case 0xDF:
            case 0x85:
            case 0x9B:
            case 0xBD:
            case 0xBE:
            case 0xBF:
                return 2;
            case 0x78:
            case 0xD3:
                return 5;
            case 0x86:
            case 0x87:
            case 0x88:
                return 4;
            case 0x4F:
            case 0x50:
                return 3;
            default:
                return -1;
        }
    }
}
