package app.storage;

import android.os.Build;

import app.cache.RelationType;
import app.assets.io.FileUtils2;
import app.core.tools.settings.AppPaths;

/**
 * Tells which granted document roots can no longer be used. From Android 13 on, the Android/data
 * and Android/obb folders themselves are not served through a document grant; the file browser
 * lists them from the folders of installed apps instead, so a grant on exactly one of them is
 * skipped. Folders below them keep their grants.
 */
public class PathChecker {

    public static boolean isExcluded(String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        RelationType dataRelation = FileUtils2.comparePaths(AppPaths.androidDataExternalDir, path);
        RelationType obbRelation = FileUtils2.comparePaths(AppPaths.androidObbDir, path);
        return dataRelation.isEqual() || obbRelation.isEqual();
    }
}
