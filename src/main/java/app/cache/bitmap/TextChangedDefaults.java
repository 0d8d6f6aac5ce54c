/*
 * Immutable triple of values read from three consecutive ROM bytes starting at an offset (x, y, z
 * in that order), or built directly.
 */
package app.cache.bitmap;

import app.gba.editor.core.rom.RomAccessor;

public class TextChangedDefaults {
  public final int x;
  public final int y;
  public final int z;

  public TextChangedDefaults(
     RomAccessor accessor,
     int         offset )
  {
    x = accessor .readByte ( offset     );
    y = accessor .readByte ( offset + 1 );
    z = accessor .readByte ( offset + 2 );
  }

  public TextChangedDefaults(
     int x,
     int y,
     int z )
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
