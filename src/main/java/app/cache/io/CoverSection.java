/*
 * Lists the editor sections, each with a display name, an icon resource id and a flag saying
 * whether logging is on for it, and maps a display name back to its section. The two-argument
 * constructor turns logging on, so only the constants that pass false have it off.
 */
package app.cache.io;

import com.bralerex.tools.beta.R;

import java.util.HashMap;
import java.util.Map;

public enum CoverSection {
    NONE("未知",R.mipmap.ic_launcher,false),
    XGQ("内置修改器", 2131165766),
    ITEM("道具修改", 2131165363),
    SP_ITEM("特殊道具", 2131165748),
    LV_MAX("等级上限", 2131165614),
    TEXT("文本编辑器", 2131165754),
    XSE("脚本编辑器", 2131165767),
    AM("地图编辑器", 2131165269),
    HH("文本汉化",2131165364),
    MON_PIC("精灵图片", 2131165673),
    NLZ("图片替换", 2131165357),
    OW("人物行走图", 2131165656),
    FSF("空位查找",2131165371,false),
    PLUGIN("插件中心",2131165368,false),
    TITLE("修改封面", 2131165671),
    ATTACK("技能数据", 2131165662),
    ASM("反汇编", 2131165409,false),
    SPECIES("种族数据", 2131165744),
    DEX("图鉴数据", 2131165664),
    HEX("十六进制编辑器", 2131165447,false),
    TRAINER("训练师数据", 2131165560),
    INITIAL("初始设置", 2131165451),
    BATTLE_ANIM("技能动画", 2131165385),
    TEXT_MULTI("批量文本", 2131165755),
    MAP_BLOCK("地图块编辑器", 2131165461),
    DOOR_ANIMATE("门动画编辑器", 2131165414),
    WORLD_MAP("大地图编辑器", 2131165572);


    public final String name;
    public final int icon;
    private final boolean logEnable;
    /**
     * Stays null until the first nameOf call builds it.
     */
    public static Map<String, CoverSection> lookup;

    CoverSection(String name, int icon) {
        this(name, icon,true);
    }

    CoverSection(String name, int icon,boolean logEnable) {
        this.name = name;
        this.icon = icon;
        this.logEnable = logEnable;
    }

    /**
     * Gives NONE instead of null for a null name or one that matches no section.
     */
    public static CoverSection nameOf(String name) {
        if (lookup == null) {
            lookup = new HashMap<String, CoverSection>();
            for (CoverSection section : CoverSection.values()) {
                // Keyed by display name, so if two constants shared a name, the later one in
                // declaration order would replace the earlier.
                lookup.put(section.name, section);
            }
        }
        CoverSection sec = lookup.get(name);
        return sec == null ? NONE : sec;
    }

    public boolean isLogEnable() {
        return logEnable;
    }
}
