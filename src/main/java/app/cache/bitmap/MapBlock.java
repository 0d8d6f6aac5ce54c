package app.cache.bitmap;

import android.util.Size;

import app.cache.core.map.bitmap.MapInfo;

/**
 * One map of a {@link LayerIndex}, found by its group and number: its name and its size in
 * blocks, as the world-map editors show them when a map is picked.
 */
public class MapBlock {
    public final MapInfo info;

    public MapBlock(MapInfo info) {
        this.info = info;
    }

    public MapInfo getInfo() {
        return info;
    }

    public String getName() {
        return info.getName();
    }

    /**
     * Width and height of the map's layout, in blocks.
     */
    public Size getSize() {
        TerrainGrid layout = info.getTileSet();
        return new Size(layout.getWidth(), layout.getHeight());
    }

    /** The map's saved map number (with flashLevel, the key of a map). */
    public int savedMapNumber() {
        return info.getSavedMapNumber();
    }

    public int flashLevel() {
        return info.getFlashLevel();
    }
}
