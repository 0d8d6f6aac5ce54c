/*
 * Binds each PageCache entry to a list row, filling its text and icon views, and forwards clicks
 * on two buttons in the row to whichever listener is registered, passing the row position. Rows
 * whose page name is empty get zero height so they take no space. Each click reads its listener
 * field when it happens, so a listener set after the rows are bound still receives clicks.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.PageCache;

public class ActionAdapter extends BaseListAdapter<PageCache> {
    /**
     * Null unless set; while null, clicks on the matching button are ignored.
     */
    public TileFormat tagClickListener;
    public TextChangedDefaults textListener;

    public interface TileFormat {
        void onTagClick(int position);
    }

    public interface TextChangedDefaults {
        void onTextClick(int position);
    }

    public ActionAdapter(@NonNull Context context, @NonNull List<PageCache> pokeCacheList) {
        super(context, pokeCacheList, 2131427722);
    }

    public void setTagClickListener(TileFormat listener) {
        this.tagClickListener = listener;
    }

    public void setTextListener(TextChangedDefaults listener) {
        this.textListener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindItem(SparseViewHolder holder, PageCache pageCache, int position) {
        // Used both to decide the row height and as the title text; a null name would throw at
        // isEmpty.
        String trainerName = pageCache.getPageName();

        // Adjust item height based on content
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (trainerName.isEmpty()) {
            layoutParams.height = 0;  // Collapse empty items
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Because height is assigned in both branches, a view bound earlier to an empty item does
        // not stay collapsed when it is bound to a named one.
        holder.itemView.setLayoutParams(layoutParams);

        // Populate view fields
        ((TextView) holder.findView(2131232534)).setText(trainerName);
        ((ImageView) holder.findView(2131231575)).setImageResource(pageCache.getIcon());
        ((TextView) holder.findView(2131232527)).setText(pageCache.getFuncName());
        ((TextView) holder.findView(2131232436)).setText(pageCache.getRemarks());
        ((TextView) holder.findView(2131232605)).setText(pageCache.getTimestamp().getLabelText());

        // Setup tag click listener
        TextView callTagButton = (TextView) holder.findView(2131232449);
        // The position is stored on the view rather than read from the bind call, so the click
        // handler reads whatever position the view was last bound to.
        callTagButton.setTag(position);
        TextView changeTextButton = (TextView) holder.findView(2131232447);
        changeTextButton.setTag(position);

        // A fresh listener is attached on every bind, replacing the one from the previous bind.
        callTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionAdapter.this.tagClickListener != null) {
                    // Unboxes the Integer tag set above; for example, a row bound at position 3
                    // reports 3.
                    Integer position = (Integer) v.getTag();
                    tagClickListener.onTagClick(position);
                }
            }
        });

        changeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionAdapter.this.textListener != null) {
                    Integer position = (Integer) v.getTag();
                    textListener.onTextClick(position);
                }
            }
        });
    }

}
