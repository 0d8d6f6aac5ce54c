/*
 * Gives an abstract BannerCallback whose bind does nothing, so a subclass overrides only the
 * binding it needs.
 */
package ui.banner.core.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import ui.banner.core.BannerPageInfo;
import ui.banner.core.BannerView;

public abstract class BaseBannerCallback implements BannerCallback {
  
  @Override
  public void onBannerBind(@NonNull Context context, @NonNull BannerView bannerView,
        @NonNull BannerPageInfo pageInfo) {}
}
