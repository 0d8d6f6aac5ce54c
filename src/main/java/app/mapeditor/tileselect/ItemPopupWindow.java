/*
 * A full-width popup that lists completion items, each showing a label and a description, in a
 * vertical RecyclerView. The constructor builds the adapter first and then calls setupView, which
 * inflates the layout, sets the popup's size and touch behaviour, and attaches that adapter. The
 * item click listener lives both in a field and in the adapter; setOnItemClickListener updates
 * both so they stay in step. setItems and getItem pass straight through to the adapter, so the
 * popup itself holds no item list.
 */
package app.mapeditor.tileselect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.bralerex.tools.R;

import app.app.core.core.core.activity.DensityUtils;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;

import app.css.rule.CompletionItem;

/**
 * 显示条目列表的弹窗。
 */
public class ItemPopupWindow extends PopupWindow {

    /**
     * Five dp converted to pixels once, when the class is loaded.
     */
    public static final int offset = DensityUtils.dpToPxApp(5.0F);
    public final ItemAdapter adapter;
    public RecyclerView recyclerView;
    public BaseListAdapter.OnItemClickListener itemClickListener;
    public Context context;

    public ItemPopupWindow(Context context) {
        this(context, new ArrayList<>(), null);
    }

    /**
     * The adapter must exist before setupView runs, because setupView hands it the listener and
     * attaches it to the RecyclerView.
     */
    public ItemPopupWindow(Context context, List<CompletionItem> items, BaseListAdapter.OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        adapter = new ItemAdapter(context, items);
        setupView();
    }

    public CompletionItem getItem(int position) {
        return adapter.getItem(position);
    }

    /**
     * Runs from the constructor, so it picks up only the listener passed there; later listeners
     * arrive through setOnItemClickListener.
     */
    public final void setupView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.view_item_popup, null);

        // 设置 PopupWindow 的基本属性
        setContentView(contentView);
        // A non-null background lets the popup react to touches outside its bounds, which the
        // outside-touch setting below depends on.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true); // 点击外部关闭

        // 初始化 RecyclerView
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    // 设置数据
    public void setItems(List<CompletionItem> items) {
        adapter.setItems(items);
    }

    /**
     * Replaces the listener given at construction, both in the field and in the adapter that
     * dispatches the clicks.
     */
    public void setOnItemClickListener(BaseListAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (adapter != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    // 条目适配器
    public static class ItemAdapter extends BaseListAdapter<CompletionItem> {

        public ItemAdapter(Context context, List<CompletionItem> items) {
            super(context, items, R.layout.item_hover_normal);
        }

        /**
         * Fills one row: the item's label goes to the entry view and its description to the
         * details view.
         */
        @Override
        public void bindItem(SparseViewHolder holder, CompletionItem item, int position) {
            TextView labelView = (TextView) holder.findView(R.id.entry);
            TextView detailView = (TextView) holder.findView(R.id.details);

            labelView.setText(item.label);
            detailView.setText(item.description);
        }
    }
}
