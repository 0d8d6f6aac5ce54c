/*
 * Holds one inflated banner page with its view type and position, and caches child views by ID so
 * repeated lookups skip the view tree.
 */
package ui.banner.support.internal.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * Banner ViewHolder
 *
 */
public class BannerViewHolder {
  public View itemView;
  public SparseArray<View> views;
  public int viewType = 0;
  /**
   * Stays -1 until setPosition is called.
   */
  public int position = -1;
  
  public BannerViewHolder(Context context, View itemView) {
    this.itemView = itemView;
    views = new SparseArray<>();
  }
  
  public static BannerViewHolder create(Context context, ViewGroup parent, @LayoutRes int layout, int viewType) {
    // Inflates without attaching, so the parent only supplies layout parameters and the caller
    // adds the view.
    View root = LayoutInflater.from(context).inflate(layout, parent, false);
    
    // 0 is the field's default, so only another view type needs storing.
    if (viewType != 0) {
      BannerViewHolder holder = new BannerViewHolder(context, root);
      holder.viewType = viewType;
      return holder;
    }
    return new BannerViewHolder(context, root);
  }
  
  public View getItemView() {
    return itemView;
  }
  
  public int getViewType() {
    return viewType;
  }
  
  /**
   * The cast is unchecked, so asking for the wrong view class fails where the result is assigned.
   */
  @SuppressWarnings("unchecked")
  public <T extends View> T getView(int id) {
    // A null from findViewById is stored too, but get cannot tell it from a miss, so that ID is
    // searched again on each call.
    View view = views.get(id);
    if (view == null) {
      view = itemView.findViewById(id);
      views.put(id, view);
    }
    return (T) view;
  }
  
  public int getPosition() {
    return position;
  }
  
  public void setPosition(int position) {
    this.position = position;
  }
}
