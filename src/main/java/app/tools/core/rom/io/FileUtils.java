package app.tools.core.rom.io;

import java.io.File;

import app.assets.io.FileUtils2;

/**
 * File helpers under the names the translation dictionary screen uses; the work is
 * FileUtils2's.
 */
public class FileUtils {

    /**
     * The name without its last extension: "abc.xlsx" gives "abc".
     */
    public static String getBaseName(String name) {
        return FileUtils2.baseName(name);
    }

    /**
     * Makes the parent folders of the file and returns the file.
     */
    public static File prepareFile(File file) {
        FileUtils2.ensureParentDir(file);
        return file;
    }

    public static boolean isValidName(String name) {
        return FileUtils2.isValidName(name);
    }

    public static void copyFile(File source, File target) {
        FileUtils2.copyFile(source, target);
    }

    /**
     * A file of that name in the folder that does not exist yet ("name(1).txt" when it does).
     */
    public static File newFile(File dir, String name) {
        return FileUtils2.uniqueFileIn(dir, name);
    }

    /**
     * The default folder kept at the given position of the directory settings, made when missing.
     */
    public static File getDir(int position) {
        return FileUtils2.getSavedDirectory(position);
    }

    public static File createTempFile() {
        return FileUtils2.createTempFile();
    }
}
