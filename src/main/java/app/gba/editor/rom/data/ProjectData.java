package app.gba.editor.rom.data;

/**
 * One value read out of the game's code while an intro routine is traced: the immediate of a
 * "mov" or the literal an "ldr" loads.
 */
public class ProjectData {
    public final int value;

    public ProjectData(int value) {
        this.value = value;
    }

    public static ProjectData fromInt(int value) {
        return new ProjectData(value);
    }

    public int getValue() {
        return value;
    }
}
