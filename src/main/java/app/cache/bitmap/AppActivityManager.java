/*
 * Holds an immutable record of four byte-sized values and one int, read from a ROM at an offset or
 * built directly. The with* helpers return new instances that copy every field except the ones
 * replaced, so a shared record is never changed in place. write stores the four byte fields back
 * at the same relative offsets the reading constructor uses.
 */
package app.cache.bitmap;

import app.gba.editor.core.rom.RomAccessor;

public class AppActivityManager {
  public final int x;
  public final int y;
  public final int width;
  public final int height;
  public final int depth;

  public AppActivityManager(
     RomAccessor accessor,
     int         offset )
  {
    // The layout is x at offset, y at +1, width at +2, height at +3, and depth as an int starting
    // at +4.
    x      = accessor .readByte ( offset     );
    y      = accessor .readByte ( offset + 1 );
    width  = accessor .readByte ( offset + 2 );
    height = accessor .readByte ( offset + 3 );
    depth  = accessor .readInt  ( offset + 4 );
  }

  public AppActivityManager(
     int x,
     int y,
     int width,
     int height,
     int depth )
  {
    this.x      = x;
    this.y      = y;
    this.width  = width;
    this.height = height;
    this.depth  = depth;
  }

  /**
   * For example, withHeight(r, 8) on a record with height 4 yields a new record with height 8 and
   * the same x, y, width and depth, while r is unchanged.
   */
  public static AppActivityManager withHeight(
     AppActivityManager activityManager,
     int                height )
  {
    return new AppActivityManager(
       activityManager.x,
       activityManager.y,
       activityManager.width,
       height,
       activityManager.depth );
  }

  public static AppActivityManager withPosition(
     AppActivityManager activityManager,
     int                x,
     int                y )
  {
    return new AppActivityManager(
       x,
       y,
       activityManager.width,
       activityManager.height,
       activityManager.depth );
  }

  public static AppActivityManager withWidth(
     AppActivityManager activityManager,
     int                width )
  {
    return new AppActivityManager(
       activityManager.x,
       activityManager.y,
       width,
       activityManager.height,
       activityManager.depth );
  }

  public void write( RomAccessor accessor, int offset ) {

    accessor .writeByte ( offset,     x      );
    accessor .writeByte ( offset + 1, y      );
    accessor .writeByte ( offset + 2, width  );
    accessor .writeByte ( offset + 3, height );
  }
}
