package app.settings;

import app.core.tools.settings.AppPaths;

/**
 * Directory roots that the web helpers and the analytics log read their files from. Each one is
 * a folder of AppPaths, so both names always point at the same place.
 */
public final class PathConfig {

    // 脚本目录: Files/Configs (UpdateChecker downloads LanZouAnalysis.js there, beside AppUpdate.json)
    public static final String scriptRoot = AppPaths.configsDir;

    // 收集的数据解读目录: Files/DataAnalytics
    public static final String dataAnalyticsDir = AppPaths.dataAnalyticsDir;

    private PathConfig() {
    }
}
