package app.tools.editor.util.io.comparator;

import java.util.Comparator;

import app.common.base.util.function.compat.BaseListAdapter;
import app.common.base.util.function.compat.GbaColor;

public final class EmptyStub implements GbaColor {
  /**
   * Holds no state, so one shared instance serves all callers.
   */
  public static final EmptyStub INSTANCE = new EmptyStub();

  @Override
  public int compare(final Object left, final Object right) {
    // Non-String arguments fail the cast.
    return MapInfo.compareStrings((String)left, (String)right);
  }

  @Override public GbaColor thenComparing(final GbaColor obj) {return BaseListAdapter.thenComparing(this, obj);}
  @Override public Comparator reversed() {return BaseListAdapter.reversed(this);}
}
