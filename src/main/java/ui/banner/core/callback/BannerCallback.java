package ui.banner.core.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import ui.banner.core.BannerPageInfo;
import ui.banner.core.BannerView;

/**
 * 轮播视图数据绑定
 */
@Deprecated
public interface BannerCallback {
  
  /**
   * 数据绑定
   *
   * @param context     上下文
   * @param bannerView  {@link BannerView}
   * @param pageInfo    页面信息
   */
  void onBannerBind(@NonNull Context context, @NonNull BannerView bannerView,
        @NonNull BannerPageInfo pageInfo);
}
