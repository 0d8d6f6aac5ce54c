/*
 * Turns a list of drawable resource IDs into banner pages that each show one image. Every page
 * shares one view type and one layout; onBind finds the ImageView by viewId in the holder and sets
 * the item's resource on it.
 */
package app.ui.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.bralerex.tools.R;

import ui.banner.support.internal.widget.BannerAdapter;
import ui.banner.support.internal.widget.BannerViewHolder;

public class ImageItemBinder implements BannerAdapter<Integer> {

    public final int layoutId;
    public final int viewId;

    public ImageItemBinder(@LayoutRes int layoutId) {
        // Falls back to R.id.banner_id_image, so the given layout must contain a view with that
        // ID.
        this(layoutId, R.id.banner_id_image);
    }

    public ImageItemBinder(@LayoutRes int layoutId, @IdRes int viewId) {
        this.layoutId = layoutId;
        this.viewId = viewId;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType, int screenType) {
        return BannerViewHolder.create(context, parent, layoutId, 0);
    }

    @Override
    public void onBind(Context context, BannerViewHolder holder, int position, Integer data) {
        // The view found by viewId must be an ImageView or the cast throws, and a null item throws
        // when it is unboxed.
        ImageView image = (ImageView) holder.getView(viewId);
        image.setImageResource(data);
    }
}
