package app.rom.tools.entity;

/**
 * A file path built from a folder, a name and an extension, for example the folder of the ROM,
 * "/Route 101_20260101120000000" and "png" give "<folder>/Route 101_20260101120000000.png". The
 * name carries its own leading separator.
 */
public class FilePath {
    public String folder;
    public String name = "";
    public String extension = "";

    public FilePath(String folder) {
        this.folder = folder == null ? "" : folder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        if (extension == null || extension.isEmpty()) {
            return folder + name;
        }
        return folder + name + "." + extension;
    }
}
