/*
 * Holds the banner's styleable attribute array and the index of each attribute within it.
 */
package ui.banner.support.internal;

/**
 * BannerStyleable引用类
 */
public final class BannerStyleableIds {
  
  /**
   * Indices 0 to 5 match the array's six entries in order, so reordering either one breaks
   * lookups.
   */
  public static final int wenldBanner_autoTurnTime = 0;
  public static final int wenldBanner_canLoop = 1;
  public static final int wenldBanner_canTurn = 2;
  public static final int wenldBanner_isTouchScroll = 3;
  public static final int wenldBanner_reverse = 4;
  public static final int wenldBanner_scrollDuration = 5;
  public static final int[] wenldBanner = {
      2130903106, 2130903170, 2130903171, 2130903501,
      2130903811, 2130903861
  };
}
