/*
 * Gives the closed script lines consecutive addresses in one free block of the ROM, then writes
 * every line through the reader. addLine carries each line's status and size forward, and compile
 * searches from the last pair recorded. propagateEncoder comes after a successful compile.
 */
package app.permission.script;

import java.util.ArrayList;
import java.util.List;

import app.gba.editor.core.rom.RomAccessor;

public class ScriptCompiler {

    /**
     * Filled by compile: each old label and, at the same index in addresses, the new address it
     * got.
     */
    public final List<String> labels = new ArrayList<>();
    public final List<Integer> addresses = new ArrayList<>();
    public RomAccessor reader;
    public List<Script> lines;
    public int lineCount = 1;
    public int lastAddress = -1;
    public int lastLine = -1;
    public Script currentLine;

    public ScriptCompiler(RomAccessor reader) {
        this.reader = reader;
        this.lines = new ArrayList<>();
        addLine(1);
    }

    public void addLine(int baseAddress) {
        Script currentLine = new Script(baseAddress);
        if (this.currentLine != null) {
            // A status of -1 is not carried, so lastAddress keeps the last real value; a negative
            // size likewise leaves lastLine unchanged.
            int address = this.currentLine.getStatus();
            if (address != -1) {
                currentLine.setStatus(address);
                this.lastAddress = address;
            }
            int length = this.currentLine.getSize();
            if (length >= 0) {
                this.lastLine = length;
            }
        }
        this.currentLine = currentLine;
        this.lineCount = 1 + this.lineCount;
        this.lines.add(currentLine);
    }

    /**
     * Returns null when all is well, or a message: the free-space error when compile fails, else
     * the first repeated label among lines with mode 1 or more, tagged with that line's index.
     */
    public String validate() {
        if (compile()) {
            List<String> tmp = new ArrayList<>();
            for (Script line : lines) {
                String labelName = line.getScriptAddress();
                if (line.getMode() >= 1) {
                    if (labelName != null) {
                        if (!tmp.contains(labelName)) {
                            tmp.add(labelName);
                        } else {
                            return "第" + line.getIndex() + "行: 脚本地址冲突";
                        }
                    }
                }
            }
        } else {
            return "动态地址错误，无法找到空位地址";
        }
        return null;
    }

    public final boolean compile() {
        List<String> newLabels = new ArrayList<>();
        List<Integer> newAddresses = new ArrayList<>();
        labels.clear();
        addresses.clear();
        int totalSize = 0;
        // Only closed lines take space; with none, totalSize stays 0 and compile returns true with
        // both lists left empty.
        for (Script line : lines) {
            if (line.isClosed()) {
                totalSize += line.totalSize();
            }
        }
        if (totalSize > 0) {
            int freeSpace = -1;
            try {
                int fillByte;
                // The fill byte is the last recorded size when there is one; otherwise the byte at
                // lastAddress decides: 0 searches for 0, any other value for 0xff.
                if (lastLine != -1) {
                    fillByte = lastLine;
                } else {
                    if (reader.readUnsignedByte(lastAddress) == 0) {
                        fillByte = 0;
                    } else {
                        fillByte = 0xff;
                    }
                }
                // A read or search that throws leaves freeSpace at -1, so compile returns false.
                freeSpace = reader.searchSecond(totalSize, lastAddress, fillByte);
            } catch (Exception e) {
                // 忽略
            }
            if (freeSpace > 0) {
                // 依次为可变长度的脚本分配空位地址
                int offset = 0;
                for (Script line : lines) {
                    if (line.isClosed()) {
                        // Lines are packed back to back: from freeSpace 0x800000 with sizes 4 and
                        // 6 they get 0x800000 and 0x800004.
                        int address = freeSpace + offset;
                        offset += line.totalSize();
                        newLabels.add(line.getScriptAddress());
                        newAddresses.add(address);
                        line.setScriptAddress(address);
                    }
                }
            } else {
                return false;
            }
        }
        if (totalSize == 0) {
            return true;
        }
        if (!newLabels.isEmpty()) {
            for (Script line : lines) {
                line.collectLabels(newLabels, newAddresses);
            }
            labels.addAll(newLabels);
            addresses.addAll(newAddresses);
            return true;
        } else {
            return false;
        }
    }

    public List<Integer> getAddresses() {
        return addresses;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void propagateEncoder() {
        for (Script line : lines) {
            line.writeTo(reader);
        }
    }
}
