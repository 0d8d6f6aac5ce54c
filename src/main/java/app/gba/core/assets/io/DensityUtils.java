/*
 * Resolves log.txt inside the tools directory once, when the class loads, creating that directory
 * first if it is missing; clear() deletes the file.
 */
package app.gba.core.assets.io;

import java.io.File;

import app.core.tools.settings.AppPaths;

/**
 * 日志文件 log.txt 的位置与清理。
 */
public class DensityUtils {

    public static File logFile;

    static {
        File dir = new File(AppPaths.toolsDir);
        if (!dir.exists())
            dir.mkdirs();
        logFile = new File(dir, "log.txt");
    }

    public static void clear() {
        logFile.delete();
    }
}
