/*
 * Binds a start, end, list, count and instruction array to an EmptyStub step callback. Each onStep
 * call forwards those stored values, then the stepping EmptyStub and its current instruction, to
 * FetchHelper.run.
 */
package app.worldmap.editor;

import app.util.Resources2.EmptyStub;
import app.util.Resources2.ThumbDecoder;
import java.util.List;

public final class PageFetchJob implements EmptyStub.Callback {
    public final int start;
    public final int end;
    public final List items;
    public final int count;
    public final ThumbDecoder.Instruction[] instructions;

    public PageFetchJob(
            int start,
            int end,
            List items,
            int count,
            ThumbDecoder.Instruction[] instructions) {
        this.start = start;
        this.end = end;
        this.items = items;
        this.count = count;
        this.instructions = instructions;
    }

    @Override
    public final void onStep(EmptyStub cpu, ThumbDecoder.Instruction inst) {
        // The argument order puts the five stored fields first and the two per-step values last.
        FetchHelper.run(start, end, items, count, instructions, cpu, inst);
    }
}
