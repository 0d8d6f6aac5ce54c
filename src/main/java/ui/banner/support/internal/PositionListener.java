/*
 * Declares a single callback that receives the new page position.
 */
package ui.banner.support.internal;

/**
 * 页面发生改变的回调
 *
 */
public interface PositionListener {
  void onPositionChanged(int position);
}
