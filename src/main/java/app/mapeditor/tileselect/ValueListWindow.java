/*
 * Dropdown popup listing OptionBuilder entries, each with an optional icon and a label, that
 * reports a tapped entry to a selection listener and then closes. The constructor wraps the items
 * in a ValueAdapter, and initView inflates the layout, wires the RecyclerView and sizes the
 * window; recyclerView is assigned only there. The width follows the widest label and is
 * recomputed whenever the items are replaced. Entries are found by their MenuAction, changed in
 * place and redrawn by a per-row notify posted to the RecyclerView.
 */
package app.mapeditor.tileselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.bralerex.tools.R;

import app.app.core.core.core.activity.DensityUtils;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.db.callback.OnSelectionChangeListener;
import app.db.callback.PairMatcher;
import app.cache.OptionBuilder;
import app.settings.MenuAction;

public class ValueListWindow extends PopupWindow {

    public final Context context;
    public final ValueAdapter adapter;
    public RecyclerView recyclerView;
    public OnSelectionChangeListener selectionListener;

    public ValueListWindow(Context context) {
        this(context, new ArrayList<>());
    }

    public ValueListWindow(Context context, Collection<OptionBuilder> items) {
        super(context);
        this.context = context;
        // A collection that is not a List is copied into an ArrayList so the adapter always
        // receives a List.
        List<OptionBuilder> list = items instanceof List ? (List<OptionBuilder>) items : new ArrayList<>(items);
        adapter = new ValueAdapter(context, list);
        initView();
    }

    private void refreshItem(OptionBuilder item) {
        int pos = adapter.indexOf(item);
        // Only that row is notified, with the "update" payload; an item no longer in the adapter
        // gives -1 and is skipped.
        if (pos != -1) adapter.notifyItemChanged(pos, "update");
    }

    private void onItemSelected(OptionBuilder item, int position) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(position, item);
        }
        // Selecting an entry dismisses the window whether or not a listener is set, after the
        // listener has run.
        dismiss();
    }

    private void refreshItemAsync(OptionBuilder item) {
        int pos = adapter.indexOf(item);
        if (pos != -1) adapter.notifyItemChanged(pos, "update");
    }

    public OptionBuilder findItem(MenuAction action) {
        // Items are matched by identity of their action field; when nothing matches, findItem
        // returns null.
        PairMatcher<OptionBuilder, MenuAction> matcher = (item, a) -> item.action == a;
        int pos = adapter.indexOfBy(action, matcher);
        return (pos != -1) ? adapter.getItem(pos) : null;
    }

    public final int measureMaxTextWidth() {
        Paint paint = new Paint();
        paint.setTextSize(DensityUtils.getAppDimenPixelSize(R.dimen.text_normal));
        // AtomicInteger serves as a mutable holder because the lambda can capture only effectively
        // final locals.
        AtomicInteger maxWidth = new AtomicInteger(0);
        adapter.forEachItem(item -> {
            Rect bounds = new Rect();
            // Labels are measured at the normal text size in pixels; for labels 40px and 75px wide
            // the result is 75.
            paint.getTextBounds(item.getLabel(), 0, item.getLabel().length(), bounds);
            maxWidth.set(Math.max(bounds.width(), maxWidth.get()));
        });
        return maxWidth.get();
    }

    public void updateItem(OptionBuilder item) {
        if (adapter == null || item == null) return;
        // Posting runs the refresh on the UI thread through the view's message queue, so callers
        // need not be on that thread.
        recyclerView.post(() -> refreshItem(item));
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public void setItemEnabled(MenuAction action, boolean enabled) {
        OptionBuilder item = findItem(action);
        if (item == null) return;
        // The enabled flag changes on the item at once; only the redraw is posted.
        item.setEnabled(enabled);
        if (adapter == null) return;
        recyclerView.post(() -> refreshItemAsync(item));
    }

    public void setItems(List<OptionBuilder> items) {
        adapter.setItems(items);
        updateWidth();
    }

    // Widest label plus padding, but never narrower than the minimum width
    public final void updateWidth() {
        // For example, a widest label of 120px plus 48px of padding gives 168px, and with a 200px
        // minimum the window becomes 200px wide.
        int computedWidth = measureMaxTextWidth() + DensityUtils.getAppDimenPixelSize(R.dimen.value_list_width);
        int minWidth = DensityUtils.getAppDimenPixelSize(R.dimen.min_value_list_width);
        setWidth(computedWidth < minWidth ? minWidth : computedWidth);
    }

    @SuppressLint("InflateParams")
    public final void initView() {
        View root = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.value_list_window, null);
        setContentView(root);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        recyclerView = root.findViewById(R.id.options);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With no item animator, notified rows redraw without change animations.
        recyclerView.setItemAnimator(null);
        // Clicks go through onItemSelected, which reports the choice and closes the window.
        adapter.setOnItemClickListener(this::onItemSelected);
        recyclerView.setAdapter(adapter);
        // Sizes the window from the items passed to the constructor.
        updateWidth();
    }

    public static class ValueAdapter extends BaseListAdapter<OptionBuilder> {

        public ValueAdapter(Context context, List<OptionBuilder> items) {
            super(context, items, R.layout.value_list_item);
        }

        @Override
        public void bindItem(SparseViewHolder holder, OptionBuilder item, int position) {
            // Hidden items collapse to zero height
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = item.isVisible()
                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : 0;
            holder.itemView.setLayoutParams(params);
            // Hidden rows return before binding, so their views keep whatever content they last
            // showed.
            if (!item.isVisible()) return;

            ImageView icon = holder.findView(R.id.icon);
            // An icon resource of 0 means no icon, and the icon view is removed from the layout.
            if (item.getIconRes() != 0) {
                icon.setImageResource(item.getIconRes());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            TextView textView = holder.findView(R.id.title);
            textView.setText(item.getLabel());

            boolean enabled = item.isEnabled();
            holder.itemView.setEnabled(enabled);
            textView.setEnabled(enabled);
            // Disabled rows dim the icon to 60% opacity, while the text changes only through its
            // enabled state.
            icon.setAlpha(enabled ? 1.0f : 0.6f);
        }
    }
}
