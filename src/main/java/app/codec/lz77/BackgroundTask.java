/*
 * Holds two byte arrays as an immutable pair of references.
 */
package app.codec.lz77;

public class BackgroundTask {
  public final byte[] first,
    second;

  public BackgroundTask(final byte[] first, final byte[] second) {
    this.first = first;
    this.second = second;
  }
}
