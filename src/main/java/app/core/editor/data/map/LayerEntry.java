package app.core.editor.data.map;

import app.cache.bitmap.MapBlock;
import app.cache.core.map.bitmap.MapInfo;

/**
 * A map of the layer index as the fly-point editor picks it (see {@link MapBlock}).
 */
public class LayerEntry extends MapBlock {

    public LayerEntry(MapInfo info) {
        super(info);
    }
}
