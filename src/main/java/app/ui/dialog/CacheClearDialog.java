package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.widget.PalettePreviewView;

import java.util.ArrayList;
import java.util.List;

import app.util.PaletteData.PaletteColor;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.ui.base.BaseDialog2;
import app.util.NumberUtils;

public class CacheClearDialog extends BaseDialog2 {
    
    public SelectionAdapter adapter = new SelectionAdapter();
    public SelectionListener listener = null;
    
    public CacheClearDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_clear_dialog);
        setupWindow();
        setCanceledOnTouchOutside(false);
        
        RecyclerView recyclerView = findViewById(R.id.cacheListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new SectionAdapter(adapter));
        adapter.setBindListener(this::onPaletteSelected);
        
        findViewById(R.id.cacheClearClose).setOnClickListener(this::onCancelClick);
        findViewById(R.id.cacheClearConfirm).setOnClickListener(this::onConfirmClick);
    }
    
    public void setSelected(int index) {
        adapter.setSelectedIndex(index);
    }
    
    private void onConfirmClick(View view) {
        if (listener != null) {
            listener.onSelect(adapter.selected);
        }
        dismiss();
    }
    
    private void onCancelClick(View view) {
        dismiss();
    }
    
    public void setPalettes(PaletteColor[][] palettes) {
        adapter.addAll2(palettes);
        adapter.setSelectedIndex(0);
    }

    public void setPaletteList(List<PaletteColor[]> list) {
        adapter.setItems(list);
        adapter.setSelectedIndex(0);
    }

    private void onPaletteSelected(PaletteColor[] palette, int position, int viewType) {
        adapter.setSelectedIndex(position);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public static class SelectionAdapter extends LayoutAdapter<PaletteColor[]> {
        public int selected = 0;
        public SelectionAdapter() {
            super(R.layout.palette_item);
        }

        public void setSelectedIndex(int index) {
            // payload holds the previous and the new selected position
            List<Integer> payload = new ArrayList<>();
            payload.add(selected);
            payload.add(index);
            selected = index;
            notifyChanged(payload, "update");
        }

        @Override
        public void onBindItem(ViewHolder<PaletteColor[]> holder, PaletteColor[] item, int position, int viewType) {
            CheckBox checkBox = holder.findView(R.id.paletteItemCheck);
            TextView textView = holder.findView(R.id.paletteItemText);
            PalettePreviewView paletteView = holder.findView(R.id.paletteItemView);
            checkBox.setChecked(selected == position);
            textView.setText(NumberUtils.formatRadix(position, 2));
            paletteView.setPalette(item);
        }
    }
}
