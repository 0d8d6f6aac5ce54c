/*
 * Declares indexed byte reads, slicing, length and emptiness checks over a byte source.
 */
package app.cache.io;

public interface ByteSource {
    byte getByte(int offset);
    int getRaw(int offset);
    int getUnsigned(int offset);
    int getValue(int offset);
    byte[] slice(int start, int end);
    int length();
    boolean isEmpty2();
}
