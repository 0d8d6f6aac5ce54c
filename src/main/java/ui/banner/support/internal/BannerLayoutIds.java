/*
 * Holds fixed layout resource IDs for the banner's default layouts.
 */
package ui.banner.support.internal;

/**
 * Banner默认布局ID引用类
 */
public final class BannerLayoutIds {
  
  public static final int default_indicator = 2131427422;
  public static final int wenld_banner = 2131427813;
}
