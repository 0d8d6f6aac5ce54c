/*
 * Classifies a ROM by game version and language into one of three supported families, or UNKNOWN.
 * Only English ROMs are classified, and paired releases share a family: Sapphire maps to RUBY and
 * Leaf Green to FIRE_RED. nameZh gives each constant's Chinese label.
 */
package app.core.tools.settings;

import app.settings.GameVersion3;

/**
 * 支持处理的 ROM 类型
 */
public enum FileScanTask {
    UNKNOWN,
    EMERALD,
    RUBY,
    FIRE_RED;

    // 解析rm类型，只处理英文版
    public static FileScanTask parse(GameVersion3 pokemonData, RomAccessor gameSession) {
        // Any other language, including UNKNOWN, yields UNKNOWN whatever the version.
        if (gameSession == RomAccessor.ENGLISH) {
            switch (pokemonData) {
                case EMERALD:
                    return EMERALD;
                case RUBY:
                case SAPPHIRE:
                    return RUBY;
                case FIRE_RED:
                case LEAF_GREEN:
                    return FIRE_RED;
                default:
                    return UNKNOWN;
            }
        }
        return UNKNOWN;
    }

    // 中文名称
    public String nameZh() {
        switch (this) {
            case EMERALD:
                return "绿宝石";
            case RUBY:
                return "红宝石";
            case FIRE_RED:
                return "火红";
            case UNKNOWN:
            default:
                return "未知";
        }
    }
}
