/*
 * Orders Page objects through TileSet.comparePages, passing the PrefsHelper given at construction
 * into every comparison. Chaining and conversion to a standard Comparator go to BaseListAdapter,
 * with this object as the first comparator.
 */
package app.tools.editor.util.io.comparator;

import app.cache.model.page.Page;
import app.util.PrefsHelper;
import app.evolution.custom.util.rom.pic.TileSet;

import java.util.Comparator;

import app.util.fn.compare.BaseListAdapter;
import app.util.fn.compare.GbaColor;

public final class TileFormat implements GbaColor {
  public final PrefsHelper config;
  public TileFormat(final PrefsHelper config) {this.config = config;}

  @Override
  public int compare(final Object left, final Object right) {
    // A non-Page argument fails the cast with ClassCastException.
    return TileSet.comparePages(config, (Page)left, (Page)right);
  }

  @Override public GbaColor thenComparing(final GbaColor obj) {return BaseListAdapter.thenComparing(this, obj);}
  @Override public Comparator comparator() {return BaseListAdapter.comparator(this);}
}
