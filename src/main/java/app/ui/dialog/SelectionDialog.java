/*
 * Shows a list of RichTextItem rows in a RecyclerView with a selected/total count, plus cancel and
 * confirm buttons. The adapter is built in the constructor, but views are looked up only in
 * onCreate, so a map given earlier is stored and then handed to the adapter once initViews has
 * wired the list. When the adapter reports a selection toggle, the count is refreshed from the
 * adapter's tally, and each button runs its optional listener and then dismisses.
 */
package app.ui.dialog;

import com.bralerex.tools.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import app.input.codec.RichTextItem;
import app.ui.adapter.SelectionAdapter;

public class SelectionDialog extends Dialog {
    public final SelectionAdapter adapter;
    public TextView titleView;
    public ViewClickListener clickListener;
    public ConfirmListener confirmListener;
    public String titleText;
    public TextView countView;
    public Map<Integer, Boolean> selectedPositions;

    // Accessors used by the anonymous click listeners below.
    public static ViewClickListener getClickListener(SelectionDialog dialog) {
        return dialog.clickListener;
    }

    public static ConfirmListener getConfirmListener(SelectionDialog dialog) {
        return dialog.confirmListener;
    }

    /**
     * Ignores the view, position and flag and recomputes the count from the adapter, so the text
     * follows whatever the adapter tracks.
     */
    private void onItemSelected(View view, int i, boolean z) {
        updateCount(adapter.getSelectedCount());
    }

    public SelectionDialog(Context context, List<RichTextItem> list, String str) {
        super(context, 2131886323);
        this.titleText = str;
        this.adapter = new SelectionAdapter(context, list);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131427446);
        initViews();
    }

    public final void updateCount(int i) {
        // Calls made before onCreate are dropped, and initViews refreshes the count later through
        // setSelectedPositions.
        if (countView == null) {
            return;
        }
        // Both numbers are coloured through HTML font tags, so 3 selected out of 10 items shows 3
        // and 10 in the accent colour.
        countView.setText(Html.fromHtml("已选<font color='#28AECC'>" + i + "</font>/总共<font color='#28AECC'>" + adapter.getItemCount() + "</font>"));
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setSelectedPositions(Map<Integer, Boolean> map) {
        this.selectedPositions = map;
        SelectionAdapter selectionAdapter = this.adapter;
        if (selectionAdapter != null) {
            selectionAdapter.setSelectedPositions(map);
            // Here the displayed count is the map's size, that is, the number of keys supplied,
            // and not the adapter's own tally.
            updateCount(map.size());
        }
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        countView = (TextView) findViewById(R.id.tv_count);
        titleView.setText(titleText);
        TextView clickView = (TextView) findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel listener is optional, and the dialog is dismissed whether or not one
                // is set.
                if (SelectionDialog.getClickListener(SelectionDialog.this) != null) {
                    SelectionDialog.getClickListener(SelectionDialog.this).onClick(view);
                }
                SelectionDialog.this.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelectionDialog.getConfirmListener(SelectionDialog.this) != null) {
                    SelectionDialog.getConfirmListener(SelectionDialog.this).onConfirm(view);
                }
                SelectionDialog.this.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setCallback((view3,i,z) -> {
            onItemSelected(view3, i, z);
        });
        recyclerView.setAdapter(adapter);
        // Re-applies the map stored before creation, now that the adapter and the count view are
        // in place.
        setSelectedPositions(selectedPositions);
    }

    public List<Boolean> getSelectionStates() {
        return adapter.getSelectionStates();
    }
}
