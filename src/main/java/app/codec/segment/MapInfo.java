package app.codec.segment;

import java.util.List;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class MapInfo extends EmptyStub {
    public final int trailer;

    public MapInfo(RomAccessor gameSession, int offset) {
        super(gameSession, offset);
        this.trailer = gameSession.readByte(offset + 6);
    }

    @Override
    public List<Byte> toBytes() {
        var list = super.toBytes();
        ByteUtils.addByte(list, trailer);
        return list;
    }

    @Override
    public EmptyStub advance() {
        // The 8-byte stride matches the sizeOf default for kinds other than 1 and 3.
        int offset = super.start + 8;
        return new MapInfo(rom, offset);
    }

    /**
     * Height is always 0 and trailer starts at 0.
     */
    public MapInfo(int type, int oppStats, int stripes) {
        super(type, oppStats, 0, stripes);
        trailer = 0;
    }
}
