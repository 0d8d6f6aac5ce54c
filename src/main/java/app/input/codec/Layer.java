/*
 * Wraps a ByteArray with an optional name. Equality and hash use only the bytes, so two layers
 * holding the same bytes under different names are equal.
 */
package app.input.codec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import app.cache.codec.image.ByteArray;

/**
 * 通过一个byte数组储存数据，可附带名称
 */
public class Layer {
    public String name = null;

    public final ByteArray bytes;


    public Layer(ByteArray bytes) {
        this.bytes = bytes;
    }

    @NonNull
    public static Layer of(byte... bytes) {
        return new Layer(new ByteArray(bytes));
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || Layer.class != o.getClass()) return false;
        Layer layer = (Layer) o;
        return Objects.equals(bytes, layer.bytes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bytes);
    }

    public byte[] toBytes() {
        return bytes.toBytes();
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Sets the name on this same object and returns it for chaining; no new layer is made.
     */
    public Layer withName(String name) {
        this.name = name;
        return this;
    }

    public int byteAt(int pos) {
        // Masks to 0..255, so a stored byte 0xFF reads as 255 rather than -1.
        return bytes.getByte(pos) & 0xFF;
    }


}
