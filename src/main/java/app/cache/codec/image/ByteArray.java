package app.cache.codec.image;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * A byte array held as a value: two instances are equal when their bytes are, so it can key a
 * map (Layer wraps one for each text tag).
 */
public class ByteArray {

  public final byte[] bytes;

  public ByteArray(byte[] bytes) {
    this.bytes = bytes;
  }

  public byte[] toBytes() {
    return bytes;
  }

  /**
   * The byte at pos, signed as Java keeps it.
   */
  public byte getByte(int pos) {
    return bytes[pos];
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || ByteArray.class != o.getClass()) return false;
    return Arrays.equals(bytes, ((ByteArray) o).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }
}
