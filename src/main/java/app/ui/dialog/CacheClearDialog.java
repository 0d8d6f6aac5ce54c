/*
 * Shows a list of palettes in a dialog, one row each with a check box, a hex index and a palette
 * preview, and reports the chosen index. The selection lives only in SelectionAdapter.selected,
 * which the row binder reads and the item-binder callback, the setters and the confirm button all
 * share. Confirming passes that index to the OnSelectListener, if any, and then dismisses. Filling
 * the list through setPalettes, setOptions or setPaletteList always resets the selection to 0.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;
import com.bralerex.tools.widget.PalettePreviewView;

import java.util.ArrayList;
import java.util.List;

import app.cache.codec.gba.color.GbaColor;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.main.core.dialog.OnSelectListener;
import app.ui.base.BaseDialog2;
import app.util.HexFormat;

public class CacheClearDialog extends BaseDialog2 {
    
    public SelectionAdapter adapter = new SelectionAdapter();
    public OnSelectListener listener = null;
    
    public CacheClearDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cache_clear_dialog);
        setWidthRatio(0.8);
        setCanceledOnTouchOutside(false);
        
        RecyclerView recyclerView = findViewById(R.id.cacheListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new SectionAdapter(adapter));
        // The callback gets the item, its position and view type; only the position is used, to
        // move the selection there.
        adapter.setItemBinder(this::onPaletteSelected);
        
        findViewById(R.id.cacheClearClose).setOnClickListener(this::onCancelClick);
        findViewById(R.id.cacheClearConfirm).setOnClickListener(this::onConfirmClick);
    }
    
    public void setSelected(int index) {
        adapter.setSelectedIndex(index);
    }
    
    private void onConfirmClick(View view) {
        if (listener != null) {
            // This is the index last set by any path, 0 by default, and it is sent even when the
            // list is empty.
            listener.onSelect(adapter.selected);
        }
        // The dialog closes on confirm whether or not a listener was set.
        dismiss();
    }
    
    private void onCancelClick(View view) {
        dismiss();
    }
    
    // Names the map block editor (MapBlockEditorActivity) uses.

    /** The palettes to choose from (setPalettes). */
    public void setOptions(GbaColor[][] palettes) {
        setPalettes(palettes);
    }

    /** Called with the chosen palette's index (setListener). */
    public void setOnItemSelected(OnSelectListener listener) {
        setListener(listener);
    }

    /** Marks the palette at index as chosen (setSelected). */
    public void setSelectedIndex(int index) {
        setSelected(index);
    }

    public void setPalettes(GbaColor[][] palettes) {
        adapter.setItemArray(palettes);
        // The reset keeps an index from an earlier, longer list from pointing past the new items.
        adapter.setSelectedIndex(0);
    }

    public void setPaletteList(List<GbaColor[]> list) {
        adapter.setItems(list);
        adapter.setSelectedIndex(0);
    }

    private void onPaletteSelected(GbaColor[] palette, int position, int viewType) {
        adapter.setSelectedIndex(position);
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public static class SelectionAdapter extends LayoutAdapter<GbaColor[]> {
        /**
         * Index of the one checked row; every row compares its own position against it while
         * binding.
         */
        public int selected = 0;
        public SelectionAdapter() {
            super(R.layout.palette_item);
        }

        public void setSelectedIndex(int index) {
            // payload holds the previous and the new selected position
            List<Integer> payload = new ArrayList<>();
            payload.add(selected);
            payload.add(index);
            // The field is updated before the refresh so that rebound rows already see the new
            // value. For example, with selected 2, setSelectedIndex(4) sends [2, 4] tagged
            // "update", and row 4 becomes the checked one.
            selected = index;
            notifyItemsChanged(payload, "update");
        }

        @Override
        public void onBind(ViewHolder<GbaColor[]> holder, GbaColor[] item, int position, int viewType) {
            CheckBox checkBox = holder.findViewById(R.id.paletteItemCheck);
            TextView textView = holder.findViewById(R.id.paletteItemText);
            PalettePreviewView paletteView = holder.findViewById(R.id.paletteItemView);
            checkBox.setChecked(selected == position);
            // The row label is its position passed to HexFormat.toPaddedHex with width 2.
            textView.setText(HexFormat.toPaddedHex(position, 2));
            paletteView.setPalette(item);
        }
    }
}
