/*
 * Immutable four-value tile descriptor that is read from or written to a ROM. It has value
 * equality, so it can serve as a map or set key. Reading and writing use matching offsets and
 * field widths.
 */
package app.cache.bitmap;

import java.util.Objects;

import app.gba.editor.core.rom.RomAccessor;

public class TileFormat {

  public final int x;
  public final int y;
  public final int width;
  public final int height;

  public TileFormat(
     RomAccessor accessor,
     int         offset )
  {
    x      = accessor .readByte  ( offset     );
    y      = accessor .readShort ( offset + 1 );
    width  = accessor .readByte  ( offset + 2 );
    height = accessor .readByte  ( offset + 3 );
  }

  public TileFormat(
     int x,
     int y,
     int width,
     int height )
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals( Object obj ) {

    boolean result = false;

    if( obj != null ) {

      // Compares exact classes rather than using instanceof, so a subclass instance never equals a
      // TileFormat.
      Class c = obj.getClass();

      if( c == TileFormat.class ) {

        TileFormat tf = (TileFormat) obj;

        if( x      == tf.x
         && y      == tf.y
         && width  == tf.width
         && height == tf.height )
        {
          result = true;
        }
      }
    }

    return result;
  }

  /**
   * Hashes the same four fields that equals compares, so equal objects always have equal hashes.
   */
  @Override
  public int hashCode() {

    return Objects.hash( x, y, width, height );
  }

  public void write(RomAccessor accessor, int offset) {

    accessor .writeByte  ( offset    , x      );
    accessor .writeShortAt ( offset + 1, y      );
    accessor .writeByte  ( offset + 2, width  );
    accessor .writeByte  ( offset + 3, height );
  }
}
