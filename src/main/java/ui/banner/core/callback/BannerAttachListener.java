package ui.banner.core.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import ui.banner.support.internal.widget.BannerController;

/**
 * 轮播视图与ViewPager绑定
 */
@Deprecated
public interface BannerAttachListener {
  
  /**
   * ViewPager初始化
   *
   * @param context   上下文
   * @param defaults  轮播视图工具
   */
  void onAttach(@NonNull Context context, @NonNull BannerController defaults);
}
