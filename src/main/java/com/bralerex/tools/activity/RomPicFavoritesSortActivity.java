/*
 * Lets the user reorder favorite chapters, and the pages inside each chapter, by dragging, then
 * save or discard the new order. start puts the list and a result callback into sessionStore, and
 * onCreate reads them back and feeds chapter copies to an outer drag adapter. Each group row holds
 * a nested list with its own drag adapter, whose finished drags write the page order back into the
 * bound chapter. Saving sends the outer adapter's items to TileSet.saveChapters and then to the
 * callback.
 */
package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.drag.sort.DragSortAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.cache.model.page.Chapter;
import app.cache.model.page.Page;
import app.activity.TileCodec;
import app.evolution.custom.util.rom.pic.TileSet;

public class RomPicFavoritesSortActivity extends BaseActivity {

    /**
     * Both puts must happen before the activity is created, because onCreate reads the same keys
     * back.
     */
    public static void start(Context context, @NonNull List<Chapter> list, @NonNull ValueCallback<List<Chapter>> callback) {
        sessionStore.put("favoritesDataList", list);
        sessionStore.put("callback", callback);
        Intent intent = new Intent(context, RomPicFavoritesSortActivity.class);
        context.startActivity(intent);
    }

    /**
     * These items are the reordered copies, with page drags already written in by
     * FavoriteItemHolder.onDragFinished, so the same list is saved and returned.
     */
    private void onSaveClick(View v) {
        List<Chapter> newData = groupAdapter.getItems();
        TileSet.saveChapters(newData);
        callback.onReceiveValue(newData);
        finish();
    }

    /**
     * Closes without calling the callback, so the caller keeps its original order.
     */
    private void onCancelClick(View v) {
        finish();
    }

    public RecyclerView recyclerView;
    public FavoriteGroupHolder groupAdapter;
    public ValueCallback<List<Chapter>> callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_sort);
        List<Chapter> data = (List<Chapter>) sessionStore.get("favoritesDataList");
        callback = (ValueCallback<List<Chapter>>) sessionStore.get("callback");
        // Work on copies so cancelling leaves the caller's data untouched
        List<Chapter> chapters = new ArrayList<>();
        for(Chapter chapter : data){
            chapters.add(chapter.copy());
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        groupAdapter = new FavoriteGroupHolder(recyclerView);
        recyclerView.setAdapter(new SectionAdapter(groupAdapter));
        groupAdapter.setItems(chapters);

        findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.done).setOnClickListener(this::onSaveClick);
    }


    public static class FavoriteGroupHolder extends DragSortAdapter<Chapter> {
        public FavoriteGroupHolder(RecyclerView recyclerView) {
            super(recyclerView, R.layout.dsm_list_item_group);
        }

        /**
         * Starts dragging the row at the position captured at bind time; returning false leaves
         * the long click unconsumed.
         */
        private boolean onLongClick(int position, View view) {
            startDrag(position);
            return false;
        }

        @Override
        public void onBind(ViewHolder<Chapter> holder, Chapter item, int section, int position) {
            final TextView title = (TextView) holder.findView(R.id.title);
            final RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.child_list);
            final View typeIcon = holder.findView(R.id.type_icon);
            // A collapsed group's indicator sits at 270 and an expanded one at 0, so a rebound row
            // matches its chapter's state.
            typeIcon.setRotation(item.isExpanded() ? 0 : 270);


            title.setText(item.getTitle());
            title.setOnLongClickListener(v -> onLongClick(position, v));
            // Toggle the group and rotate its indicator
            title.setOnClickListener(v -> {
                boolean expanded=!item.isExpanded();
                item.setExpanded(expanded);
                if(expanded){
                    // The 270 and 360 angles here line up with the 270 and 0 rotations set at bind
                    // time, since 360 looks the same as 0.
                    TileCodec.rotate(typeIcon, 150, 270, 360, true);
                    recyclerView.setVisibility(View.VISIBLE);
                    ((FavoriteItemHolder) recyclerView.getTag()).setItems(item.getPages());
                }else{
                    TileCodec.rotate(typeIcon, 150, 360, 270, true);
                    recyclerView.setVisibility(View.GONE);
                }
            });

            // Row views are recycled, so the nested adapter kept in the child list's tag is reused
            // rather than building a new adapter and layout manager on every bind.
            FavoriteItemHolder itemHolder = null;
            Object tag = recyclerView.getTag();
            if (tag != null && tag instanceof FavoriteItemHolder) {
                itemHolder = (FavoriteItemHolder) tag;
            }

            if (itemHolder == null) {
                itemHolder = new FavoriteItemHolder(recyclerView, item);
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                recyclerView.setAdapter(new SectionAdapter(itemHolder));
            }

            // Points the reused adapter at the chapter now bound, so later page drags are written
            // to the right chapter.
            itemHolder.chapter = item;
            recyclerView.setTag(itemHolder);
            // Pages are loaded only while expanded; a collapsed group hides its list and loads
            // nothing.
            if (item.isExpanded()) {
                recyclerView.setVisibility(View.VISIBLE);
                itemHolder.setItems(item.getPages());
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public static class FavoriteItemHolder extends DragSortAdapter<Page> {
        public Chapter chapter;

        public FavoriteItemHolder(RecyclerView recyclerView, Chapter item) {
            super(recyclerView, R.layout.dsm_list_item);
            chapter = item;
        }

        private boolean onLongClick(int position, View view) {
            startDrag(position);
            return false;
        }

        @Override
        public void onDragFinished() {
            // Replaces the chapter's page list with the adapter's current order, so a page reorder
            // reaches the list that save collects.
            super.onDragFinished();
            chapter.setPages(getItems());
        }

        @Override
        public void onBind(ViewHolder<Page> holder, Page item, int section, int position) {
            final TextView title = (TextView) holder.findView(R.id.title);
            title.setText(item.text);
            title.setOnLongClickListener(v -> onLongClick(position, v));
        }
    }
}
