/*
 * Ties an auto-turning pager to a data listener: create registers the listener for page changes,
 * and setData feeds a new list to both while keeping the current page.
 */
package ui.banner.support.internal.widget;

import com.wenld.wenldbanner.AutoTurnViewPager;

import java.util.List;

import ui.banner.support.internal.PageDataListener;

public class BannerController {
  
  
  public BannerController(AutoTurnViewPager pager, PageDataListener pageDataListener) {
    this.pager = pager;
    this.pageListener = pageDataListener;
  }
  
  public AutoTurnViewPager pager;
  public PageDataListener pageListener;
  
  /**
   * Registers the listener only when both are non-null; the constructor alone never registers it.
   */
  public static BannerController create(AutoTurnViewPager pager, PageDataListener pageDataListener) {
    if (null != pager && pageDataListener != null) {
      pager.addOnPageChangeListener(pageDataListener);
    }
    return new BannerController(pager, pageDataListener);
  }
  
  public <T> BannerController setData(List<T> list) {
    if (null != pageListener) {
      pageListener.setmDatas(list);
    }
    if (null != pager) {//设置数据
      // The index is saved before the data swap so the pager returns to the same page, without
      // animation.
      int position = pager.getCurrentItem();
      pager.టჅྛ்ོ(list);
      pager.getAdapter().ภঙჼচজ(true);
      pager.setCurrentItem(position, false);
    }
    // Reports the current page to the listener so it reflects the new data.
    if (null != pageListener && null != pager) {
      pageListener.onPageSelected(pager.getCurrentItem());
    }
    
    return this;
  }
  
}
