package ui.banner.support.internal;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 轮播视图数据接口类
 *
 */
public interface PageDataListener<T> extends ViewPager.OnPageChangeListener {
  
  /**
   * 设置ViewPager数据
   *
   * @param mDatas  数据集
   */
  void setmDatas(List<T> mDatas);
}
