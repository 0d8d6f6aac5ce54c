/*
 * Lazily loads a bundled patch binary and its text index of named symbols, extracting both from
 * app assets when missing or when the stored extraction version differs from 26. applyCheats takes
 * a fresh copy of the binary from getData, parses the index once through loadCheats, resolves each
 * non-reserved symbol to a ROM address by reflection on the session's mapping, and rewrites every
 * listed pointer in the copy. The loaded bytes and the parsed map are cached per instance, so
 * extraction only affects data not yet cached.
 */
package app.util;

import com.bralerex.tools.utils.rom.RomMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.tools.settings.AppPaths;
import app.assets.io.TileFormat;
import app.util.io.FileUtils;
import app.assets.io.FileUtils2;
import app.assets.io.FileDeleter;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class CheaterManager {
    /**
     * Names in this set are kept in the parsed index but skipped by applyCheats, so they are never
     * looked up on the mapping.
     */
    public static final Set<String> RESERVED_SYMBOLS = new HashSet<String>() {{
        add("Size");
        add("RomSpace");
        add("gNameLengthConfig");
        add("gQuantityLimit");
        add("exit_text");
        add("main_func");
        add("Chuan");
    }};

    /**
     * Cached bytes of the binary; null until the first getData call.
     */
    public byte[] data = null;
    public Map<String, Cheat> cheats = null;
    /**
     * Zero means not loaded yet, so an empty binary makes getDataLength reread the file on every
     * call.
     */
    public int dataLength = 0;
    public final RomAccessor session;

    public CheaterManager(RomAccessor session) {
        this.session = session;
    }

    /**
     * Callers get a new copy each time, so applyCheats can patch pointers without altering the
     * cached bytes.
     */
    public final byte[] getData() {
        if (data == null) {
            File cheaterDir = new File(AppPaths.filesDir, "CheaterBin");
            File binFile = new File(cheaterDir, "cheater_" + session.actionList.version.getProjectName() + ".bin");
            if (!binFile.exists() || PrefsHelper.getInstance().getInt("CheaterBinVersion") != 26) {
                extractCheaterFiles();
            }
            data = FileUtils2.readBytes(binFile);
            dataLength = data.length;
        }
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    public int getDataLength() {
        if (dataLength == 0) {
            getData();
        }
        return dataLength;
    }

    /**
     * Index format: a name line, optionally "name=hexLength", followed by one line starting with
     * "0x" holding comma-separated hex offsets into the binary.
     */
    public final Map<String, Cheat> loadCheats() {
        if (cheats != null) {
            return cheats;
        }
        File cheaterDir = new File(AppPaths.filesDir, "CheaterBin");
        File infoFile = new File(cheaterDir, "info_cheater_" + session.actionList.version.getProjectName() + ".txt");
        // The same version preference is checked here as in getData, so an extraction triggered by
        // either method satisfies the other.
        if (!infoFile.exists() || PrefsHelper.getInstance().getInt("CheaterBinVersion") != 26) {
            extractCheaterFiles();
        }
        List<String> lines = FileUtils.readLines(infoFile);
        Cheat currentCheat = null;
        Map<String, Cheat> cheatMap = new LinkedHashMap<>();
        for (String line : lines) {
            if (line.isEmpty()) {
                continue;
            }
            // Any line not starting with "0x" starts a new pending cheat; a name without "=" gets
            // length 0.
            if (!line.startsWith("0x")) {
                if (line.contains("=")) {
                    String[] parts = line.split("=");
                    String name = parts[0].trim();
                    String hexLength = parts[1].trim();
                    int length = HexFormat.parseHex(hexLength);
                    currentCheat = new Cheat(name, length);
                } else {
                    currentCheat = new Cheat(line, 0);
                }
            } else if (currentCheat != null) {
                String[] addressStrings = line.split(",");
                // A repeated name merges its offsets into the first Cheat, which keeps the first
                // length; the later length is dropped.
                Cheat existingCheat = cheatMap.get(currentCheat.name);
                if (existingCheat == null) {
                    existingCheat = currentCheat;
                } else {
                    existingCheat.addAddresses(currentCheat.addresses);
                }
                for (String addr : addressStrings) {
                    int address = HexFormat.parseHex(addr.trim());
                    existingCheat.addAddress(address);
                }
                cheatMap.put(currentCheat.name, existingCheat);
                // Only the first address line after a name line belongs to it
                currentCheat = null;
            }
        }
        cheats = cheatMap;
        return cheatMap;
    }

    /**
     * Calls a public no-argument method whose name equals the symbol; a non-Integer result counts
     * as -1, and any value of zero or below, like a reflection failure, throws with the symbol in
     * the message.
     */
    public final int resolveAddress(String name) {
        int address;
        RomMapping mapping = session.getActionList().getMapping();
        try {
            Object result = mapping.getClass().getMethod(name).invoke(mapping);
            address = result instanceof Integer ? (int) result : -1;
        } catch (Exception e) {
            throw new RuntimeException("查找函数地址失败：" + name);
        }
        if (address > 0) {
            return address;
        }
        throw new RuntimeException("查找函数地址失败：" + name);
    }

    public Cheat getCheat(String name) {
        return loadCheats().get(name);
    }

    public byte[] applyCheats() {
        byte[] cheaterData = getData();

        // The first symbol that cannot be resolved throws and aborts the whole patch.
        for (Cheat cheat : loadCheats().values()) {
            if (RESERVED_SYMBOLS.contains(cheat.name)) {
                continue;
            }
            int address = resolveAddress(cheat.name);
            // Relocate each stored pointer from the cheat's base to the ROM address
            for (int addr : cheat.addresses) {
                int value = ByteUtils.readIntAt(cheaterData, addr);
                // Example: stored value 0x120, cheat length 0x100, resolved address 0x08001000
                // gives 0x08001020.
                value = value - cheat.length + address;
                ByteUtils.writeInt(cheaterData, addr, value);
            }
        }
        return cheaterData;
    }

    /**
     * Deleting the whole directory first keeps no leftover files from an earlier extraction; the
     * version is stored only after extraction returns.
     */
    public final void extractCheaterFiles() {
        File cheaterDir = new File(AppPaths.filesDir, "CheaterBin");
        if (cheaterDir.exists()) {
            FileDeleter.delete(cheaterDir);
        }
        TileFormat.extractAsset("inner_cheater.bin", cheaterDir);
        PrefsHelper.getInstance().putInt("CheaterBinVersion", 26);
    }

    /**
     * One index entry: its offsets are positions in the binary, and length is the base subtracted
     * from each stored pointer before the resolved address is added.
     */
    public static class Cheat {
        public final List<Integer> addresses;
        public final String name;
        public final int length;

        public Cheat(String name, int length) {
            this.addresses = new ArrayList<>();
            this.name = name;
            this.length = length;
        }

        public void addAddress(int address) {
            addresses.add(address);
        }

        public void addAddresses(List<Integer> list) {
            addresses.addAll(list);
        }
    }
}
