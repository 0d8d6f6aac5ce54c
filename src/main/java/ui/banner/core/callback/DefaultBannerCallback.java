/*
 * Joins the empty bind callback with an empty attach hook; isAttachEnabled returns true unless a
 * subclass overrides it.
 */
package ui.banner.core.callback;

import android.content.Context;

import androidx.annotation.NonNull;

import ui.banner.support.internal.widget.BannerController;

public abstract class DefaultBannerCallback extends BaseBannerCallback implements BannerAttachListener {
  
  @Override
  public void onAttach(@NonNull Context context, @NonNull BannerController textChangedDefaults) {
  }
  
  public boolean isAttachEnabled() {
    return true;
  }
}
