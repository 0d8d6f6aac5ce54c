package app.tools.editor.util.io.comparator;

import app.cache.model.page.Page;
import app.tools.editor.util.ConfigStore;

import java.util.Comparator;

import app.common.base.util.function.compat.BaseListAdapter;
import app.common.base.util.function.compat.GbaColor;

/**
 * Orders Page objects through TileSet.comparePages with the held config.
 */
public final class TileFormat implements GbaColor {
  public final ConfigStore config;
  public TileFormat(final ConfigStore config) {this.config = config;}

  @Override
  public int compare(final Object left, final Object right) {
    // Both arguments are cast to Page, so any other type throws ClassCastException.
    return TileSet.comparePages(config, (Page)left, (Page)right);
  }

  @Override public GbaColor thenComparing(final GbaColor obj) {return BaseListAdapter.thenComparing(this, obj);}
  @Override public Comparator reversed() {return BaseListAdapter.reversed(this);}
}
