/*
 * Parses, caches, saves and serves translation dictionaries kept as brace-delimited key=value text
 * files. MapInfo reads a file one character at a time into a TileFormat header and a list of
 * GbaColor entries, wrapped in a HexFormat. writeDictFile writes the same layout back through a
 * temporary file. The static CACHE, keyed by file base name, is shared by BaseListAdapter and
 * TileSet, so either one reuses a single parsed instance until it is replaced or cleared.
 * BaseListAdapter walks ROM items by index through a RomAccessor and matches each item's encoded
 * bytes against a hash table built from the entries.
 */
package app.cache;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.tools.settings.AppPaths;
import app.assets.io.FileDeleter;
import app.assets.io.FileUtils2;
import app.gba.editor.core.rom.RomAccessor;
import app.input.codec.RichTextItem;
import app.util.PrefsHelper;
import app.activity.FileScanTask;
import lib.io.IoUtils;

public class HexFormat {

    /**
     * Header keys that parseFlags accepts; it checks only membership, so the order does not
     * matter.
     */
    public static final List<String> SETTING_KEYS = new ArrayList<String>() {{
        add("词典格式版本");
        add("词典类型");
        add("忽略大小写");
        add("覆盖模式");
    }};

    /**
     * Each label starts with its type number, which is the value firstNumber pulls out when a type
     * string is parsed.
     */
    public static final List<String> NAME_TYPE_LABELS = new ArrayList<String>() {{
        add("1 精灵名字");
        add("2 道具名字");
        add("3 技能名字");
        add("4 特性名字");
        add("5 静态地址匹配");
    }};

    /**
     * Entry keys that indexKeys keeps; any other column name is skipped.
     */
    public static final List<String> ENTRY_KEYS = new ArrayList<String>() {{
        add("原文");
        add("译文");
        add("地址");
        add("覆盖原文");
    }};

    /**
     * Final but mutable: setEntries changes this list in place, so anyone holding the result of
     * getEntries sees the change.
     */
    public final List<GbaColor> entries;
    public final File file;
    public final String name;
    public TileFormat format;

    /**
     * Keyed by file base name without extension, for example "a" for a.txt; shared by every
     * adapter and TileSet in the process.
     */
    public static final Map<String, HexFormat> CACHE = new HashMap<>();


    /**
     * Returns at once when the stored version is at least 16. Otherwise it extracts the bundled
     * archive into a temp folder. A new name is moved in; a name that exists with a different MD5
     * is moved in under a suffixed name, so the user's file stays. Identical files stay in temp
     * and are deleted with it.
     */
    public static void migrateDictionaries() {
        PrefsHelper prefs = prefs();

        if (prefs.getLong("DefDictVersion") >= 16)
            return;


        File dir = new File(AppPaths.translationDictDir);
        File tempDir = new File(dir, "temp");

        if (app.assets.io.TileFormat.extractAsset("translation_dict.zip", tempDir)) {
            // The version is stored before any file is moved, so the next call returns early
            // whatever the moves below do.
            prefs.putLong("DefDictVersion", 16);
            prefs.apply();
            Map<String, File> newFiles = indexFiles(tempDir);
            Map<String, File> oldFiles = indexFiles(dir);


            for (Map.Entry<String, File> entry : newFiles.entrySet()) {
                File dstFile = entry.getValue();
                String id = entry.getKey();
                File file = oldFiles.get(id);

                if (file == null) {
                    FileUtils2.moveFile(dstFile, new File(dir, id));
                } else if (!FileScanTask.md5File(dstFile).equals(FileScanTask.md5File(file))) {
                    // For example, an extracted a.txt that differs from the existing a.txt is
                    // saved as "a" plus the fixed suffix, next to the original.
                    FileUtils2.moveFile(dstFile, new File(dir, FileUtils2.baseName(id) + "-v2.0.3.7.beta.txt"));
                }
            }
        }

        // Runs even when extraction failed, so no partial temp folder is left behind.
        FileDeleter.delete(tempDir);
    }


    /**
     * Returns null on success or an error message. Output goes to a temp file that replaces the
     * target only when no error was set. The header written here holds only type and ignoreCase;
     * version and nested elements are not written. Exceptions are swallowed and leave the error as
     * it stood.
     */
    public static String writeDictFile(HexFormat format, File file) {
        File tempFile = FileUtils2.createTempFile();
        String error = null;
        FileWriter fileWriter = null;

        BufferedWriter bufferedWriter = null;
        PrintWriter out = null;

        try {
            tempFile.createNewFile();
            fileWriter = new FileWriter(tempFile, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            out = new PrintWriter(bufferedWriter);

            TileFormat resFormat = format.format;
            // header
            out.println("{");
            out.println("\t词典类型=" + resFormat.type);
            out.println("\t忽略大小写=" + (resFormat.ignoreCase ? "开" : "关"));
            out.println("}\n\n");

            List<GbaColor> entries = format.getEntries();

            GbaColor details;
            int index = 0;
            // Types above 4 write an address line and an overwrite line for each entry; lower
            // types write only original and translation.
            boolean isLarge = isLargeVersion(format.format.type);

            for (GbaColor entry : entries) {
                details = entry;
                out.println("{");

                if (isLarge) {
                    if (TextUtils.isEmpty(details.address)) {
                        error = "缺少地址参数，保存失败";
                        // Stops at the first entry with no address. If that is the first entry,
                        // index is still 0, so the check below replaces this message with the
                        // empty-content one.
                        break;
                    }

                    out.println("\t地址=" + details.address);
                }

                out.println("\t原文=" + details.original);
                out.println("\t译文=" + details.translation);
                if (isLarge) out.println("\t覆盖原文=" + details.overwriteMode);
                out.println("}\n");
                index++;
            }

            // index counts only entries fully written, so an empty list ends up here.
            if (index == 0) {
                error = "翻译内容为空，保存失败";
            }
        } catch (Exception ignored) {
            // write failures keep the error found so far
        } finally {
            IoUtils.closeQuietly(out, bufferedWriter, fileWriter);
        }

        // Only a successful write moves the temp file over the target; the delete below removes it
        // when nothing was moved.
        if (error == null) {
            FileUtils2.moveFile(tempFile, file);
        }

        tempFile.delete();
        return error;
    }

    /**
     * Matches ".txt" in any letter case; a missing or unreadable folder gives an empty array
     * instead of null.
     */
    public static File[] listDictFiles() {
        File cacheDir = new File(AppPaths.translationDictDir);
        File[] files = cacheDir.listFiles(file ->
                file.getName().toLowerCase().endsWith(".txt")
        );

        return files == null ? new File[0] : files;
    }


    public HexFormat(File file, TileFormat format, List<GbaColor> entries) {
        this.file = file;
        this.format = format;
        this.entries = entries;
        // The base name is also this dictionary's CACHE key, through register and replace.
        this.name = FileUtils2.baseName(file.getName());
    }


    public static PrefsHelper prefs() {
        return PrefsHelper.getInstance("TranslationDict");
    }


    public static HexFormat loadFormat(File dictFile) {
        return new MapInfo().parse(dictFile);
    }

    /**
     * Type 5 and above count as large: their entries carry addresses and use address-plus-hash
     * lookup keys.
     */
    public static boolean isLargeVersion(int type) {
        return type > 4;
    }


    /**
     * Takes the first run of digits, so "5 静态地址匹配" gives 5. Text with no digits gives 0, which
     * isValidType rejects.
     */
    public static int orderOf(String s) {
        return firstNumber(s);
    }


    /**
     * Any value other than the two switch values, including empty text, becomes the automatic
     * value. A null argument throws NullPointerException from the string switch.
     */
    public static String normalizeSwitch(String s) {
        switch (s) {
            case "开":
            case "关":
                return s;
            default:
                return "自动";
        }
    }


    /**
     * Indexes plain files by name only and skips subfolders. A null or unlistable folder yields an
     * empty map.
     */
    public static Map<String, File> indexFiles(File dir) {
        Map<String, File> index = new HashMap<>();
        if (dir == null) return index;

        File[] files = dir.listFiles();
        if (files == null) return index;

        for (File file : files) {
            if (file.isDirectory()) continue;
            index.put(file.getName(), file);
        }

        return index;
    }


    /**
     * A null map stores an empty ExtensionFragment, which replaces any sort order saved before.
     */
    public static void saveSortMap(Map<String, Integer> sortIndexMap) {
        PrefsHelper prefs = prefs();
        ExtensionFragment TJSONArray = new ExtensionFragment();

        if (sortIndexMap != null) {
            for (Map.Entry<String, Integer> entry : sortIndexMap.entrySet()) {
                TJSONArray.put(entry.getKey(), entry.getValue());
            }
        }

        prefs.putString("DictFileSortMap", TJSONArray.toString());
        prefs.apply();
    }


    /**
     * When nothing is stored, six default file names get positions 0 to 5. Otherwise every stored
     * key is read back, with Integer.MAX_VALUE passed as getInt's default.
     */
    @NonNull
    public static Map<String, Integer> loadSortMap() {
        PrefsHelper prefs = prefs();
        Map<String, Integer> sortMap = new HashMap<>();
        String metaString = prefs.getString("DictFileSortMap");

        if (TextUtils.isEmpty(metaString)) {
            sortMap.put("精灵名称_英-中.txt", 0);
            sortMap.put("道具名称_英-中.txt", 1);
            sortMap.put("技能名称_英-中.txt", 2);
            sortMap.put("特性名称_英-中.txt", 3);
            sortMap.put("绿宝石剧情文本_英-中.txt", 4);
            sortMap.put("火红剧情文本_英-中.txt", 5);
        } else {
            ExtensionFragment TJSONArray = new ExtensionFragment(metaString);
            Iterator<String> iterator = TJSONArray.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                sortMap.put(key, TJSONArray.getInt(key, Integer.MAX_VALUE));
            }
        }

        return sortMap;
    }


    /**
     * Returns the first digit run, for example "v12b3" gives 12, or 0 when there is none. A run
     * too long for int makes parseInt throw NumberFormatException.
     */
    public static int firstNumber(String text) {
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return Integer.parseInt(m.group());
        }

        return 0;
    }

    public String getName() {
        return name;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }


    public TileFormat getFormat() {
        return this.format;
    }

    /**
     * Clears first and then copies, so passing this object's own entries list leaves it empty.
     */
    public void setEntries(List<GbaColor> newEntries) {
        this.entries.clear();
        this.entries.addAll(newEntries);
    }


    public File getFile() {
        return file;
    }

    /**
     * Entries are copied one by one. The format copy shares its ElementConsumer objects, and the
     * File is shared.
     */
    public HexFormat copy() {
        List<GbaColor> newEntries = new ArrayList<>();

        for (GbaColor entry : this.entries) {
            newEntries.add(entry.copy());
        }

        return new HexFormat(this.file, this.format.copy(), newEntries);
    }

    public List<GbaColor> getEntries() {
        return entries;
    }


    /**
     * setFile must be called before the other methods, because dictName and dictFile start null.
     * index, cachedCount and hashes are per-adapter state reset by refresh.
     */
    public static class BaseListAdapter {

        public final RomAccessor reader;
        /**
         * Keys are an IntPair2 of address and byte hash, or of the hash alone. The table is filled
         * lazily by getHashes and emptied by refresh.
         */
        public final Map<IntPair2, String> hashes = new HashMap<>();

        public String dictName;
        public File dictFile;
        public int index = 0;
        /**
         * null means getCount has not computed the count since the last refresh.
         */
        public Integer cachedCount = null;


        public BaseListAdapter(RomAccessor r) {
            reader = r;
            r.noop();
        }


        /**
         * Exposed to WebView JavaScript through JavascriptInterface; returns the reader's unsigned
         * byte at the given position.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public int L(int index) {
            return reader.readUnsignedByte(index);
        }


        /**
         * Large types start reading at index 0 and others at 1. Only per-adapter caches are
         * dropped; the parsed dictionary stays in CACHE, so file edits are not re-read here.
         */
        public void refresh() {
            HexFormat format = loadDict();
            index = isLargeVersion(format.format.type) ? 0 : 1;
            cachedCount = null;
            hashes.clear();
        }


        /**
         * Synchronized on this adapter: the first call parses dictFile and stores the result under
         * dictName, and later calls return the cached object.
         */
        public synchronized HexFormat loadDict() {
            HexFormat format = CACHE.get(dictName);
            if (format != null) return format;
            format = HexFormat.loadFormat(dictFile);
            CACHE.put(dictName, format);
            return format;
        }


        /**
         * U+3000 becomes a space. U+FF01 to U+FF5E shift down by 65248 to ASCII, for example 'Ａ'
         * (U+FF21) becomes 'A' (U+0041). The ASCII apostrophe becomes a right single quote.
         */
        public final String toHalfWidth(String input) {
            char c[] = new char[input.length()];
            input.getChars(0, input.length(), c, 0);
            for (int i = 0; i < c.length; i++) {
                if (c[i] == '\u3000') {
                    c[i] = ' ';
                } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                    c[i] = (char) (c[i] - 65248);
                } else {
                    switch (c[i]) {
                        case '\'':
                            c[i] = '’';
                            break;
                        case '；':
                            c[i] = ';';
                            break;
                        case '（':
                            c[i] = '(';
                            break;
                        case '）':
                            c[i] = ')';
                            break;
                    }
                }
            }

            return new String(c);
        }


        /**
         * Built once after each refresh. Each entry with both original and translation non-empty
         * is normalised the same way lookup's bytes are expected to be: half-width, then
         * lowercased when ignoreCase is set. It is then encoded and hashed with Arrays.hashCode.
         * When entries share a key, the later one wins.
         */
        public final Map<IntPair2, String> getHashes() {
            HexFormat find = loadDict();
            if (!hashes.isEmpty()) return hashes;

            for (GbaColor entry : (List<GbaColor>) entriesOf(find)) {
                if (!TextUtils.isEmpty(entry.original) && !TextUtils.isEmpty(entry.translation)) {
                    String original = toHalfWidth(entry.original);
                    if (find.format.ignoreCase) {
                        original = original.toLowerCase();
                    }

                    byte[] currentBytes = RichTextItem.encodeText(original);
                    String translation = toHalfWidth(entry.translation);
                    int id = app.util.HexFormat.parseHex(entry.address);
                    // An address that parses above 0 gives the two-part key; anything else falls
                    // back to the hash-only key.
                    IntPair2 key = id > 0 ? new IntPair2(id, Arrays.hashCode(currentBytes)) :
                            new IntPair2(Arrays.hashCode(currentBytes));
                    hashes.put(key, translation);
                }
            }

            return hashes;
        }


        /**
         * Takes the name without extension as the cache key, then refresh loads the dictionary and
         * resets the cursor.
         */
        public void setFile(File dictFile) {
            this.dictFile = dictFile;
            this.dictName = FileUtils2.baseName(dictFile.getName());
            refresh();
        }


        /**
         * Types 5 and 6 return the entry count; every other type returns -1, meaning no fixed
         * count. The value is kept until refresh.
         */
        public final int getCount() {
            int result;

            if (cachedCount == null) {
                HexFormat format = loadDict();
                switch (format.format.type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        result = -1;
                        break;

                    case 5:
                    case 6:
                        result = entriesOf(format).size();
                        break;

                    case 7:
                        result = -1;
                        break;

                    default:
                        result = -1;
                        break;
                }

                cachedCount = result;
            }

            return cachedCount;
        }


        /**
         * Empty input gives null. The ignoreCase branch parallels the lowercasing in getHashes.
         * Large types look up with the address and the hash, other types with the hash alone.
         */
        public String lookup(int id, byte[] bytes) {
            if (bytes.length == 0) {
                return null;
            }

            TileFormat format = loadDict().format;
            if (format.ignoreCase) {
                RichTextItem.shiftRange(bytes);
            }
            return isLargeVersion(format.type) ?
                    getHashes().get(new IntPair2(id, Arrays.hashCode(bytes))) :
                    getHashes().get(new IntPair2(Arrays.hashCode(bytes)));
        }

        /**
         * Types 1 and 2 return fixed values, 3 and 4 return reader counts, and any other type
         * returns -1.
         */
        public int typeCode() {
            switch (loadDict().format.type) {
                case 1:
                    return 11;

                case 2:
                    return 14;

                case 3:
                    return reader.getNodeCount();

                case 4:
                    return reader.getTableCount();

                default:
                    return -1;
            }
        }


        @Nullable
        public RichTextItem nextItem() {
            // With a count, for example type 5 with 3 entries, indexes 0, 1 and 2 return items and
            // index 3 returns null. With -1 the count never ends the walk.
            int type = getCount();
            RichTextItem op = null;

            if (type != -1 && index >= type) {
                // 结束
                return null;
            }


            HexFormat format = loadDict();
            int type1 = format.format.type;
            switch (type1) {
                case 1:
                    // Types 1 to 4 read the item at the current index from the reader, so the walk
                    // ends on what the reader returns.
                    op = reader.getRowEntry(index);
                    break;

                case 2:
                    op = reader.getChunk(index);
                    break;

                case 3:
                    op = reader.getEntry(index);
                    break;

                case 4:
                    op = reader.getTableEntry(index);
                    break;

                case 5:
                    // A type 5 entry stores its item address as hex text; the item comes from the
                    // reader at that address and carries the entry's overwrite mode as its tag.
                    GbaColor entry = format.getEntries().get(index);
                    int id = app.util.HexFormat.parseHex(entry.address);
                    op = reader.getElement(id);
                    op.setTag(entry.overwriteMode);
                    break;
            }

            // Advances even when no case matched, such as type 6, which then returns null.
            index++;
            return op;
        }

    }


    /**
     * Another front on the static CACHE, keyed by file base name; clearCache empties it for every
     * adapter as well.
     */
    public static class TileSet {

        public File file;
        public String name;

        public void clearCache() {
            CACHE.clear();
        }


        /**
         * Same lazy load as BaseListAdapter.loadDict, but synchronized on this TileSet.
         */
        public synchronized HexFormat get() {
            HexFormat format = CACHE.get(this.name);
            if (format != null) return format;
            format = HexFormat.loadFormat(this.file);
            CACHE.put(this.name, format);
            return format;
        }


        public void setFile(File file) {
            this.file = file;
            this.name = FileUtils2.baseName(file.getName());
        }


        /**
         * Removing the old name first lets a renamed dictionary drop its previous key; when the
         * names match, the put just overwrites.
         */
        public void replace(String name, HexFormat format) {
            CACHE.remove(name);
            CACHE.put(format.getName(), format);
        }


        public HexFormat find(String name) {
            return CACHE.get(name);
        }


        public void register(HexFormat format) {
            CACHE.put(format.getName(), format);
        }
    }


    /**
     * Returns the live list itself, typed as a raw List.
     */
    public static List entriesOf(HexFormat f) {
        return f.entries;
    }


    /**
     * State values: 0 after an opening brace, 1 waiting for a key, 2 waiting for a value, 3 after
     * a value. One parse at a time per instance, since reader and state are fields.
     */
    public static class MapInfo {
        public BufferedReader reader = null;
        public FileReader fileReader = null;
        public int state = 0;


        /**
         * The first top-level block is the header. A nested "name={...}" block inside it becomes
         * an ElementConsumer. After the header closes, each top-level block is one entry. Parsing
         * stops at end of input, or as soon as the entry section starts with a type outside 1 to
         * 5, so such a file yields no entries.
         */
        public HexFormat parse(File file) {

            open(file);

            List<GbaColor> entries = new ArrayList<>();
            state = 0;
            TileFormat format = new TileFormat();
            String entryKey = null;
            ElementConsumer pending = null;
            GbaColor entry = null;
            int layer = 0;
            boolean inResource = false;

            char ch;

            while ((ch = readChar()) != '\0') {
                if (inResource && !format.isValidType()) break;


                switch (ch) {
                    case ' ':
                    case '\t':
                    case '\n':
                    case '\r':
                        // Whitespace always switches to key mode, so a key is read only after
                        // whitespace, and a value must start right after the '=' sign.
                        state = 1; // key
                        continue;

                    case '{':
                        if (!inResource) {
                            // A brace right after "key=" opens a named element; the header's own
                            // opening brace comes in state 0 and opens nothing.
                            if (state == 2) pending = new ElementConsumer(entryKey);
                        } else {
                            // In the entry section any opening brace starts a fresh entry,
                            // dropping one that was never closed.
                            entry = new GbaColor();
                        }

                        state = 0;
                        layer++;
                        break;
                    case '}':
                        // Checked before the decrement, so layer 1 here means a top-level block is
                        // closing.
                        if (layer == 1) {
                            if (!inResource) {
                                inResource = true;
                            } else {
                                // 资源关闭
                                if (entry != null) {
                                    entries.add(entry); // 添加到总资源列表
                                    entry = null;
                                }
                            }
                        } else {
                            if (!inResource && pending != null) {
                                // Elements are keyed by name, so a repeated name replaces the
                                // earlier element.
                                format.elements.put(ElementConsumer.nameOf(pending), pending);
                                pending = null;
                            }
                        }

                        layer--;
                        continue;
                }


                // Characters seen in state 0 or 3, such as a key not preceded by whitespace, are
                // dropped.
                switch (state) {
                    case 1: // key
                        entryKey = readKey(ch);
                        break;

                    case 2: // val
                        String val = readValue(ch);

                        // A value goes to the open element, else to the open entry, else to the
                        // header.
                        if (pending != null) {
                            pending.put(entryKey, val);
                        } else if (inResource) {
                            if (entry != null) entry.set(entryKey, val);
                        } else {
                            format.apply(entryKey, val);
                        }

                        entryKey = null;
                        state = 1;
                        break;
                }
            }


            close();
            return new HexFormat(file, format, entries);
        }


        public void close() {
            IoUtils.closeQuietly(reader, fileReader);
        }


        /**
         * Reads to the end of the line and uses up the line break, so spaces inside a value are
         * kept. A NUL character ends the value just as end of input does.
         */
        public final String readValue(char firstChar) {
            StringBuilder valBuilder = new StringBuilder();
            valBuilder.append(firstChar);
            char ch;

            while ((ch = readChar()) != '\0') {
                switch (ch) {
                    case '\n':
                    case '\r':
                        break;
                    default:
                        valBuilder.append(ch);
                        continue;
                }

                break;
            }

            state = 3;
            return valBuilder.toString();
        }


        /**
         * Reads up to an ASCII or full-width equals sign. Line breaks are not checked, so a line
         * with no '=' runs into the next line's key.
         */
        public final String readKey(char firstChar) {
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(firstChar);
            char ch;

            while ((ch = readChar()) != '\0') {
                switch (ch) {
                    case '=':
                    case '＝':
                        break;
                    default:
                        keyBuilder.append(ch);
                        continue;
                }

                break;
            }

            state = 2;
            return keyBuilder.toString();
        }


        /**
         * End of input and read errors both become '\0'. If open failed, reader is null and the
         * resulting exception is caught here as end of input.
         */
        public final char readChar() {
            int ch;

            try {
                ch = reader.read();
            } catch (Exception e) {
                e.printStackTrace();
                ch = -1;
            }

            return ch == -1 ? (char) 0 : (char) ch;
        }


        /**
         * Errors are only printed; parse then sees an empty file and returns a HexFormat with
         * default settings and no entries.
         */
        public final void open(File file) {
            try {
                fileReader = new FileReader(file);
                reader = new BufferedReader(fileReader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static class TileFormat {
        /**
         * Defaults: type 0 is invalid until the header sets a type, and ignoreCase starts on.
         */
        public String version = "1.0";
        public int type = 0;
        public boolean ignoreCase = true;
        public Map<String, ElementConsumer> elements = new HashMap<>();


        /**
         * The elements map is new, but the ElementConsumer objects in it are shared with the
         * source.
         */
        public TileFormat copy() {
            TileFormat newFormat = new TileFormat();
            newFormat.version = this.version;
            newFormat.type = this.type;
            newFormat.ignoreCase = this.ignoreCase;
            newFormat.elements = new HashMap<>(this.elements);
            return newFormat;
        }


        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append('\n').append('\t');
            builder.append("词典格式版本").append(this.version);
            builder.append('\n').append('\t');
            builder.append("词典类型").append(this.type);
            builder.append('\n').append('\t');
            builder.append("忽略大小写").append(this.ignoreCase ? "开" : "关");

            for (ElementConsumer element : this.elements.values()) {
                builder.append('\n').append(element.toString());
            }

            builder.append("\n}");
            return builder.toString();
        }


        /**
         * Valid types are 1 to 5, written in binary.
         */
        public boolean isValidType() {
            return this.type >= 0b1 && this.type <= 0b101;
        }


        /**
         * A null key and unknown keys are ignored. The type takes the first number in the value,
         * for example "5 静态地址匹配" gives 5. ignoreCase is on only for the exact switch value "开",
         * and every other value turns it off. The overwrite key is accepted but changes nothing.
         */
        public void apply(String key, String value) {
            if (key == null) return;

            switch (key) {
                case "词典格式版本":
                    version = value;
                    break;

                case "词典类型":
                    this.type = HexFormat.orderOf(value);
                    break;

                case "忽略大小写":
                    this.ignoreCase = "开".equals(value);
                    break;

                case "覆盖模式":
                    break;
            }
        }


        /**
         * Line-based form: a known key on one line and its value on the next non-empty line. Only
         * the first pair is applied, and then true is returned. For example "", "忽略大小写", "", "关"
         * turns ignoreCase off and returns true. When no pair is found, false is returned.
         */
        public boolean parseFlags(List<String> lines) {
            String currKey = null;
            int len = lines.size();

            for (int i = 0; i < len; i++) {
                String line = lines.get(i);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                if (currKey != null) {
                    apply(currKey, line);
                    return true;
                }

                if (SETTING_KEYS.contains(line)) {
                    currKey = line;
                }
            }


            return false;
        }
    }


    public static class ElementConsumer {
        /**
         * Repeated attribute keys keep the last value.
         */
        public final Map<String, String> attributes = new HashMap<>();
        public final String name;


        public ElementConsumer(String name) {
            this.name = name;
            // generated identifier, not kept
            String structName = "var_" + UUID.randomUUID().toString().replace("-", "");
        }


        public void put(String key, String value) {
            attributes.put(key, value);
        }


        public static String nameOf(ElementConsumer element) {
            return element.name;
        }


        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append('\t').append(this.name).append("={");

            Iterator<Map.Entry<String, String>> iterator = this.attributes.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.append('\n').append('\t').append('\t');
                builder.append(entry.getKey()).append('=').append(entry.getValue());
            }

            builder.append('\n').append('\t').append('}');
            return builder.toString();
        }
    }


    public static class GbaColor {
        /**
         * Maps each known entry key to its column position, for example ["x","译文","原文"] gives 译文
         * at 1 and 原文 at 2. A repeated key keeps its last position, and null is returned when no
         * known key is present.
         */
        public static Map<String, Integer> indexKeys(List<String> keys) {
            Map<String, Integer> index = new HashMap<>();

            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                if (!ENTRY_KEYS.contains(key)) continue;
                index.put(key, i);
            }


            if (index.isEmpty()) return null;

            return index;
        }

        public GbaColor() {
        }

        public GbaColor(String address, String original, String translation, String overwriteMode) {
            this.address = address;
            this.original = original;
            this.translation = translation;
            // Normalised so only the two switch values or the automatic value are stored; a null
            // mode throws here.
            this.overwriteMode = normalizeSwitch(overwriteMode);
        }

        /**
         * address starts empty and is not null; original and translation start null.
         */
        public String address = "", original, translation;
        public String overwriteMode = "自动";

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            // Address and overwrite lines are written only when an address is present, matching
            // the layout that large types use in writeDictFile.
            boolean valid = !TextUtils.isEmpty(this.address);

            if (valid) {
                builder.append('\n').append('\t').append("地址=").append(this.address);
            }

            builder.append('\n').append('\t').append("原文=").append(this.original);
            builder.append('\n').append('\t').append("译文=").append(this.translation);

            if (valid) {
                builder.append('\n').append('\t').append("覆盖原文=").append(this.overwriteMode);
            }

            builder.append("\n}");
            return builder.toString();
        }

        public GbaColor copy() {
            return new GbaColor(this.address, this.original, this.translation, this.overwriteMode);
        }


        /**
         * Unknown keys are ignored, and the overwrite value is normalised the same way as in the
         * constructor.
         */
        public void set(String key, String value) {
            if (key == null) return;

            switch (key) {
                case "地址":
                    address = value;
                    break;

                case "原文":
                    original = value;
                    break;

                case "译文":
                    translation = value;
                    break;

                case "覆盖原文":
                    overwriteMode = normalizeSwitch(value);
                    break;
            }
        }
    }
}
