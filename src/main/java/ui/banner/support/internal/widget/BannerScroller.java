/*
 * Replaces every scroll duration the pager asks for with its own: duration milliseconds, 800 by
 * default, or 0 when instant is set, so the page moves at once.
 */
package ui.banner.support.internal.widget;

import android.content.Context;
import android.widget.Scroller;

public class BannerScroller extends Scroller {
  
  public boolean instant;
  public int duration = 800;
  
  public BannerScroller(Context context) {
    super(context);
  }
  
  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    // 忽略传入的时长，使用自定义时长（instant时为0）
    super.startScroll(startX, startY, dx, dy, instant ? 0 : this.duration);
  }
  
  /**
   * Returns the set duration even while instant makes scrolls take 0.
   */
  public int getScrollDuration() {
    return duration;
  }
  
  public void setDuration(int duration) {
    this.duration = duration;
  }
  
  @Override
  public void startScroll(int startX, int startY, int dx, int dy) {
    super.startScroll(startX, startY, dx, dy, instant ? 0 : this.duration);
  }
  
}
