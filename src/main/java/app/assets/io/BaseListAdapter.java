package app.assets.io;

import java.util.ArrayList;
import java.util.List;

/**
 * One undo step of a PagedFile: the selection (start and end index) at the time of the edit, so
 * undo/redo can bring it back, and the byte ranges the step wrote (getStarts / getBytes are
 * index-aligned: offset and byte count). A batch write records one range per piece.
 */
public class BaseListAdapter {

    public final int start;
    public final int end;
    public final List<Integer> starts = new ArrayList<>();
    public final List<Integer> bytes = new ArrayList<>();

    public BaseListAdapter(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public BaseListAdapter(int start, int end, int offset, int length) {
        this(start, end);
        record(offset, length);
    }

    public void record(int offset, int length) {
        starts.add(offset);
        bytes.add(length);
    }

    public List<Integer> getStarts() {
        return starts;
    }

    public List<Integer> getBytes() {
        return bytes;
    }
}
