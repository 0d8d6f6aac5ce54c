package app.tiles.editor.util.io;

import java.io.File;
import java.io.IOException;

import app.io.file.palette.PaletteWriter;

public class FileUtils {

    /**
     * Removes an old file and makes its parent folders; false when either fails.
     */
    public static boolean prepareFile(File file) {
        return PaletteWriter.prepareFile(file);
    }

    /**
     * Creates the empty file unless it exists; true when the file is there afterwards.
     */
    public static boolean createFileIfMissing(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
