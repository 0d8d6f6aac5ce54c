package app.main.core.ui;

import app.main.core.util.io.CoverSection;
import app.main.core.util.SizeComparator;
import app.main.core.util.StringUtils;

public final
class AppContext implements StringUtils.ClickAction {
  public final StringList list;
  public final CoverSection cover;

  public
  AppContext(StringList list, CoverSection cover) {
    this.list = list;
    this.cover = cover;
  }
  /**
   * Delegates the click to SizeComparator.handleClick, passing this context so the handler can
   * reach both the list and the cover.
   */
  @Override
  public void
  onClick() {
    SizeComparator.handleClick(this);
  }
  /**
   * Asks the list to show the cover given at construction.
   */
  @Override
  public final void
  onCoverClick() {
    list.show(cover);
  }
}
