package app.cache.bitmap;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class PageHeader {
  public final int offset;
  public       int type;
  public       int left;
  public       int top;
  public       int address;
  public       int length;

  public PageHeader( RomAccessor accessor, int offset ) {

    this.offset  = offset;

    // w 0x00 Type
    // b 0x02 Left
    // b 0x03 Top
    // d 0x04 Address
    // d 0x08 Length
    type      =  accessor.readUnsignedByte ( offset + 0x00 );
    left      =  accessor.readByte         ( offset + 0x02 );
    top       =  accessor.readByte         ( offset + 0x03 );
    address   =  accessor.readInt          ( offset + 0x04 );
    length    =  accessor.readInt          ( offset + 0x08 );
  }

  /**
   * The 12 bytes are laid out as a short at 0x00, bytes at 0x02 and 0x03, and ints at 0x04 and
   * 0x08. The last int ends at 0x08 + 4 = 12. The header's own offset is not included.
   */
  public byte[] toBytes() {
    byte[] result = new byte[ 12 ];

    ByteUtils.writeShort ( result, 0x00, type    );
    ByteUtils.setByte    ( result, 0x02, left    );
    ByteUtils.setByte    ( result, 0x03, top     );
    ByteUtils.writeInt   ( result, 0x04, address );
    ByteUtils.writeInt   ( result, 0x08, length  );

    return result;
  }
}
