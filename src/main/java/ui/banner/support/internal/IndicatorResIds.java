/*
 * Holds fixed resource IDs for the default page indicator, plain and focused.
 */
package ui.banner.support.internal;

/**
 * 默认页面指示器资源id引用类
 */
public final class IndicatorResIds {
  
  public static final int ic_page_indicator = 2131558402;
  public static final int ic_page_indicator_focused = 2131558403;
}
