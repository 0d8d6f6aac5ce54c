/*
 * Builds the fixed catalogue of JavaScript completion entries for a script editor: top-level
 * globals, their dotted members, the nested "tools" members, and two keyword lists. Each entry is
 * parsed once in its constructor into a parent name, a short name with any trailing "()" removed,
 * and a depth of one plus its dot count. The constructor also fills the inherited label, insertion
 * text and text length through initFields. The groups map keys each member list by the depth its
 * entries share, and matchesPrefix compares a typed entry against a candidate by lowercased short
 * name, recording the inherited matchIndex.
 */
package app.resources.colors.palette.editor.jstype;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.css.rule.KeywordItem;
import app.resources.colors.palette.util.StringMatcher;

public class EmptyHolder extends KeywordItem {

    /**
     * Top-level names with no dot, so every entry here has depth 1 and a parentName equal to its
     * full name.
     */
    public static final List<EmptyHolder>
            imagePtrCheck = new ArrayList<EmptyHolder>(){
        {
            add(new EmptyHolder("document"));
            add(new EmptyHolder("console"));
            add(new EmptyHolder("window"));
            add(new EmptyHolder("localStorage"));
            add(new EmptyHolder("sessionStorage"));
            add(new EmptyHolder("tools"));
            add(new EmptyHolder("getSelection()", "获取选择的文本范围或光标的当前位置"));
            add(new EmptyHolder("setTimeout()", "设置延时定时器"));
            add(new EmptyHolder("clearTimeout()", "清除延时定时器"));
            add(new EmptyHolder("setInterval()", "设置重复定时器"));
            add(new EmptyHolder("clearInterval()", "清除重复定时器"));
            add(new EmptyHolder("View", "视图"));
            add(new EmptyHolder("Gravity", "对齐方式"));
            add(new EmptyHolder("InputType", "输入类型"));
            add(new EmptyHolder("Orientation", "方向"));
        }
    };

    /**
     * Every entry has exactly one dot and so depth 2; its parent part, such as "window" or
     * "tools", also appears as a name in the base list.
     */
    public static final List<EmptyHolder>
            apiMembers = new ArrayList<EmptyHolder>(){
        {
            add(new EmptyHolder("window.getSelection()", "获取选择的文本范围或光标的当前位置"));
            add(new EmptyHolder("window.setTimeout()", "设置延时定时器"));
            add(new EmptyHolder("window.clearTimeout()", "清除延时定时器"));
            add(new EmptyHolder("window.setInterval()", "设置重复定时器"));
            add(new EmptyHolder("window.clearInterval()", "清除重复定时器"));
            add(new EmptyHolder("document.createElement()", "通过标签名称创建一个元素"));
            add(new EmptyHolder("document.createTextNode()", "创建文本节点"));
            add(new EmptyHolder("document.getElementById()", "通过id获取元素"));
            add(new EmptyHolder("document.getElementsByClassName()", "通过类名获取元素"));
            add(new EmptyHolder("document.write()", "写入html或js代码"));
            add(new EmptyHolder("console.log()", "输出信息"));
            add(new EmptyHolder("console.error()", "输出错误信息"));
            add(new EmptyHolder("console.warn()", "输出警告信息"));
            add(new EmptyHolder("console.clear()", "清除当前控制台的所有输出"));
            add(new EmptyHolder("localStorage.clear()"));
            add(new EmptyHolder("localStorage.getItem()"));
            add(new EmptyHolder("localStorage.removeItem()"));
            add(new EmptyHolder("localStorage.setItem()"));
            add(new EmptyHolder("sessionStorage.clear()"));
            add(new EmptyHolder("sessionStorage.getItem()"));
            add(new EmptyHolder("sessionStorage.removeItem()"));
            add(new EmptyHolder("sessionStorage.setItem()"));
            add(new EmptyHolder("tools.android"));
            add(new EmptyHolder("tools.rom"));
            add(new EmptyHolder("View.VISIBLE", "显示"));
            add(new EmptyHolder("View.GONE", "隐藏"));
            add(new EmptyHolder("View.INVISIBLE", "不可见"));
            add(new EmptyHolder("Gravity.TOP", "居上"));
            add(new EmptyHolder("Gravity.BOTTOM", "居下"));
            add(new EmptyHolder("Gravity.LEFT", "居左"));
            add(new EmptyHolder("Gravity.RIGHT", "居右"));
            add(new EmptyHolder("Gravity.CENTER", "居中"));
            add(new EmptyHolder("Gravity.CENTER_VERTICAL", "垂直居中"));
            add(new EmptyHolder("Gravity.CENTER_HORIZONTAL", "水平居中"));
            add(new EmptyHolder("InputType.TEXT", "文本"));
            add(new EmptyHolder("InputType.NUMBER", "十进制数字"));
            add(new EmptyHolder("InputType.HEX", "十六进制数字"));
            add(new EmptyHolder("InputType.MULTILINE", "多行文本"));
            add(new EmptyHolder("Orientation.vertical", "垂直"));
            add(new EmptyHolder("Orientation.HORIZONTAL", "水平"));
        }
    };

    /**
     * Every entry has two dots and so depth 3, with parent "tools.android" or "tools.rom"; both
     * parents appear as depth-2 entries in the api list.
     */
    public static final List<EmptyHolder>
            toolsMembers = new ArrayList<EmptyHolder>(){
        {
            add(new EmptyHolder("tools.android.toast()", "显示提示"));
            add(new EmptyHolder("tools.android.getAppPackageName()", "获取App包名"));
            add(new EmptyHolder("tools.android.getAppVersionCode()", "获取App版本号"));
            add(new EmptyHolder("tools.android.getAppVersionName()", "获取App版本名"));
            add(new EmptyHolder("tools.android.setTitle()", "设置标题"));
            add(new EmptyHolder("tools.android.onBackPressed()", "监听返回键"));
            add(new EmptyHolder("tools.android.onPause()", "监听页面暂停"));
            add(new EmptyHolder("tools.android.onRestart()", "监听回到页面"));
            add(new EmptyHolder("tools.android.onStop()", "监听页面停止"));
            add(new EmptyHolder("tools.android.yesNoDialog()", "显示是否弹窗"));
            add(new EmptyHolder("tools.android.loadingDialog()", "显示加载弹窗"));
            add(new EmptyHolder("tools.rom.readU8()", "读取1字节"));
            add(new EmptyHolder("tools.rom.readU16()", "读取2字节"));
            add(new EmptyHolder("tools.rom.readU32()", "读取4字节"));
            add(new EmptyHolder("tools.rom.readAddress()", "读取地址"));
            add(new EmptyHolder("tools.rom.readData()", "读取数据"));
            add(new EmptyHolder("tools.rom.writeU8()", "写入1字节"));
            add(new EmptyHolder("tools.rom.writeU16()", "写入2字节"));
            add(new EmptyHolder("tools.rom.writeU32()", "写入4字节"));
            add(new EmptyHolder("tools.rom.writeAddress()", "写入地址指针"));
            add(new EmptyHolder("tools.rom.writeData()", "写入数据"));
            add(new EmptyHolder("tools.rom.readText()", "读取文本"));
            add(new EmptyHolder("tools.rom.writeText()", "写入文本"));
            add(new EmptyHolder("tools.rom.checkText()", "检查文本"));
            add(new EmptyHolder("tools.rom.findFreeFF00()", "查找空位"));
            add(new EmptyHolder("tools.rom.findFree00FF()", "查找空位"));
            add(new EmptyHolder("tools.rom.findFree()", "查找空位"));
            add(new EmptyHolder("tools.rom.findData()", "查找数据"));
            add(new EmptyHolder("tools.rom.readPic()", "读取图片"));
            add(new EmptyHolder("tools.rom.getName()", "获取游戏文件名"));
            add(new EmptyHolder("tools.rom.getVersion()", "获取游戏版本"));
            add(new EmptyHolder("tools.rom.loadGbaFile()", "选择游戏文件"));
            add(new EmptyHolder("tools.rom.size()", "游戏文件大小"));
            add(new EmptyHolder("tools.rom.isCoverMode()", "是否已开启覆盖模式"));
            add(new EmptyHolder("tools.rom.save()", "保存"));
            add(new EmptyHolder("tools.rom.lz77UnCompRom()", "解压rom数据"));
            add(new EmptyHolder("tools.rom.lz77UnCompData()", "解压数据"));
            add(new EmptyHolder("tools.rom.lz77CompressData()", "压缩数据"));
            add(new EmptyHolder("tools.rom.imageToData()", "图片转数据"));
            add(new EmptyHolder("tools.rom.importPicFile()", "导入图片"));
            add(new EmptyHolder("tools.rom.textToData()", "文本转数据"));
        }
    };

    /**
     * Keys 1, 2 and 3 equal the depth shared by the entries of each list. The getters read static
     * fields, and Java initializes static fields in textual order, so this map must stay below the
     * three lists or it would store nulls.
     */
    public static final Map<Integer, List<EmptyHolder>>
            groups = new HashMap<Integer, List<EmptyHolder>>(){
        {
            put(1, EmptyHolder.getBaseMembers());
            put(2, EmptyHolder.getApiMembers());
            put(3, EmptyHolder.getToolsMembers());
        }
    };

    /**
     * TileSet.Keyword makes the constructor append a space to the insertion text, so "var" inserts
     * "var " with textLength 4.
     */
    public static final List<EmptyHolder> keywords =
            fromNames(TileSet.Keyword,
                    "boolean", "byte", "case", "const",
                    "default", "double", "float", "enum",
                    "function", "int", "let", "long",
                    "new", "typeof", "var");

    /**
     * Keyword2 gets no trailing space; an entry ending in ")" such as "if()" has text length 4 and
     * textLength 3.
     */
    public static final List<EmptyHolder> keywords2 =
            fromNames(TileSet.Keyword2,
                    "break", "catch", "continue", "do",
                    "debugger", "else", "export", "false",
                    "null", "return", "this", "true",
                    "try", "eval()", "for()", "if()",
                    "switch()", "while()");

    /**
     * Returns the shared static list itself, as a raw type, so changes made by a caller affect
     * every later reader.
     */
    public static List getToolsMembers() {
        return toolsMembers;
    }

    public static List getKeywords() {
        return keywords;
    }

    public static List getKeywords2() {
        return keywords2;
    }

    public static List getApiMembers() {
        return apiMembers;
    }

    /**
     * Holds keywords first, then keywords2. It must stay below both fields, since an earlier
     * position would pass a still-null list to addAll and throw during class initialization.
     */
    public static final List<EmptyHolder> all = new ArrayList<EmptyHolder>(){{
        addAll(getKeywords());
        addAll(getKeywords2());
    }};

    public static List getBaseMembers() {
        return imagePtrCheck;
    }

    /**
     * Cache filled by getLowerName; null means it has not been computed yet.
     */
    public String lowerCaseName = null;
    /**
     * Set to 1 before the constructor body runs; the body then adds one per dot in the name.
     */
    public int depth = 1;
    public final String parentName, shortName, fullName;
    /**
     * True when the full name ends with ')'; it shortens textLength by one.
     */
    public final boolean colorSpinner;

    public enum TileSet {
        None,
        Api,
        Method,
        Identifier,
        Extra,
        Keyword,
        Keyword2
    }

    /**
     * Each name becomes an entry with an empty description and the given set, collected into a new
     * list in argument order.
     */
    public static List<EmptyHolder> fromNames(TileSet set, String... names) {
        final List<EmptyHolder> items = new ArrayList<>();
        for (String name : names) {
            items.add(new EmptyHolder(name, "", set));
        }
        return items;
    }

    @NonNull
    @Override
    public String toString() {
        return fullName;
    }

    /**
     * Writes the inherited label, text and textLength. For "setTimeout()" the text has 12
     * characters and textLength is 11, the offset between the two parentheses.
     */
    public final void initFields(String label, String text, boolean isColorSpinner) {
        this.label = label;
        this.text = text;
        this.textLength = text.length()
                - (isColorSpinner ? 1 : 0);
    }

    public EmptyHolder(String name) {
        this(name, "", TileSet.None);
    }

    public EmptyHolder(final String name, final String description) {
        this(name, description, TileSet.None);
    }

    /**
     * An empty name throws StringIndexOutOfBoundsException at the charAt(length - 1) check.
     */
    public EmptyHolder(final String name,
                       final String description,
                       final TileSet tileSet) {
        fullName = name;
        this.description = description;
        final int lastDot = name.lastIndexOf('.');
        colorSpinner = name.charAt(name.length() - 1) == ')';
        // Without a dot the parent keeps its parentheses: "setTimeout()" gives parent
        // "setTimeout()" and short name "setTimeout". Only a final "()" is stripped.
        if (lastDot == -1) {
            parentName = name;
            shortName = name.replaceFirst("\\(\\)$", "");
        }
        else {
            // For "tools.rom.readU8()" the last dot is at index 9, giving parent "tools.rom" and
            // short name "readU8". A name ending in a dot, such as "window.", yields an empty
            // short name.
            parentName = name.substring(0, lastDot);
            shortName = name.substring(lastDot + 1).replaceFirst("\\(\\)$", "");
        }

        //计算深度
        Pattern p = Pattern.compile("\\.");
        Matcher m = p.matcher(name);
        // Each '.' found adds one, so "tools.rom.readU8()" ends with depth 3.
        while (m.find()) {
            depth += 1;
        }

        // The label is the short name, while the text keeps the full dotted name and parentheses.
        initFields(shortName,
                (tileSet == TileSet.Keyword ? name + " " : name),
                colorSpinner);
    }

    /**
     * Lowercases the short name once and reuses the cached value on later calls.
     */
    public String getLowerName(){
        if (lowerCaseName == null){ lowerCaseName = shortName.toLowerCase(); }
        return lowerCaseName;
    }

    public int getDepth() { return depth; }

    public String getFullName() {
        return fullName;
    }

    /**
     * The argument is the typed entry. A depth-1 argument is compared by short name alone, without
     * checking this entry's parent or depth. A deeper argument must have exactly the same parent
     * name: "console.lo" checks "lo" against "log" of "console.log()", while "window.set" never
     * matches "document.write()".
     */
    public boolean matchesPrefix(EmptyHolder member){
        boolean result;
        if (member.depth == 1){
            matchIndex = StringMatcher.match(member.getLowerName(), getLowerName());
            result = matchIndex != -1;
        }else if (parentName.equals(member.parentName)){
            // A typed name ending in a dot, such as "window.", matches every entry with that
            // parent and sets matchIndex to 0.
            if (member.shortName.isEmpty()){
                matchIndex = 0;
                result = true;
            }else {
                matchIndex = StringMatcher.match(member.getLowerName(), getLowerName());
                result = matchIndex != -1;
            }
        }else {
            // matchIndex is not updated here, so it keeps whatever value an earlier call left.
            result = false;
        }

        return result;
    }
}
