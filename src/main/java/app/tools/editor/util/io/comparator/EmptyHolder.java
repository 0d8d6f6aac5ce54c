/*
 * Orders objects by casting them to EvolutionType and passing them to MapInfo.comparePriority,
 * through one shared INSTANCE. Chaining and conversion to a standard Comparator go to
 * BaseListAdapter, with this object as the first comparator.
 */
package app.tools.editor.util.io.comparator;

import com.bralerex.tools.bean.EvolutionType;

import java.util.Comparator;

import app.core.editor.rom.evolution.custom.MapInfo;
import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class EmptyHolder implements GbaColor {
  public static final EmptyHolder INSTANCE = new EmptyHolder();

  @Override
  public int compare(final Object left, final Object right) {
    // An argument that is not an EvolutionType fails the cast with ClassCastException.
    return MapInfo.comparePriority((EvolutionType)left, (EvolutionType)right);
  }

  @Override public GbaColor thenComparing(final GbaColor obj) {return BaseListAdapter.thenComparing(this, obj);}
  @Override public Comparator comparator() {return BaseListAdapter.comparator(this);}
}
