package app.util.path;

import java.io.File;
import java.io.IOException;

public final class PathResolver {

    /**
     * Turns a path built from the path roots into the absolute path of that file, with "." and
     * ".." parts and doubled separators taken out. When the canonical form cannot be read the
     * absolute path is returned as it stands.
     */
    public static String resolve(String path) {
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    private PathResolver() {
    }
}
