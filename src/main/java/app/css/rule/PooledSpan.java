/*
 * Reuses small spans holding an offset, a type and a flag through one shared bounded queue. obtain
 * takes a free span or allocates one, and recycle zeroes all three fields and offers the span
 * back. copy obtains a span with the same offset and type, then copies flag across through
 * withType.
 */
package app.css.rule;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PooledSpan {
    public static final BlockingQueue<PooledSpan> POOL = new ArrayBlockingQueue<>(16384);

    public int flag = 0;
    public int offset, type;

    public PooledSpan(int start, int end) {
        this.offset = start;
        this.type = end;
    }

    /**
     * Reuses a pooled span when one is free, else allocates; flag keeps the reset value 0.
     */
    public static PooledSpan obtain(int start, int end) {
        PooledSpan s = POOL.poll();
        if (s == null) {
            return new PooledSpan(start, end);
        }

        s.offset = start;
        s.type = end;
        return s;
    }

    // Stops once the pool is full.
    public static void recycleAll(final Collection<PooledSpan> spans) {
        Iterator<PooledSpan> iterator = spans.iterator();
        // Because && short-circuits, the loop ends at the first span the queue rejects, so later
        // spans in the collection are never offered.
        while (iterator.hasNext() && iterator.next().recycle()) {}
    }

    public PooledSpan copy() {
        return obtain(offset, type).withType(flag);
    }

    public PooledSpan setOffset(int start) {
        this.offset = start;
        return this;
    }

    public boolean recycle() {
        this.flag = 0;
        this.offset = 0;
        this.type = 0;
        // offer returns false without blocking once 16384 spans are queued; the span is zeroed
        // either way.
        return POOL.offer(this);
    }

    public PooledSpan withType(int type) {
        this.flag = type;
        return this;
    }
}
