/*
 * Supplies help text for an XSE script editor: a Chinese description and a label for each operand
 * of every script command, directive and raw data word. The constructor fills customCommands
 * through addCommand, and a static initializer builds one instance just to split those keys into
 * the keyword and directive lists. Twelve commands whose meaning varies between game versions are
 * answered instead from one of three static tables, picked by the static generation field, which
 * defaults to -1 and so selects the third table. trainerbattle operand labels are computed from
 * the battle type passed as extra text. getCommandDescription and getArgumentName are the entry
 * points, and both return an empty string rather than null when nothing is known.
 */
package app.highlight.highlight.highlight.app.lexer;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TextChangedDefaults {

    /**
     * Shared by every instance, so one setting governs all lookups at once: 0 selects gen1Args, 1
     * or 2 selects gen2Args, and any other value, including the default -1, selects gen3Args.
     * getTrainerBattleArg separately tests for 3 or 4.
     */
    public static int generation = -1;

    // Commands whose description differs between game versions; each of the three maps holds the same keys.
    public static final HashMap<String, String[]> gen1Args = new HashMap<String, String[]>() {{
        // In every table element 0 is the command's description and later elements label its
        // operands in order. A one-element array such as {"无"} has a description but no operand
        // labels, so getArgName returns "" for every index of that command.
        put("resetvars", new String[]{"获取当前时间", "无参数要求"});
        put("showbox", new String[]{"无"});
        put("hidebox", new String[]{"无"});
        put("clearbox", new String[]{"无"});
        put("cmd8a", new String[]{"种果树（setberrytree）", "果树id[1字节]", "树果编号[1字节]", "生长阶段[1字节]"});
        put("cmd96", new String[]{"判断新闻是否激活", "新闻类型[2字节]"});
        put("cmdb1", new String[]{"无"});
        put("cmdb2", new String[]{"无"});
        put("braille2", new String[]{"设置戏法屋/绿岭道馆房间布局", "布局编号[2字节]"});
        put("cmdd5", new String[]{"初始化戏法屋/绿岭道馆设置", "标识[2字节]"});
        put("cmdd6", new String[]{"完成戏法屋/绿岭道馆房间布局变化", "无参数要求"});
        put("bufferitems", new String[]{"执行戏法屋/绿岭道馆房间布局变化", "无参数要求"});
    }};

    /**
     * Chosen when generation is 1 or 2.
     */
    public static final HashMap<String, String[]> gen2Args = new HashMap<String, String[]>() {{
        put("resetvars", new String[]{"获取当前时间", "无参数要求"});
        put("showbox", new String[]{"显示一个像多选框那样的盒子", "左端坐标[1字节]", "顶端坐标[1字节]", "长度[1字节]", "高度[1字节]"});
        put("hidebox", new String[]{"隐藏盒子文本内容", "左端坐标[1字节]", "顶端坐标[1字节]", "长度[1字节]", "高度[1字节]"});
        put("clearbox", new String[]{"显示盒子文本内容", "左端坐标[1字节]", "顶端坐标[1字节]", "多选选项列表编号[1字节]", "是否能按B键退出，0为能，1为不能[1字节]"});
        put("cmd8a", new String[]{"种果树（setberrytree）", "果树id[1字节]", "树果编号[1字节]", "生长阶段[1字节]"});
        put("cmd96", new String[]{"获取价格折扣", "未知[2字节]"});
        put("cmdb1", new String[]{"添加电梯菜单项"});
        put("cmdb2", new String[]{"显示电梯菜单项"});
        put("braille2", new String[]{"无"});
        put("cmdd5", new String[]{"无"});
        put("cmdd6", new String[]{"无"});
        put("bufferitems", new String[]{"无"});
    }};

    /**
     * Chosen for any generation other than 0, 1 or 2, including the default -1.
     */
    public static final HashMap<String, String[]> gen3Args = new HashMap<String, String[]>() {{
        put("resetvars", new String[]{"重置变量0x8000，0x8001，0x8002", "无参数要求"});
        put("showbox", new String[]{"无"});
        put("hidebox", new String[]{"无"});
        put("clearbox", new String[]{"无"});
        put("cmd8a", new String[]{"无"});
        put("cmd96", new String[]{"无"});
        put("cmdb1", new String[]{"无"});
        put("cmdb2", new String[]{"无"});
        put("braille2", new String[]{"获取盲文文本长度", "盲文文本地址[4字节]"});
        put("cmdd5", new String[]{"无"});
        put("cmdd6", new String[]{"无"});
        put("bufferitems", new String[]{"缓存道具名称的复数形式", "缓冲区编号[1字节]", "道具编号[2字节]", "数量[2字节]"});
    }};

    /**
     * Per-instance table with the same layout as the static tables (description first, then
     * operand labels), but held as lists; only the constructor fills it, through addCommand. Its
     * entries for the twelve version-dependent commands are placeholders, because both lookup
     * methods consult gen1Args before this map.
     */
    public final HashMap<String, List<String>> customCommands = new HashMap<>();

    /**
     * Words the XSE highlighter knows, taken from the table the constructor fills: keywords are
     * the commands, file the directives without their '#' (so "#raw" gives "raw"), and enumNames
     * the raw data words that may follow "#raw".
     */
    public static final List<String> keywords = new ArrayList<>();
    public static final List<String> file = new ArrayList<>();
    /**
     * A fixed-size list from Arrays.asList. The constructor also registers these four words as
     * ordinary commands, so they appear in keywords too.
     */
    public static final List<String> enumNames = Arrays.asList("byte", "word", "dword", "pointer");

    static {
        // Runs once at class initialization, after keywords and file above are assigned, since
        // static initializers execute in textual order; placed above them it would add to null
        // lists. A full instance is built only to read its keys. HashMap key order is unspecified,
        // so neither list keeps the order in which commands were registered.
        for (String name : new TextChangedDefaults().customCommands.keySet()) {
            if (name.startsWith("#"))
                file.add(name.substring(1));
            else
                keywords.add(name);
        }
    }

    /**
     * Returns the label for operand argsIndex (0-based) of a version-dependent command, read at
     * element argsIndex + 1 of the table that generation selects. Unknown commands and indices
     * past the last label give "". Example: with generation 2, ("showbox", 3) reads gen2Args
     * element 4, the height label; with generation 0 the same call finds a one-element array and
     * returns "".
     */
    public final String getArgName(final String command, final int argsIndex) {
        String[] res;
        switch (generation) {
            case 0:
                res = gen1Args.get(command);
                break;
            case 1:
            case 2:
                res = gen2Args.get(command);
                break;
            default:
                res = gen3Args.get(command);
                break;
        }
        if (res == null)
            return "";
        // The +1 skips the description in slot 0, so a command with n labels accepts indices 0 to
        // n - 1.
        if ((argsIndex + 1) >= res.length)
            return "";

        return res[argsIndex + 1];
    }

    /**
     * Uses the same table choice as getArgName but returns slot 0. Every array in the three tables
     * has at least one element, so this read stays in range; unknown commands give "".
     */
    public final String getDescription(final String command) {
        String[] res;
        switch (generation) {
            case 0:
                res = gen1Args.get(command);
                break;
            case 1:
            case 2:
                res = gen2Args.get(command);
                break;
            default:
                res = gen3Args.get(command);
                break;
        }
        if (res == null)
            return "";

        return res[0];
    }

    /**
     * Labels the operands of trainerbattle, whose layout depends on its first operand, the battle
     * type. Indices 0 to 2 are the same for every type and return before battleType is read, so
     * its content doesn't matter there. From index 3 on, the parsed type n decides whether each
     * slot holds a text pointer, a script pointer or nothing, and generation 3 or 4 changes the
     * layout for type 9.
     */
    public final String getTrainerBattleArg(final int argsIndex, String battleType) {
        int n = 0;
        switch (argsIndex) {
            case 0:
                return "训练师战斗类型[1字节]";
            case 1:
                return "训练师编号[2字节]";
            case 2:
                return "人物事件id[2字节]";
        }
        // The type is read as lowercase hex with a 0x prefix or as plain decimal. Any other text,
        // such as "" or a symbol name, leaves n at 0 and gets the default layout. Uppercase hex
        // digits don't match, which is why getArgumentName lowercases the text first. A number too
        // large for an int makes parseInt throw NumberFormatException.
        if (battleType.matches("0x[0-9a-f]+"))
            n = Integer.parseInt(battleType.substring(2), 16);
        else if (battleType.matches("[0-9]+"))
            n = Integer.parseInt(battleType);
        switch (argsIndex) {
            // Example: type 3 puts the defeat text at index 3 and nothing at 4. Type 9 under
            // generation 3 or 4 puts the defeat text at 3 and the win text at 4. Every other type,
            // including 9 under any other generation, has the battle-start text at 3 and the
            // defeat text at 4.
            case 3:
                if (n == 3)
                    return "被击败后的文本地址[4字节]";
                else if (n == 9 && (generation == 3 || generation == 4))
                    return "被击败后的文本地址[4字节]";
                else
                    return "战斗开始的文本地址[4字节]";
            case 4:
                if (n == 3)
                    return "";
                else if (n == 9 && (generation == 3 || generation == 4))
                    return "训练师胜利后的文本地址[4字节]";
                else
                    return "被击败后的文本地址[4字节]";
            // Only types 1 and 2 take a script pointer here; types 4, 6, 7 and 8 take the text its
            // label gives for a party that is too small. All other types have no operand at this
            // index.
            case 5:
                if (n == 1 || n == 2) {
                    return "脚本地址[4字节]";
                } else if (n == 4 || n == 6 || n == 7 || n == 8) {
                    return "精灵不够的文本地址[4字节]";
                } else {
                    return "";
                }
            // Types 6 and 8 are the only ones with a seventh operand: a script pointer after the
            // index 5 text.
            case 6:
                if (n == 6 || n == 8) {
                    return "脚本地址[4字节]";
                } else {
                    return "";
                }
            default:
                return "";
        }
    }

    @NonNull
    public String getCommandDescription(final String command) {
        if (gen1Args.containsKey(command))
            return getDescription(command);

        List<String> res = customCommands.get(command);
        if (res == null)
            return "";

        // Every list the constructor registers has at least one element, so get(0) is in range.
        return res.get(0);
    }

    /**
     * Returns the label for operand argsIndex (0-based), checking the version tables first, then
     * trainerbattle, then customCommands. extramsg is read only for trainerbattle, where it
     * carries the battle-type operand; null becomes "", which falls back to type 0. Example:
     * ("setvar", 1, null) returns list element 2, the value label, while ("setvar", 2, null)
     * returns "" because that list has three elements.
     */
    @NonNull
    public String getArgumentName(final String command, final int argsIndex, final String extramsg) {
        if (gen1Args.containsKey(command))
            return getArgName(command, argsIndex);

        // This check must come before the customCommands lookup: the list registered for
        // trainerbattle holds only a description and would give "" for every operand. Lowercasing
        // lets input such as "0X0A" match the lowercase hex pattern.
        if ("trainerbattle".equals(command))
            return getTrainerBattleArg(argsIndex, extramsg != null ? extramsg.toLowerCase() : "");

        List<String> res = customCommands.get(command);
        if (res == null)
            return "";

        // The same bound as in getArgName: slot 0 is the description, so operand i lives at i + 1.
        if ((argsIndex + 1) >= res.size())
            return "";

        return res.get(argsIndex + 1);
    }

    /**
     * Registers a command or replaces an existing one; args[0] is the description and the rest are
     * operand labels. Arrays.asList wraps the varargs array as a fixed-size list, so the entry
     * can't later grow or shrink through that list.
     */
    public final void addCommand(final String command, final String... args) {
        customCommands.put(command, Arrays.asList(args));
    }

    /**
     * Registers every script command, then the '#' directives, then the four raw data words; a
     * later call with the same name would replace an earlier entry. The static initializer reads
     * these keys to fill keywords and file, so each name added here also becomes a highlighted
     * word.
     */
    public TextChangedDefaults() {
        addCommand("nop", "无", "无参数要求");
        addCommand("nop1", "无", "无参数要求");
        addCommand("end", "脚本结束的标志", "无参数要求");
        addCommand("return", "返回上一次执行call指令的地方", "无参数要求");
        addCommand("call", "跳转到目的地址上执行脚本", "脚本地址[4字节]");
        addCommand("goto", "跳转到目的地址上执行脚本", "脚本地址[4字节]");
        // if takes a call/goto selector between the condition and the address, so its list has
        // three operand labels.
        addCommand("if", "if-goto，if-call", "条件[1字节]", "call/goto", "脚本地址[4字节]");
        addCommand("if1", "如果最后一次比较的结果符合条件则执行goto", "条件[1字节]", "脚本地址[4字节]");
        addCommand("if2", "如果最后一次比较的结果符合条件则执行call", "条件[1字节]", "脚本地址[4字节]");
        addCommand("gotostd", "跳转执行内置脚本函数", "函数编号[1字节]");
        addCommand("callstd", "跳转执行内置脚本函数", "函数编号[1字节]");
        addCommand("gotostdif", "如果最后一次比较的结果符合条件，跳转执行内置脚本函数", "条件[1字节]", "函数编号[1字节]");
        addCommand("callstdif", "如果最后一次比较的结果符合条件，跳转执行内置脚本函数", "条件[1字节]", "函数编号[1字节]");
        addCommand("jumppram", "执行内存地址上的脚本", "无参数要求");
        addCommand("killscript", "停止脚本执行", "无参数要求");
        addCommand("setbyte", "设置“神秘事件”的状态", "数值[1字节]");
        addCommand("loadpointer", "读取一个指针", "脚本缓存库编号[1字节]", "地址[4字节]");
        addCommand("setbyte2", "向脚本缓存库写入1字节数据", "脚本缓存库编号[1字节]", "数值[1字节]");
        addCommand("writebytetooffset", "向RAM地址写入1字节数据", "数值[1字节]", "RAM地址[4字节]");
        addCommand("loadbytefrompointer", "读取指针指向的地址上的一个字节", "脚本缓存库编号[1字节]", "地址[4字节]");
        addCommand("setfarbyte", "读取脚本缓存库中1字节数据", "脚本缓存库编号[1字节]", "RAM地址[4字节]");
        addCommand("copyscriptbanks", "复制到脚本缓存库", "脚本缓存库编号[1字节]，目的脚本缓存库", "脚本缓存库编号[1字节]，源脚本缓存库");
        addCommand("copybyte", "复制一个字节", "目的地址[4字节]", "源地址[4字节]");
        addCommand("setvar", "变量赋值", "变量编号[2字节]", "数值[2字节]");
        addCommand("addvar", "变量加法", "变量编号[2字节]", "数值[2字节]");
        addCommand("subvar", "变量减法", "数值[2字节]");
        addCommand("copyvar", "变量复制", "变量编号[2字节]，目的变量", "变量编号[2字节]，源变量");
        addCommand("copyvarifnotzero", "变量复制，变量的值不为零", "变量编号[2字节]，目的变量", "变量编号[2字节]，源变量");
        addCommand("comparebanks", "对比两个脚本缓存库的值", "脚本缓存库编号[2字节]", "脚本缓存库编号[2字节]");
        addCommand("comparebanktobyte", "用1字节对比脚本缓存库1字节", "脚本缓存库编号[2字节]", "数值[1字节]");
        addCommand("comparebanktofarbyte", "对比两个脚本缓存库1字节", "脚本缓存库编号[1字节]", "地址[4字节]");
        addCommand("comparefarbytetobank", "用地址上的1字节对比脚本缓存库1字节", "地址[4字节]", "脚本缓存库编号[1字节]");
        addCommand("comparefarbytetobyte", "用1字节对比地址上的1字节", "地址[4字节]", "数值[1字节]");
        addCommand("comparefarbytes", "对比两个地址上的1字节", "地址[4字节]", "地址[4字节]");
        addCommand("compare", "对比变量和指定数值", "变量编号[2字节]", "数值[2字节]");
        addCommand("comparevars", "对比两个变量的值", "变量编号[2字节]", "变量编号[2字节]");
        addCommand("callasm", "调用ASM程序", "ASM程序地址+1[4字节]");
        addCommand("cmd24", "跳转到一段ASM程序（gotoasm）", "ASM程序地址+1[4字节]");
        addCommand("special", "调用特殊ASM函数", "函数编号[2字节]");
        addCommand("special2", "调用带参数的特殊ASM函数", "变量编号[2字节]", "函数编号[2字节]");
        addCommand("waitstate", "等待前面的指令完成", "无参数要求");
        addCommand("pause", "使脚本暂停一段时间", "时间[2字节]");
        addCommand("setflag", "设置flag状态为存在", "flag编号[2字节]");
        addCommand("clearflag", "清除flag", "flag编号[2字节]");
        addCommand("checkflag", "检查flag是否存在", "flag编号[2字节]");
        addCommand("cmd2c", "初始化时钟", "时[2字节]", "分[2字节]");
        addCommand("checkdailyflags", "检查每日flag，宝石版本专属", "无参数要求");
        // The empty description is a placeholder: resetvars is in the version tables, which both
        // lookup methods check first. The entries registered below for the other eleven
        // version-dependent commands, whether "", "无" or "未知", are likewise never read.
        addCommand("resetvars", "");
        addCommand("sound", "播放提示音", "提示音编号[2字节]");
        addCommand("checksound", "检查是否正在播放提示音或者背景音乐", "无参数要求");
        addCommand("fanfare", "将背景音乐放大", "背景音乐编号[2字节]");
        addCommand("waitfanfare", "等待背景音乐放大完成", "无参数要求");
        addCommand("playsong", "播放背景音乐", "背景音乐编号[2字节]", " 填充字节[1字节]");
        addCommand("playsong2", "记录背景音乐", "背景音乐编号[2字节]");
        addCommand("fadedefault", "将当前背景音乐淡出到默认背景音乐", "无参数要求");
        addCommand("fadesong", "将当前背景音乐淡出到指定背景音乐", "背景音乐编号[2字节]");
        addCommand("fadeout", "将当前背景音乐淡出", "淡出速度[1字节]");
        addCommand("fadein", "将当前背景音乐重新淡入", "淡入速度[1字节]");
        addCommand("warp", "将玩家传送到指定地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("warpmuted", "将玩家无声的传送到指定地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("warpwalk", "向上走一步并将玩家传送到指定地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("warphole", "使玩家掉落到指定地点", "地图库编号[1字节]", "地图编号[1字节]");
        addCommand("warpteleport", "使玩家旋转并掉落到指定地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("warp3", "设置待传送地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("setwarpplace", "设置动态的待传送地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("warp4", "设置潜水的待传送地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("warp5", "设置掉落的待传送地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("getplayerpos", "获取玩家坐标", "变量编号，X坐标[2字节]", "变量编号，Y坐标[2字节]");
        addCommand("countpokemon", "统计队伍中的精灵数量", "无参数要求");
        addCommand("additem", "向背包里添加指定道具", "道具编号[2字节]", "数量[2字节]");
        addCommand("removeitem", "删除背包里指定道具", "道具编号[2字节]", "数量[2字节]");
        addCommand("checkitemroom", "检查背包空间", "道具编号[2字节]", "数量[2字节]");
        addCommand("checkitem", "检查背包道具数量", "道具编号[2字节]", "数量[2字节]");
        addCommand("checkitemtype", "检查道具类型", "道具编号[2字节]");
        addCommand("addpcitem", "向电脑里添加道具", "道具编号[2字节]", "数量[2字节]");
        addCommand("checkpcitem", "检查电脑里道具数量", "道具编号[2字节]", "数量[2字节]");
        addCommand("adddecoration", "向电脑里添加装饰品", "装饰品编号[2字节]");
        addCommand("removedecoration", "删除电脑里的装饰品", "装饰品编号[2字节]");
        addCommand("testdecoration", "检查电脑里装饰品空间", "装饰品编号[2字节]");
        addCommand("checkdecoration", "检查电脑里装饰品数量", "装饰品编号[2字节]");
        addCommand("applymovement", "控制人物移动", "人物事件编号[2字节],玩家是0xFF，屏幕是0x7F", "移动数据地址[4字节]");
        addCommand("applymovementpos", "控制人物移动", "人物事件编号[2字节],玩家是0xFF，屏幕是0x7F", "移动数据地址[4字节]", "地图库编号[1字节]", "地图编号[1字节]");
        addCommand("waitmovement", "等待applymovement命令完成", "人物事件编号[2字节]，等待的人，等待所有人是0x0");
        addCommand("waitmovementpos", "等待applymovementpos命令完成", "人物事件编号[2字节]，等待的人，等待所有人是0x0", "地图库编号[1字节]", "地图编号[1字节]");
        addCommand("hidesprite", "删除当前地图内指定人物", "人物事件编号[2字节]");
        addCommand("hidespritepos", "删除指定地图内的人物", "人物事件编号[2字节]", "地图库编号[1字节]", "地图编号[1字节]");
        addCommand("showsprite", "在当前地图内增加指定人物", "人物事件编号[2字节]");
        addCommand("showspritepos", "在指定地图内增加人物", "人物事件编号[2字节]", "地图库编号[1字节]", "地图编号[1字节]");
        addCommand("movesprite", "将当前地图内指定人物瞬移到指定坐标", "人物事件编号[2字节]", "x坐标[2字节]", "y坐标[2字节]");
        addCommand("spritevisible", "将指定地图内的人物显示出来", "人物事件编号[2字节]", "地图库编号[1字节]", "地图编号[1字节]");
        addCommand("spriteinvisible", "将指定地图内的人物隐藏起来", "人物事件编号[2字节]", "地图库编号[1字节]", "地图编号[1字节]");
        addCommand("faceplayer", "使人物面向玩家", "无参数要求");
        addCommand("spriteface", "使人物面向指定方向", "人物事件编号[2字节]", "面向方向[1字节]，1下，2上，3左，4右");
        // Registered with a description only; getArgumentName produces trainerbattle's operand
        // labels through getTrainerBattleArg instead.
        addCommand("trainerbattle", "开始训练师对战");
        addCommand("repeattrainerbattle", "与上一次对战的训练师对战", "无参数要求");
        addCommand("endtrainerbattle", "执行最后一次战斗的训练师的对话脚本", "无参数要求");
        addCommand("endtrainerbattle2", "执行最后一次战斗的训练师的把训练师加入领航员脚本", "无参数要求");
        addCommand("checktrainerflag", "检查训练师flag是否存在", "训练师flag[2字节]");
        addCommand("cleartrainerflag", "清除训练师flag", "训练师flag[2字节]");
        addCommand("settrainerflag", "设置训练师flag状态为存在", "训练师flag[2字节]");
        addCommand("movesprite2", "将当前地图内指定人物瞬移到指定坐标", "人物事件编号[2字节]", "x坐标[2字节]", "y坐标[2字节]");
        addCommand("moveoffscreen", "将当前地图内指定人物瞬移回人物原始坐标", "人物事件编号[2字节]");
        addCommand("spritebehave", "改变指定人物的移动类型", "人物事件编号[2字节]", "移动类型[1字节]");
        addCommand("waitmsg", "等待preparemsg指令完成", "无参数要求");
        addCommand("preparemsg", "显示一个普通对话框", "文本地址或脚本缓存库编号[4字节]");
        addCommand("closeonkeypress", "按下任意键关闭对话框", "无参数要求");
        addCommand("lockall", "锁定所有人物移动", "无参数要求");
        addCommand("lock", "锁定面前人物移动", "无参数要求");
        addCommand("releaseall", "释放所有人物，使其可移动", "无参数要求");
        addCommand("release", "释放面前人物，使其可移动", "无参数要求");
        addCommand("waitkeypress", "等待A/B键按下", "无参数要求");
        addCommand("yesnobox", "显示一个“是|否”型选择框", "x坐标[1字节]", "y坐标[1字节]");
        addCommand("multichoice", "显示多选框", "左端坐标[1字节]", "顶端坐标[1字节]", "多选选项列表编号[1字节]", "是否能按B键退出，0为能，1为不能[1字节]");
        addCommand("multichoice2", "显示多选框", "顶端坐标[1字节]", "多选选项列表编号[1字节]", "光标初始位置[1字节]", "是否能按B键退出，0为能，1为不能[1字节]");
        addCommand("multichoice3", "显示多选框", "顶端坐标[1字节]", "多选选项列表编号[1字节]", "每行可以显示的选项数[1字节]", "是否能按B键退出，0为能，1为不能[1字节]");
        // showbox, hidebox and clearbox are version-dependent, so these "无" entries are shadowed
        // by the version tables.
        addCommand("showbox", "无");
        addCommand("hidebox", "无");
        addCommand("clearbox", "无");
        addCommand("showpokepic", "显示一张精灵图片", "精灵编号[2字节]", "x坐标[1字节]", "y坐标[1字节]");
        addCommand("hidepokepic", "隐藏一张精灵图片", "无参数要求");
        addCommand("showcontestwinner", "显示华丽大赛获胜者图片", "无参数要求");
        addCommand("braille", "显示一个盲文对话框(只能是英文)", "盲文文本地址[4字节]");
        addCommand("givepokemon", "给玩家一只精灵", "精灵编号[2字节]", "等级[1字节]", "道具[2字节]", "填充[4字节]", "填充[4字节]", "填充[1字节]");
        addCommand("giveegg", "给玩家一只精灵蛋", "精灵编号[2字节]");
        addCommand("setpkmnpp", "修改队伍精灵的指定技能插槽的技能", "精灵在队伍中的编号，0-5[1字节]", "技能插槽，0-3[1字节]", "技能编号[2字节]");
        addCommand("checkattack", "检查队伍是否有精灵会指定技能", "技能编号[2字节]");
        addCommand("bufferpokemon", "缓存精灵的种族名字", "缓冲区编号[1字节]", "精灵编号[2字节]");
        addCommand("bufferfirstpokemon", "缓存队伍中第一个精灵的种族名字", "缓冲区编号[1字节]");
        addCommand("bufferpartypokemon", "缓存队伍中的指定精灵的昵称", "缓冲区编号[1字节]", "精灵在队伍中的编号，0-5[2字节]");
        addCommand("bufferitem", "缓存道具名称", "缓冲区编号[1字节]", "道具编号[2字节]");
        addCommand("bufferdecoration", "缓存装饰品名称", "缓冲区编号[1字节]", "装饰品编号[2字节]");
        addCommand("bufferattack", "缓存技能名称", "缓冲区编号[1字节]", "技能编号[2字节]");
        addCommand("buffernumber", "缓存数值", "缓冲区编号[1字节]", "数值[2字节]");
        addCommand("bufferstd", "缓存内置文本库中的文本", "缓冲区编号[1字节]", "文本编号[2字节]");
        addCommand("bufferstring", "缓存指定文本", "缓冲区编号[1字节]", "文本地址[4字节]");
        addCommand("pokemart", "道具商店", "商品列表地址[4字节]");
        addCommand("pokemart2", "装饰品商店", "商品列表地址[4字节]");
        addCommand("pokemart3", "装饰品商店", "商品列表地址[4字节]");
        addCommand("pokecasino", "老虎机", "老虎机编号[2字节]");
        // A placeholder like resetvars; cmd8a's text comes from the table that generation selects.
        addCommand("cmd8a", "");
        addCommand("choosecontestpkmn", "选择精灵参加华丽大赛", "无参数要求");
        addCommand("startcontest", "开始华丽大赛", "无参数要求");
        addCommand("showcontestresults", "展示华丽大赛结果", "无参数要求");
        addCommand("contestlinktransfer", "华丽大赛联机", "无参数要求");
        addCommand("random", "产生随机数", "最大值[2字节]");
        addCommand("givemoney", "给予玩家一定量的钱", "钱数[4字节]", "脚本指令检查[1字节]，不为0则忽略此指令");
        addCommand("paymoney", "扣减玩家一定量的钱", "钱数[4字节]", "脚本指令检查[1字节]，不为0则忽略此指令");
        addCommand("checkmoney", "检查玩家是否拥有足够的钱", "钱数[4字节]", "脚本指令检查[1字节]，不为0则忽略此指令");
        addCommand("showmoney", "显示玩家钱数框", "x坐标[1字节]", "y坐标[1字节]", "脚本指令检查[1字节]，不为0则忽略此指令");
        addCommand("hidemoney", "隐藏玩家钱数框", "x坐标[1字节]", "y坐标[1字节]");
        addCommand("updatemoney", "更新玩家钱数框", "x坐标[1字节]", " y坐标[1字节]", "脚本指令检查[1字节]，不为0则忽略此指令");
        // cmd96, cmdb1 and cmdb2 are among the version-table keys, so this text is never returned
        // for them.
        addCommand("cmd96", "未知");
        addCommand("fadescreen", "屏幕渐变效果", "效果编号[1字节]");
        addCommand("fadescreendelay", "屏幕渐变效果，并设置渐变速度", "效果编号[1字节]", "速度[1字节]");
        addCommand("darken", "设置视野范围半径", "半径[2字节]");
        addCommand("lighten", "设置闪光技能的视野范围半径", "半径[1字节]");
        addCommand("preparemsg2", "显示一个滚动文字对话框", "文本地址或脚本缓存库编号[4字节]");
        addCommand("doanimation", "运行游戏内置的动画", "动画编号[2字节]");
        addCommand("setanimation", "设置游戏内置的动画所需参数", "动画编号[1字节]", "参数[2字节]");
        addCommand("checkanimation", "检查是否在播放动画", "动画编号[2字节]");
        addCommand("sethealingplace", "设置重生点", "飞行点编号[2字节]");
        addCommand("checkgender", "检查玩家性别", "无参数要求");
        addCommand("cry", "播放精灵叫声", "精灵编号[2字节]", "效果[2字节]");
        addCommand("setmaptile", "改变指定坐标上的地图块", "x坐标[2字节]", "y坐标[2字节]", "地图块编号[2字节]", "运动许可[2字节]");
        addCommand("resetweather", "重置当前地图的天气", "无参数要求");
        addCommand("setweather", "设置天气", "天气编号[2字节]");
        addCommand("doweather", "执行天气变化", "无参数要求");
        addCommand("cmda6", "触发特殊剧情，仅宝石版本", "特殊剧情编号[1字节]");
        addCommand("setmapfooter", "加载特殊地图", "特殊地图编号[2字节]");
        addCommand("spritelevelup", "设置人物事件优先级", "人物事件编号[2字节]", "地图库编号[1字节]", "地图编号[1字节]", "填充字节[1字节]");
        addCommand("restorespritelevel", "重置人物事件优先级", "人物事件编号[2字节]", "地图库编号[1字节]", "地图编号[1字节]");
        addCommand("createsprite", "创建一个虚拟人物事件", "人物图片编号[1字节]", "虚拟人物事件编号[1字节]", "x坐标[2字节]", "y坐标[2字节]", "移动类型[1字节]", "面向方向[1字节]，1下，2上，3左，4右");
        addCommand("spriteface2", "使虚拟人物面向指定方向", "虚拟人物事件编号[1字节]", "面向方向[1字节]，1下，2上，3左，4右");
        addCommand("setdooropened", "设置并准备开门动画", "x坐标[2字节]", "y坐标[2字节]");
        addCommand("setdoorclosed", "设置并准备关门动画", "x坐标[2字节]", "y坐标[2字节]");
        addCommand("doorchange", "改变门状态", "无参数要求");
        addCommand("setdooropened2", "直接开门，无动画", "x坐标[2字节]", "y坐标[2字节]");
        addCommand("setdoorclosed2", "直接关门，无动画", "x坐标[2字节]", "y坐标[2字节]");
        addCommand("cmdb1", "未知");
        addCommand("cmdb2", "未知");
        addCommand("checkcoins", "检查玩家的硬币", "变量编号[2字节]");
        addCommand("givecoins", "给予玩家一定量的硬币", "硬币数[2字节]");
        addCommand("removecoins", "扣除玩家一定量的硬币", "硬币数[2字节]");
        addCommand("setwildbattle", "准备一次野生精灵战斗", "精灵编号[2字节]", "精灵等级[1字节]", "携带的道具[2字节]");
        addCommand("dowildbattle", "开始一次野生精灵战斗", "无参数要求");
        addCommand("setvirtualaddress", "设置虚拟脚本地址", "数值[4字节]");
        addCommand("virtualgoto", "跳转到虚拟脚本地址执行", "地址[4字节]");
        addCommand("virtualcall", "跳转到虚拟脚本地址执行", "地址[4字节]");
        addCommand("virtualgotoif", "跳转到虚拟脚本地址执行", "条件[1字节]", "地址[4字节]");
        addCommand("virtualcallif", "跳转到虚拟脚本地址执行", "条件[1字节]", "地址[4字节]");
        addCommand("virtualmsgbox", "显示对话框，虚拟脚本地址上文字", "地址[4字节]");
        addCommand("virtualloadpointer", "显示盲文，虚拟脚本地址上文字", "地址[4字节]");
        addCommand("virtualbuffer", "缓存虚拟脚本地址上的文本", "缓冲区编号[1字节]", "地址[4字节]");
        addCommand("showcoins", "显示硬币框", "x坐标[1字节]", "y坐标[1字节]");
        addCommand("hidecoins", "关闭硬币框", "x坐标[1字节]", "y坐标[1字节]");
        addCommand("updatecoins", "更新硬币框", "x坐标[1字节]", "y坐标[1字节]");
        addCommand("cmdc3", "设置游戏状态", "状态编号[1字节]");
        addCommand("warp6", "设置战败逃走的待传送地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("waitcry", "等待cry指令执行完毕", "无参数要求");
        addCommand("bufferboxname", "缓存电脑里的盒子名字", "缓冲区编号[1字节]", "盒子编号[2字节]");
        addCommand("textcolor", "改变文字颜色，仅限火红/绿叶", "颜色序号，0x0-0xF[1字节]");
        addCommand("cmdc8", "加载帮助文本", "文本地址[4字节]");
        addCommand("cmdc9", "取消加载帮助文本", "无参数要求");
        addCommand("signmsg", "将对话框变成路牌型对话框，仅限火红/绿叶", "无参数要求");
        addCommand("normalmsg", "将对话框变回普通对话框，仅限火红/绿叶", "无参数要求");
        addCommand("comparehiddenvar", "将游戏状态值与一个数值对比，仅限火红/绿叶", "状态编号[1字节]", "数值[4字节]");
        addCommand("setobedience", "设置精灵不会违抗命令", "精灵在队伍中的编号，0-5[2字节]");
        addCommand("checkobedience", "检查精灵在是否会违抗命令", "精灵在队伍中的编号，0-5[2字节]");
        addCommand("executeram", "执行RAM上的脚本", "无参数要求");
        addCommand("setworldmapflag", "设置地图flag，使飞行点生效，仅限火红/绿叶", "flag编号[2字节]");
        addCommand("warpteleport2", "使玩家旋转并掉落到指定地点", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("setcatchlocation", "设置精灵的捕获地点", "精灵在队伍中的编号，0-5[2字节]", "捕获地点编号[1字节]");
        // These four are version-dependent as well, so their empty entries only put the names into
        // keywords.
        addCommand("braille2", "");
        addCommand("bufferitems", "");
        addCommand("cmdd5", "");
        addCommand("cmdd6", "");
        addCommand("warp7", "将玩家传送到指定地点，仅限绿宝石", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("cmdd8", "获取接近的训练师人物事件id，仅限绿宝石", "无参数要求");
        addCommand("cmdd9", "锁定训练师人物事件，仅限绿宝石", "无参数要求");
        addCommand("hidebox2", "关闭盲文对话框，仅限绿宝石", "无参数要求");
        addCommand("preparemsg3", "显示一个无动画的对话框，仅限绿宝石", "文本地址或脚本缓存库编号[4字节]");
        addCommand("fadescreen3", "设置屏幕渐变效果模式，仅限绿宝石", "模式[1字节]");
        addCommand("buffertrainerclass", "缓存训练师的类型名称，仅限绿宝石", "缓冲区编号[1字节]", "训练师类型编号[2字节]");
        addCommand("buffertrainername", "缓存训练师名字，仅限绿宝石", "缓冲区编号[1字节]", "训练师编号[2字节]");
        addCommand("pokenavcall", "显示一个对战寻呼对话框，仅限绿宝石", "文本地址或脚本缓存库编号[4字节]");
        addCommand("warp8", "白色渐变的将玩家传送到指定地点，仅限绿宝石", "地图库编号[1字节]", "地图编号[1字节]", "出入口编号[1字节]", "x坐标[2字节]", " y坐标[2字节]");
        addCommand("buffercontestype", "缓存华丽大赛类型，宝石版本专属", "缓冲区编号[1字节]", "类型[2字节]");
        addCommand("bufferitems2", "缓存道具名称的复数形式，仅限绿宝石", " 缓冲区编号[1字节]", "道具编号[2字节]", "数量[2字节]");
        addCommand("msgbox", "显示指定类型的对话框", "文本地址[4字节]", "对话框类型[1字节]");
        addCommand("giveitem", "给予玩家物品，并显示对话框", "道具编号[2字节]", "数量[2字节]", "对话框类型[1字节]");
        addCommand("giveitem2", "给予玩家物品，并播放提示音，仅限火红/绿叶", "道具编号[2字节]", "数量[2字节]", "提示音编号[2字节]");
        addCommand("giveitem3", "给予玩家一个装饰品，宝石版本专属", "装饰品编号[2字节]");
        addCommand("wildbattle", "设置并开始一次野生精灵战斗", "精灵编号[2字节]", "精灵等级[1字节]", "携带的道具[2字节]");
        addCommand("wildbattle2", "设置并开始一次指定战斗类型野生精灵战斗", "精灵编号[2字节]", "精灵等级[1字节]", "携带的道具[2字节]", "特殊战斗类型[1字节]");
        addCommand("registernav", "登记一个训练师，仅限绿宝石", "训练师编号[2字节]");
        // Keys starting with '#' are directives. The static initializer strips the '#' and puts
        // them in file rather than keywords, but both lookups still need the full key, such as
        // "#org".
        addCommand("#alias", "自定义脚本指令名称");
        addCommand("#autobank", "设置自动定位ROM地址功能，默认是打开的");
        addCommand("#braille", "将文本转换成盲文数据写入ROM");
        addCommand("#break", "中断脚本编译");
        addCommand("#clean", "清除ROM里上一次编译的动态脚本");
        addCommand("#define", "宏定义");
        addCommand("#dynamic", "设置动态空位查找开始地址", "地址[4字节]");
        addCommand("#freespace", "设置可用空位字节值", "空位数据值[1字节]");
        addCommand("#org", "设置脚本写入地址", "脚本开始地址[4字节]");
        addCommand("#raw", "将数据写入ROM中");
        // The raw data words are registered as ordinary commands, so getCommandDescription can
        // describe them, and they are added to keywords as well as listed in enumNames.
        addCommand("byte", "1字节数据");
        addCommand("word", "2字节数据");
        addCommand("dword", "4字节数据");
        addCommand("pointer", "指针数据(4字节)");
    }
}
