package app.cache.codec.image;

import java.util.LinkedHashMap;

/**
 * The named chunks one save writes to the ROM, in the order they were put. The free space the
 * save needs is the sum of their sizes, so one search finds a place for all of them.
 */
public class LayerMap extends LinkedHashMap<String, ByteChunk> {

    /**
     * Takes every chunk of other; a chunk under the same name is replaced.
     */
    public LayerMap add(LayerMap other) {
        if (other != null) {
            putAll(other);
        }
        return this;
    }

    /**
     * Bytes of free space the chunks need: each counts its resolveSize, so a chunk rewritten at
     * its own start counts 0.
     */
    public int getRequiredSize() {
        int size = 0;
        for (ByteChunk chunk : values()) {
            size += chunk.resolveSize();
        }
        return size;
    }

    /*
     * The editors put and look up chunks under these names too. A lookup gives null when no
     * chunk has that name.
     */
    public ByteChunk putChunk(String name, ByteChunk chunk) {
        return put(name, chunk);
    }

    public ByteChunk registerHook(String name, ByteChunk chunk) {
        return put(name, chunk);
    }

    public ByteChunk getBuffer(String name) {
        return get(name);
    }

    public ByteChunk getChunk(String name) {
        return get(name);
    }

    public ByteChunk getAsset(String name) {
        return get(name);
    }

    public ByteChunk getImageData(String name) {
        return get(name);
    }

    public ByteChunk getOrCreate(String name) {
        return get(name);
    }

    public ByteChunk read(String name) {
        return get(name);
    }
}
