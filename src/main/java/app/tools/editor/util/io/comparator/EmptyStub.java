/*
 * Orders objects by casting them to String and passing them to MapInfo.compareGroup, through one
 * shared INSTANCE. Chaining and conversion to a standard Comparator go to BaseListAdapter, with
 * this object first.
 */
package app.tools.editor.util.io.comparator;

import java.util.Comparator;

import app.core.editor.rom.evolution.custom.MapInfo;
import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class EmptyStub implements GbaColor {
  public static final EmptyStub INSTANCE = new EmptyStub();

  @Override
  public int compare(final Object left, final Object right) {
    // A non-String argument fails the cast with ClassCastException.
    return MapInfo.compareGroup((String)left, (String)right);
  }

  @Override public GbaColor thenComparing(final GbaColor obj) {return BaseListAdapter.thenComparing(this, obj);}
  @Override public Comparator comparator() {return BaseListAdapter.comparator(this);}
}
