package app.codec.segment;

import java.util.List;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class TextChangedDefaults extends EmptyStub {
    public TextChangedDefaults(RomAccessor gameSession, int offset) {
        super(gameSession, offset);
        super.extraValue = gameSession.readByte(offset + 6);
    }

    @Override
    public List<Byte> toBytes() {
        var list = super.toBytes();
        ByteUtils.addByte(list, extraValue);
        return list;
    }

    @Override
    public TextChangedDefaults advance() {
        // The 8-byte stride matches sizeOf for kind 2.
        int offset = super.start + 8;
        return new TextChangedDefaults(super.rom, offset);
    }

    /**
     * Height is always 0, and stripes becomes extraValue.
     */
    public TextChangedDefaults(int freeze, int type, int noSig, int stripes) {
        super(freeze, type, 0, noSig);
        extraValue = stripes;
    }
}
