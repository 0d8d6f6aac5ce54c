package app.core.rom.editor.delay;

public final class AppPaths {

    /**
     * Takes a block header and does nothing with it.
     */
    public static void apply(BlockReader.BlockHeader header) {}
}
