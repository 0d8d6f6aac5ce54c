/*
 * Lists every DiffAdapter constant with its name, the cache size that the GbaColor manager reports
 * for it, and a clear button. The adapter is built in the constructor and fully rebound on each
 * show, so the sizes are read fresh. A button's alpha doubles as its state: it is 0.6 when the
 * size is 0 and 1.0 otherwise. The click handler acts only at 1.0, clearing that cache through the
 * manager, rebinding the row and showing a toast.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.DiffAdapter;
import app.core.base.common.translate.GbaColor;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.ui.base.BaseDialog2;
import app.util.FileSizeFormatter;
import app.util.ToastUtil;

public class PaletteDialog extends BaseDialog2 {
    
    public CacheAdapter activity;
    
    public PaletteDialog(Context context, GbaColor translateManager) {
        super(context);
        activity = new CacheAdapter(translateManager);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translate_cache_dialog);
        setCanceledOnTouchOutside(false);
        setWidthRatio(0.85F);
        
        RecyclerView recyclerView = findViewById(R.id.cacheDialogRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new SectionAdapter(activity));
        
        findViewById(R.id.cacheDialogClose).setOnClickListener(this::onCloseClick);
    }
    
    @Override
    public void show() {
        super.show();
        // This runs after super.show(), which has created the recycler view, and rebinding makes
        // each row call cacheSize again.
        activity.notifyAllChanged();
    }
    
    private void onCloseClick(View view) {
        dismiss();
    }
    
    public static class CacheAdapter extends LayoutAdapter<DiffAdapter> {

        public GbaColor manager;

        public CacheAdapter(GbaColor translateManager) {
            super(R.layout.translate_cache_item);
            manager = translateManager;
            setItemArray(DiffAdapter.values());
        }

        @Override
        public void onBind(ViewHolder<DiffAdapter> holder, DiffAdapter item, final int position, int viewType) {
            TextView textView = holder.getView(R.id.translateCacheName);
            TextView sizeView = holder.getView(R.id.translateCacheSize);
            View clearButton = holder.getView(R.id.clearCacheButton);
            
            textView.setText(item.name);
            long cacheSize = manager.cacheSize(item);
            sizeView.setText(FileSizeFormatter.format(cacheSize));
            
            // a dimmed button means there is nothing to clear
            if (cacheSize == 0) {
                clearButton.setAlpha(0.6F);
            } else {
                clearButton.setAlpha(1.0F);
            }
            
            // Each bind sets a new listener that captures this row's item and position.
            clearButton.setOnClickListener((view)-> {
                onItemClick(item, position, view);
            });
        }

        private void onItemClick(DiffAdapter item, int position, View view) {
            // Empty rows were bound at 0.6, so taps on them do nothing; this depends on the binder
            // setting exactly 1.0F otherwise.
            if (view.getAlpha() != 1.0F) return;
            manager.clearCache(item);
            // The rebind reads the size again and sets the button's alpha from the new value.
            notifyItemChangedAtIndex(position);
            ToastUtil.showToast("已清除" + item.name + "缓存");
        }
    }
}
