package app.codec.lz77;

import app.cache.codec.gba.color.GbaColor;
/**
 * Holds a GbaColor array, stored as given, and a counter that starts at zero.
 */
public class FileScanTask {
  public int count = 0;
  public GbaColor[] colors;
  /**
   * ROM offset the colors were read from.
   */
  public int dataOffset;

  public FileScanTask(final GbaColor[] colors) {
    this.colors = colors;
  }
}
