/*
 * Collects spans into a growing stack of layers plus a list of style ranges, with lastSpan
 * remembering the most recently stored span. addSpan appends to the top layer, or first pads up to
 * a higher requested layer, seeding each new layer with a copy of lastSpan at offset 0. It rejects
 * lower layers. markSpan feeds addSpan but skips spans whose type repeats the last one.
 */
package app.css.util;

import app.css.rule.PooledSpan;
import app.css.rule.StyleRange;
import java.util.ArrayList;
import java.util.List;

public class Track {
  public Object owner;
  public int limit = Integer.MAX_VALUE;
  public PooledSpan lastSpan = null;
  public final List<List<PooledSpan>> layers = new ArrayList<>(2048);
  public final List<StyleRange> styleRanges = new ArrayList<>(1024);

  public void markSpan(int layer, int offset, int type) {
    // skip if the type is unchanged from the last span
    if (lastSpan != null && lastSpan.type == type) return;
    addSpan(layer, PooledSpan.obtain(offset, type));
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public List<StyleRange> getStyleRanges() {
    return styleRanges;
  }

  public int getLimit() {
    return limit;
  }

  public void addLayers(int lay) {
    int idx = layers.size() - 1;
    // With no span stored yet, a fresh type 5 span serves only as the template to copy.
    PooledSpan last = lastSpan != null ? lastSpan : PooledSpan.obtain(0, 5);
    // Does nothing when lay is not above the top layer index.
    while (idx < lay) {
      List<PooledSpan> newLay = new ArrayList<>();
      PooledSpan copy = last.copy();
      copy.setOffset(0);
      newLay.add(copy);
      layers.add(newLay);
      idx++;
    }
  }
  
  public void addSpan(int lay, PooledSpan span) {
    int idx = layers.size() - 1;
    if (lay == idx) layers.get(lay).add(span);
    else if (lay > idx) {
      PooledSpan last = lastSpan != null ? lastSpan : PooledSpan.obtain(0, 5);
      while (idx < lay) {
        List<PooledSpan> newLay = new ArrayList<>();
        PooledSpan copy = last.copy();
        copy.setOffset(0);
        newLay.add(copy);
        layers.add(newLay);
        idx++;
      }
      List<PooledSpan> lst = layers.get(lay);
      // A span at offset 0 replaces the seeded copy in its new layer instead of following it.
      if (span.offset == 0) lst.clear();
      lst.add(span);
    } else throw new IllegalStateException("Invalid position");
    // lastSpan moves only when the span was stored, so a rejected call leaves it unchanged.
    lastSpan = span;
  }

  public void ensureBaseLayer() {
    if (layers.isEmpty()) {
      List<PooledSpan> base = new ArrayList<>();
      base.add(PooledSpan.obtain(0, 5));
      layers.add(base);
    }
  }

  public List<List<PooledSpan>> getLayers() {
    return layers;
  }
  
  public void setTags(List<Object> pools) {
  }
}
