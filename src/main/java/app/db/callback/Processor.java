/*
 * Declares a LayerMap getter and a process method taking a bit depth and a map.
 */
package app.db.callback;

import app.cache.codec.image.LayerMap;

public interface Processor {
    LayerMap get();

    void process(int bitsPerPixel, LayerMap colorManager);
}
