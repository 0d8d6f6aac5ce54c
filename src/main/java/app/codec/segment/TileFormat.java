package app.codec.segment;

import java.util.List;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

/**
 * Record with four activity values and a trailer byte after the shared header. It is 16 bytes
 * long.
 */
public class TileFormat extends EmptyStub {
    public final int trailer;

    public TileFormat(RomAccessor gameSession, int offset) {
        super(gameSession, offset);

        for (int j = 0; j < 4; j++) {
            // Activity values are read from every other byte, at offsets 6, 8, 10 and 12.
            super.activity[j] = (gameSession.readByte(offset + 6 + (2 * j)));
        }

        this.trailer = gameSession.readByte(offset + 6 + 8);
    }

    @Override
    public List<Byte> toBytes() {
        var list = super.toBytes();
        for (int j = 0; j < 4; j++) {
            ByteUtils.addByte(list, activity[j]);
        }
        ByteUtils.addByte(list, trailer);
        return list;
    }

    @Override
    public TileFormat advance() {
        // The 16-byte stride matches sizeOf(1).
        int offset = super.start + 16;
        return new TileFormat(rom, offset);
    }

    /**
     * Height is always 0. Only the first four entries of eComp are copied, so it needs at least
     * four.
     */
    public TileFormat(int freeze, int type, int noSig, int[] eComp) {
        super(freeze, type, 0, noSig);
        System.arraycopy(eComp, 0, activity, 0, 4);
        trailer = 0;
    }
}
