/*
 * Shows a single-selection grid of tile previews. The item list comes from
 * `TileFormat.createList`; each row's bitmap and label are looked up by position in `TerrainGrid`.
 * Changing the selection notifies only the old and new positions with the payload
 * "updateSelected", and `bindPayloads` then repaints only their backgrounds instead of rebinding
 * the whole row.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.app.main.main.main.util.TileFormat;
import com.bralerex.tools.R;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.bitmap.TerrainGrid;
import app.util.NumberUtils;

public class ImageSelectAdapter extends BaseListAdapter<Boolean> {
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    public int selectedPosition = 0;

    public ImageSelectAdapter(Context context) {
        // Uses 64 as the `tile` argument together with the filter preview layout.
        this(context, 64, R.layout.item_filter_preview);
    }

    public ImageSelectAdapter(Context context, int tile, int itemLayout) {
        super(context, TileFormat.createList(tile), itemLayout);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int index) {
        // Returns early when the index is already selected, so no redundant change notifications
        // are sent.
        if (selectedPosition == index) return;
        int selected = this.selectedPosition;
        this.selectedPosition = index;
        // The old position is notified as well so its highlight is removed.
        notifyItemChanged(selected, "updateSelected");
        notifyItemChanged(index, "updateSelected");
    }

    public String getItemTitle(int position) {
        String filterName = TerrainGrid.getLabel(position),
                title = filterName == null ? "？？？" : filterName;
        // The title is the position formatted by `NumberUtils.toHex` with width argument 2, a
        // space, then the label.
        return NumberUtils.toHex(position, 2) + " " + title;
    }

    public Bitmap getBitmap(int page) {
        return TerrainGrid.getTileBitmap(page);
    }

    @Override
    public void bindItem(SparseViewHolder holder, Boolean item, int position) {
        ImageView preview = (ImageView) holder.findView(R.id.item_filter_preview_image_view);
        // The bound `Boolean` item is not read here; the bitmap and title depend only on the
        // position.
        preview.setImageBitmap(getBitmap(position));

        TextView title = (TextView) holder.findView(R.id.item_filter_preview_title);
        title.setText(getItemTitle(position));

        // A full bind also sets the background, so a reused row never keeps the previous row's
        // highlight.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFE7D7"));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void bindPayloads(SparseViewHolder holder, Boolean item, int position, List<Object> payloads) {
        // Only the first payload is checked; any other payload goes to the base class.
        if ("updateSelected".equals(payloads.get(0))) {
            if (position == selectedPosition)
                holder.itemView.setBackgroundColor(Color.parseColor("#FFE7D7"));
            else
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            super.bindPayloads(holder, item, position, payloads);
        }
    }

}
