package app.tools.editor.util.io.comparator;

import app.cache.model.page.Chapter;
import app.tools.editor.util.ConfigStore;

import java.util.Comparator;

import app.common.base.util.function.compat.BaseListAdapter;
import app.common.base.util.function.compat.GbaColor;

/**
 * Orders Chapter objects through TileSet.compareChapters with the held config.
 */
public final class TextChangedDefaults implements GbaColor {
  public final ConfigStore config;
  public TextChangedDefaults(final ConfigStore config) {this.config = config;}

  @Override
  public int compare(final Object left, final Object right) {
    // Both arguments are cast to Chapter, so any other type throws ClassCastException.
    return TileSet.compareChapters(config, (Chapter)left, (Chapter)right);
  }

  @Override public GbaColor thenComparing(final GbaColor obj) {return BaseListAdapter.thenComparing(this, obj);}
  @Override public Comparator reversed() {return BaseListAdapter.reversed(this);}
}
