/*
 * Lists the ROM variants the app recognises, each pairing a game version, a language, a display
 * description and a rebuild flag. Each constant also holds a FileScanTask that FileScanTask.parse
 * derives from its version and language when the constant is built. safeValueOf turns a stored
 * name back into a constant and falls back to UNKNOWN. getColor maps the version to a color
 * resource through COLOR_RES_IDS, and the remaining predicates compare the version, the language
 * or the derived project.
 */
package app.settings;

import com.bralerex.tools.R;

import app.activity.AppContext;
import app.core.tools.settings.FileScanTask;
import app.core.tools.settings.RomAccessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Constant names are the strings that safeValueOf matches, so renaming a constant changes which
 * stored values resolve to it. Each _X entry has the same version and language as its plain
 * counterpart, so both get the same project.
 */
public enum Constants {
    BPEE(GameVersion3.EMERALD, RomAccessor.ENGLISH, "美版绿宝石"),
    AXVE(GameVersion3.RUBY, RomAccessor.ENGLISH, "美版红宝石"),
    AXVE_REV1(GameVersion3.RUBY, RomAccessor.ENGLISH, "美版红宝石1.1"),
    AXVE_REV2(GameVersion3.RUBY, RomAccessor.ENGLISH, "美版红宝石1.2"),
    AXPE(GameVersion3.SAPPHIRE, RomAccessor.ENGLISH, "美版蓝宝石"),
    AXPE_REV1(GameVersion3.SAPPHIRE, RomAccessor.ENGLISH, "美版蓝宝石1.1"),
    AXPE_REV2(GameVersion3.SAPPHIRE, RomAccessor.ENGLISH, "美版蓝宝石1.2"),
    BPRE(GameVersion3.FIRE_RED, RomAccessor.ENGLISH, "美版火红"),
    BPRE_REV1(GameVersion3.FIRE_RED, RomAccessor.ENGLISH, "美版火红1.1"),
    BPGE(GameVersion3.LEAF_GREEN, RomAccessor.ENGLISH, "美版叶绿"),
    BPGE_REV1(GameVersion3.LEAF_GREEN, RomAccessor.ENGLISH, "美版叶绿1.1"),
    BPEJ(GameVersion3.EMERALD, RomAccessor.JAPANESE, "日版绿宝石"),
    AXVJ(GameVersion3.RUBY, RomAccessor.JAPANESE, "日版红宝石"),
    AXPJ(GameVersion3.SAPPHIRE, RomAccessor.JAPANESE, "日版蓝宝石"),
    BPRJ(GameVersion3.FIRE_RED, RomAccessor.JAPANESE, "日版火红"),
    BPEF(GameVersion3.EMERALD, RomAccessor.FRENCH, "法版绿宝石"),
    AXVF(GameVersion3.RUBY, RomAccessor.FRENCH, "法版红宝石"),
    BPRF(GameVersion3.FIRE_RED, RomAccessor.FRENCH, "法版火红"),
    BPED(GameVersion3.EMERALD, RomAccessor.GERMAN, "德版绿宝石"),
    AXVD(GameVersion3.RUBY, RomAccessor.GERMAN, "德版红宝石"),
    BPRD(GameVersion3.FIRE_RED, RomAccessor.GERMAN, "德版火红"),
    BPES(GameVersion3.EMERALD, RomAccessor.SPANISH, "西班牙绿宝石"),
    AXVS(GameVersion3.RUBY, RomAccessor.SPANISH, "西班牙红宝石"),
    BPRS(GameVersion3.FIRE_RED, RomAccessor.SPANISH, "西班牙火红"),
    BPEI(GameVersion3.EMERALD, RomAccessor.ITALIAN, "意大利绿宝石"),
    AXVI(GameVersion3.RUBY, RomAccessor.ITALIAN, "意大利红宝石"),
    BPRI(GameVersion3.FIRE_RED, RomAccessor.ITALIAN, "意大利火红"),
    // 重编译版本
    BPEE_X(GameVersion3.EMERALD, RomAccessor.ENGLISH, "美版绿宝石（重编译）", true),
    AXVE_X(GameVersion3.RUBY, RomAccessor.ENGLISH, "美版红宝石（重编译）", true),
    AXVE_REV1_X(GameVersion3.RUBY, RomAccessor.ENGLISH, "美版红宝石1.1（重编译）", true),
    AXVE_REV2_X(GameVersion3.RUBY, RomAccessor.ENGLISH, "美版红宝石1.2（重编译）", true),
    AXPE_X(GameVersion3.SAPPHIRE, RomAccessor.ENGLISH, "美版蓝宝石（重编译）", true),
    AXPE_REV1_X(GameVersion3.SAPPHIRE, RomAccessor.ENGLISH, "美版蓝宝石1.1（重编译）", true),
    AXPE_REV2_X(GameVersion3.SAPPHIRE, RomAccessor.ENGLISH, "美版蓝宝石1.2（重编译）", true),
    BPRE_X(GameVersion3.FIRE_RED, RomAccessor.ENGLISH, "美版火红（重编译）", true),
    BPRE_REV1_X(GameVersion3.FIRE_RED, RomAccessor.ENGLISH, "美版火红1.1（重编译）", true),
    BPGE_X(GameVersion3.LEAF_GREEN, RomAccessor.ENGLISH, "美版叶绿（重编译）", true),
    BPGE_REV1_X(GameVersion3.LEAF_GREEN, RomAccessor.ENGLISH, "美版叶绿1.1（重编译）", true),
    /**
     * UNKNOWN is the fallback returned by safeValueOf, and its version has no entry in
     * COLOR_RES_IDS.
     */
    UNKNOWN(GameVersion3.UNKNOWN, RomAccessor.UNKNOWN, "未知");


    /**
     * Built with an anonymous HashMap subclass holding five version-to-color entries; get returns
     * null for any other version, and getColor handles that case.
     */
    public static final Map<GameVersion3, Integer> COLOR_RES_IDS = new HashMap<GameVersion3, Integer>() {
        {
            put(GameVersion3.EMERALD, R.color.accessor_emerald);
            put(GameVersion3.RUBY, R.color.accessor_ruby);
            put(GameVersion3.SAPPHIRE, R.color.accessor_sapphire);
            put(GameVersion3.FIRE_RED, R.color.accessor_fire_red);
            put(GameVersion3.LEAF_GREEN, R.color.accessor_leaf_green);
        }
    };

    private final GameVersion3 verName;
    private final RomAccessor language;
    private final String desc;
    private final boolean isReBuild;
    /**
     * Derived once in the constructor and never reassigned, so the is…Project checks compare
     * against this stored value.
     */
    private final FileScanTask project;

    Constants(GameVersion3 verName, RomAccessor language, String desc) {
        // Entries declared with three arguments get isReBuild false.
        this(verName, language, desc, false);
    }

    Constants(GameVersion3 verName, RomAccessor language, String desc, boolean isReBuild) {
        this.verName = verName;
        this.language = language;
        this.desc = desc;
        this.isReBuild = isReBuild;
        // Enum constants are built during class initialisation, so this call runs once for every
        // constant the first time Constants is loaded.
        this.project = FileScanTask.parse(verName, language);
    }

    public static Constants safeValueOf(String val) {
        // 如果出现未知或者不配套的情况，认为不是 gemstone/firered/leafgreen
        try {
            // valueOf matches names exactly. It throws IllegalArgumentException for an unknown or
            // wrongly cased name, such as "bpee", and NullPointerException for null. Both are
            // caught, so the caller gets UNKNOWN in either case.
            return valueOf(val);
        } catch (Exception e) {
            return Constants.UNKNOWN;
        }
    }

    public int getColor() {
        Integer id = COLOR_RES_IDS.get(this.verName);
        // This branch is taken for UNKNOWN and for any version missing from the map.
        if (id == null) {
            // 其他版本使用的默认颜色资源
            id = 2131034295;
        }
        // Masking drops the alpha byte and keeps only RGB, so 0xFF4CAF50 becomes 0x4CAF50. This
        // needs a live context from AppContext.
        return 0xFFFFFF & AppContext.getContext().getResources().getColor(id);
    }

    public String getDesc() {
        return desc;
    }

    public RomAccessor getLanguage() {
        return language;
    }

    public FileScanTask getProjectName() {
        return project;
    }

    public GameVersion3 getVerName() {
        return verName;
    }

    /**
     * These checks compare the project derived by FileScanTask.parse, while isGemstone, isFireRed
     * and the similar methods compare verName directly. The two groups can disagree if parse
     * groups versions differently.
     */
    public boolean isEmeraldProject() {
        return this.project == FileScanTask.EMERALD;
    }

    public boolean isEnglish() {
        return this.language == RomAccessor.ENGLISH;
    }

    public boolean isFireRed() {
        return this.verName == GameVersion3.FIRE_RED;
    }

    public boolean isFireRedProject() {
        return this.project == FileScanTask.FIRE_RED;
    }

    /**
     * True for EMERALD, RUBY and SAPPHIRE. FIRE_RED, LEAF_GREEN and UNKNOWN give false, so UNKNOWN
     * counts as neither a gemstone nor Fire Red.
     */
    public boolean isGemstone() {
        return this.verName == GameVersion3.EMERALD
                || this.verName == GameVersion3.RUBY
                || this.verName == GameVersion3.SAPPHIRE;
    }

    public boolean isLeafGreen() {
        return this.verName == GameVersion3.LEAF_GREEN;
    }

    public boolean isReBuild() {
        return isReBuild;
    }

    public boolean isRuby() {
        return this.verName == GameVersion3.RUBY;
    }

    public boolean isRubyProject() {
        return this.project == FileScanTask.RUBY;
    }

    public boolean isSapphire() {
        return this.verName == GameVersion3.SAPPHIRE;
    }
}
