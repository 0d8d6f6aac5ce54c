package app.editor.core.lib.io;

import app.assets.io.TileFormat;

/**
 * Reads a file bundled in the app's assets.
 */
public class AssetReader {

    /**
     * The whole asset, or an empty array when it cannot be read.
     */
    public static byte[] read(String assetName) {
        return TileFormat.readAssetBytes(assetName);
    }
}
