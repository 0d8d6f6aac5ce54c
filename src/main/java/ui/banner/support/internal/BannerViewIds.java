/*
 * Holds fixed view IDs for the banner's pager and tag.
 */
package ui.banner.support.internal;

/**
 * 轮播视图ID引用类
 */
public final class BannerViewIds {
  
  public static final int vp_wenld_banner = 2131232699;
  public static final int tag = 2131232274;
}
