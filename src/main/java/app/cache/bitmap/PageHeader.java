/*
 * Decodes a 12-byte header from a ROM offset into mutable fields, and toBytes re-encodes it. The
 * address field keeps the offset it was read from, so an edited header can be written back to the
 * same place.
 */
package app.cache.bitmap;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class PageHeader {
  public final int address;
  public       int value;
  public       int paletteIndex;
  public       int mode;
  public       int graphicsOffset;
  public       int baseIndex;

  public PageHeader( RomAccessor accessor, int offset ) {

    this.address = offset;

    // w 0x00 Type
    // b 0x02 Left
    // b 0x03 Top
    // d 0x04 Address
    // d 0x08 Length
    value          =  accessor.readShortValue   ( offset + 0x00 );
    paletteIndex   =  accessor.readByte         ( offset + 0x02 );
    mode           =  accessor.readByte         ( offset + 0x03 );
    graphicsOffset =  accessor.readIntPointer   ( offset + 0x04 );
    baseIndex      =  accessor.readIntPointer   ( offset + 0x08 );
  }

  public byte[] toBytes() {
    byte[] result = new byte[ 12 ];

    ByteUtils.writeShort ( result, 0x00, value        );
    ByteUtils.setByte    ( result, 0x02, paletteIndex );
    ByteUtils.setByte    ( result, 0x03, mode         );
    // Both pointer fields go through RomAccessor.setFlag before they are stored; the other fields
    // are written as they are held.
    ByteUtils.writeInt   ( result, 0x04, RomAccessor.setFlag( graphicsOffset ) );
    ByteUtils.writeInt   ( result, 0x08, RomAccessor.setFlag( baseIndex ) );

    return result;
  }
}
