/*
 * Declares one query reporting whether an implementing object can be packed.
 */
package app.codec.lz77;

public interface PackableSource {
    boolean isPackable();
}
