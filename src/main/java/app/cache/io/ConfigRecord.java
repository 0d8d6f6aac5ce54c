/*
 * Bundles eleven atomic or plain values with an id, and on each decoder event hands all of them,
 * with the stub and decoded instruction, to RomOffsets.process. The atomic fields are stored as
 * the caller's own references, so the caller and the process call share changes to them.
 */
package app.cache.io;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.cache.disasm.EmptyStub;
import app.disasm.thumb.ThumbDecoder;

public final class ConfigRecord implements EmptyStub.Listener {
    public final AtomicInteger address;
    public final int          length;
    public final AtomicInteger count;
    public final AtomicInteger total;
    public final boolean       enabled;
    public final AtomicBoolean flagged;
    public final AtomicInteger checksum;
    public final AtomicInteger flags;
    public final AtomicInteger limit;
    public final AtomicInteger position;
    public final AtomicInteger mark;
    public final int          id;

    /**
     * Stores each reference as given with no checks, so nulls are accepted here.
     */
    public ConfigRecord(AtomicInteger address, int length, AtomicInteger count, AtomicInteger total,
                    boolean enabled, AtomicBoolean flagged, AtomicInteger checksum, AtomicInteger flags,
                    AtomicInteger limit, AtomicInteger position, AtomicInteger mark, int id) {
        this.address  = address;
        this.length   = length;
        this.count    = count;
        this.total    = total;
        this.enabled  = enabled;
        this.flagged  = flagged;
        this.checksum = checksum;
        this.flags    = flags;
        this.limit    = limit;
        this.position = position;
        this.mark     = mark;
        this.id       = id;
    }

    /**
     * Sends all twelve fields in declaration order, then the stub and instruction.
     */
    @Override
    public final void onEvent(EmptyStub stub, ThumbDecoder.Instruction ins) {
        RomOffsets.process(address, length, count, total, enabled, flagged,
                checksum, flags, limit, position, mark, id, stub, ins);
    }
}
