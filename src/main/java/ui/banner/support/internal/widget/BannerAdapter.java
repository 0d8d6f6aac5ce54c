/*
 * Declares how banner data becomes pages: pick a view type per position, create a holder, then
 * bind the data.
 */
package ui.banner.support.internal.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Banner 数据适配器
 *
 */
public interface BannerAdapter<T> {
  
  int getItemViewType(int position);
  
  BannerViewHolder onCreateViewHolder(Context context, ViewGroup parent, int layoutId, int viewType);
  
  void onBind(Context context, BannerViewHolder holder, int position, T data);
  
}
