/*
 * Edits a list of span layers in place, where each layer holds spans ordered by offset and
 * starting from offset 0. shiftOffsets and removeRange adjust one layer for text inserted or
 * removed between two offsets. splitLayer moves the spans after a position into fresh layers, and
 * cutRange drops the layers between two indexes and rebases the one that remains. indexAtOrAfter
 * is the linear search the other methods share.
 */
package app.css.util;

import app.css.rule.PooledSpan;
import java.util.ArrayList;
import java.util.List;

public class SegmentOps {
  
  public static void cutRange(List<List<PooledSpan>> layers, int srcLay, int flushPos, int lay, int flushLen) {
    // Removes the lay - srcLay - 1 layers strictly between srcLay and lay, always at index srcLay
    // + 1, so afterwards the layer that was at lay sits at srcLay + 1.
    for (int i = lay - srcLay - 1; i > 0; i--) {
      PooledSpan.recycleAll(layers.remove(srcLay + 1));
    }
    List<PooledSpan> srcSpans = layers.get(srcLay);
    // Stops above index 0, so the source layer keeps its first span even if that span starts at or
    // after flushPos.
    for (int i = srcSpans.size() - 1; i > 0; i--) {
      if (srcSpans.get(i).offset >= flushPos) srcSpans.remove(i).recycle();
      else break;
    }
    List<PooledSpan> trg2 = layers.get(srcLay + 1);
    while (trg2.size() > 1) {
      PooledSpan s = trg2.get(0);
      // Drops a leading span only when the next one also starts by flushLen, so one span still
      // covers position flushLen; e.g. offsets [0,3,8] with flushLen 5 become [3,8], then [0,3]
      // after rebasing below.
      if (s.offset < flushLen && trg2.get(1).offset <= flushLen) {
        trg2.remove(s);
        s.recycle();
      } else break;
    }
    for (int i = 0; i < trg2.size(); i++) {
      PooledSpan s = trg2.get(i);
      if (s.offset < flushLen) s.offset = 0;
      else s.offset -= flushLen;
    }
  }

  /**
   * Returns the first index from startIdx whose offset is at least offset, or -1 when no span
   * qualifies.
   */
  public static int indexAtOrAfter(List<PooledSpan> spans, int startIdx, int offset) {
    for (int i = startIdx; i < spans.size(); i++) {
      if (spans.get(i).offset >= offset) return i;
    }
    return -1;
  }

  public static void shiftOffsets(List<List<PooledSpan>> layers, int layer, int leftOffset, int rightOffset) {
    if (layers == null || layers.isEmpty()) return;
    List<PooledSpan> spans = layers.get(layer);
    int idx = indexAtOrAfter(spans, 0, leftOffset);
    if (idx == -1) return;
    int delta = rightOffset - leftOffset;
    // shift every span at or after leftOffset by the inserted length
    for (int i = idx; i < spans.size(); i++) {
      PooledSpan s = spans.get(i);
      s.offset += delta;
    }
    // Once the first span has moved, the layer no longer starts at 0, so a type 5 span is
    // prepended unless the first span has type 5 and flag 0, in which case that span is pulled
    // back to 0.
    if (idx == 0) {
      PooledSpan f = spans.get(0);
      if (f.type != 5 || f.flag != 0) spans.add(0, PooledSpan.obtain(0, 5));
      else f.offset = 0;
    }
  }

  public static void removeRange(List<List<PooledSpan>> layers, int layer, int leftOffset, int rightOffset) {
    if (layers == null || layers.isEmpty()) return;
    List<PooledSpan> spans = layers.get(layer);
    int idx = indexAtOrAfter(spans, 0, leftOffset);
    if (idx == -1) return;
    // Spans in [leftOffset, rightOffset) are removed; a span exactly at rightOffset survives and
    // moves to leftOffset. E.g. [0,2,5,9] with 2 to 6 gives [0,9], then [0,5].
    int next = indexAtOrAfter(spans, idx, rightOffset);
    int end = (next == -1) ? spans.size() : next;
    int remCount = end - idx;
    for (int i = 0; i < remCount; i++) {
      PooledSpan s = spans.remove(idx);
      s.recycle();
    }
    int delta = rightOffset - leftOffset;
    for (int i = idx; i < spans.size(); i++) {
      PooledSpan s = spans.get(i);
      s.offset -= delta;
    }
    if (spans.isEmpty() || spans.get(0).offset != 0) spans.add(0, PooledSpan.obtain(0, 5));
    // Of two spans with equal or out-of-order offsets, the earlier one is recycled, and i steps
    // back to recheck the new neighbour.
    for (int i = 0; i < spans.size() - 1; i++) {
      if (spans.get(i).offset >= spans.get(i + 1).offset) {
        spans.remove(i).recycle();
        i--;
      }
    }
  }

  public static void splitLayer(List<List<PooledSpan>> layers, int srcLay, int pos, int lay, int newOff) {
    List<PooledSpan> spans = layers.get(srcLay);
    // idx ends at the last span starting at or before pos, or at -1 if there is none; that span is
    // copied to seed each new layer.
    int idx = indexAtOrAfter(spans, 0, pos);
    if (idx == -1) idx = spans.size() - 1;
    if (spans.get(idx).offset > pos) idx--;
    PooledSpan s = idx >= 0 && idx < spans.size() ? spans.get(idx) : PooledSpan.obtain(0, 5);
    for (int i = 0; i < lay - srcLay; i++) {
      List<PooledSpan> newLay = new ArrayList<>();
      PooledSpan copy = s.copy();
      copy.setOffset(0);
      newLay.add(copy);
      layers.add(srcLay + 1, newLay);
    }
    List<PooledSpan> trg = layers.get(lay);
    // With newOff 0, the moved spans start the target layer, so its seeded copy is discarded.
    // Moved spans keep their gaps, rebased so the first lands at newOff; e.g. [0,4,10] split at 6
    // moves 10 to newOff.
    if (newOff == 0 && idx + 1 < spans.size()) trg.clear();
    int base = Integer.MIN_VALUE;
    while (idx + 1 < spans.size()) {
      s = spans.remove(idx + 1);
      if (base == Integer.MIN_VALUE) base = s.offset;
      s.setOffset(s.offset - base + newOff);
      trg.add(s);
    }
  }
}
