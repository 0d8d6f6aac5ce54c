package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.TranslatorType;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.translate.TranslateManager;
import app.ui.base.BaseDialog2;
import app.util.FileSizeFormatter;
import app.util.ToastUtils;

public class PaletteDialog extends BaseDialog2 {
    
    public CacheAdapter activity;
    
    public PaletteDialog(Context context, TranslateManager translateManager) {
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
        activity.refresh();
    }
    
    private void onCloseClick(View view) {
        dismiss();
    }
    
    public static class CacheAdapter extends LayoutAdapter<TranslatorType> {

        public TranslateManager manager;

        public CacheAdapter(TranslateManager translateManager) {
            super(R.layout.translate_cache_item);
            manager = translateManager;
            addAll2(TranslatorType.values());
        }

        @Override
        public void onBindItem(ViewHolder<TranslatorType> holder, TranslatorType item, final int position, int viewType) {
            TextView textView = holder.findView(R.id.translateCacheName);
            TextView sizeView = holder.findView(R.id.translateCacheSize);
            View clearButton = holder.findView(R.id.clearCacheButton);
            
            textView.setText(item.name);
            long cacheSize = manager.getCacheSize(item);
            sizeView.setText(FileSizeFormatter.format(cacheSize));
            
            // a dimmed button means there is nothing to clear
            if (cacheSize == 0) {
                clearButton.setAlpha(0.6F);
            } else {
                clearButton.setAlpha(1.0F);
            }
            
            clearButton.setOnClickListener((view)-> {
                onItemClick(item, position, view);
            });
        }

        private void onItemClick(TranslatorType item, int position, View view) {
            if (view.getAlpha() != 1.0F) return;
            manager.clearCache(item);
            refreshItem(position);
            ToastUtils.showToast("已清除" + item.name + "缓存");
        }
    }
}
