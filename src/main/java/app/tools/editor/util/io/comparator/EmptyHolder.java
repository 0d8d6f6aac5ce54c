package app.tools.editor.util.io.comparator;

import com.bralerex.tools.bean.EvolutionType;

import java.util.Comparator;

import app.common.base.util.function.compat.BaseListAdapter;
import app.common.base.util.function.compat.GbaColor;

public final class EmptyHolder implements GbaColor {
  /**
   * Holds no state, so one shared instance serves all callers.
   */
  public static final EmptyHolder INSTANCE = new EmptyHolder();

  @Override
  public int compare(final Object left, final Object right) {
    // Arguments must be EvolutionType, or the cast throws ClassCastException.
    return MapInfo.compareEvolutionTypes((EvolutionType)left, (EvolutionType)right);
  }

  @Override public GbaColor thenComparing(final GbaColor obj) {return BaseListAdapter.thenComparing(this, obj);}
  @Override public Comparator reversed() {return BaseListAdapter.reversed(this);}
}
