/*
 * Contract for anything that accepts a byte array at an offset.
 */
package app.cache.io;

public interface ByteSink {
    void write(int offset, byte[] buf);
}
