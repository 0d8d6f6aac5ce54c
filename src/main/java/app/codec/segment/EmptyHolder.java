package app.codec.segment;

import java.util.List;

import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class EmptyHolder extends EmptyStub {
    public EmptyHolder(RomAccessor gameSession, int offset) {
        super(gameSession, offset);
        // extraValue sits at offset 6. Activity values are read from every other byte starting at
        // 8, so the last is at 14, inside the 16-byte record.
        super.extraValue = gameSession.readByte(offset + 6);
        for (int j = 0; j < 4; j++) {
            super.activity[j] = gameSession.readByte(offset + 8 + (2 * j));
        }
    }

    @Override
    public List<Byte> toBytes() {
        var list = super.toBytes();
        ByteUtils.addByte(list, extraValue);
        for (int j = 0; j < 4; j++) {
            ByteUtils.addByte(list, activity[j]);
        }
        return list;
    }

    @Override
    public EmptyHolder advance() {
        // The 16-byte stride matches sizeOf(3).
        int offset = super.start + 16;
        return new EmptyHolder(super.rom, offset);
    }

    /**
     * Height is always 0. eComp must hold at least four values.
     */
    public EmptyHolder(int freeze, int type, int noSig, int stripes, int[] eComp) {
        super(freeze, type, 0, noSig);
        extraValue = stripes;
        System.arraycopy(eComp, 0, super.activity, 0, 4);
    }
}
