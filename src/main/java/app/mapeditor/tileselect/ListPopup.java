/*
 * Popup that shows a list of strings in a RecyclerView and passes item clicks to a listener. The
 * adapter is built in the constructor, so setItems and setSelectedItem can be called before the
 * popup is created. onCreate inflates the layout, then setupPopup attaches the adapter to the list
 * view. The listener is stored and handed to the adapter at once, and setupPopup hands the stored
 * one over again, so a listener set before or after creation reaches the adapter.
 */
package app.mapeditor.tileselect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.bralerex.tools.R;
import app.ui.adapter.TextListAdapter;
import app.tree.adapter.BaseListAdapter;
import app.ui.base.BasePopupWindow;

public class ListPopup extends BasePopupWindow {

    public final TextListAdapter adapter;
    public BaseListAdapter.OnItemClickListener selectedItem;

    public ListPopup(Context context, @LayoutRes int itemRes) {
        this(context, itemRes, new ArrayList<>());
    }

    public ListPopup(Context context, @LayoutRes int itemRes, List<String> items) {
        super(context);
        adapter = new TextListAdapter(context, itemRes, items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupPopup, which looks up the options list inside it.
        setContentView(R.layout.list_popup);
        setupPopup();
    }

    public void setSelectedItem(BaseListAdapter.OnItemClickListener listener) {
        this.selectedItem = listener;
        adapter.setOnItemClickListener(listener);
    }

    public void setItems(List<String> items) {
        adapter.setItems(items);
    }

    public void setupPopup() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Spans the full width and grows only as tall as its rows need.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);

        RecyclerView listView = findViewById(R.id.options);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setOnItemClickListener(selectedItem);
        listView.setAdapter(adapter);
    }
}
