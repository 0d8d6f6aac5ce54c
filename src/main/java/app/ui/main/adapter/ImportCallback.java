/*
 * Shows EntryList.EmptyStub values as text rows in a RecyclerView: each row's text is the stub's
 * toString, and odd and even positions get different backgrounds. The adapter owns items.
 * setEntries and setEntryList replace its contents, while removeItem and setItem change single
 * rows, and each picks notify calls from the old and new sizes. Row clicks go to the listener, if
 * one is set, with the stub and its position.
 */
package app.ui.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.input.codec.EntryList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImportCallback extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Final, so the list object stays the same; every update goes through clear, addAll, set or
     * remove.
     */
    public final List<EntryList.EmptyStub> items = new ArrayList<>();
    public OnItemClickListener listener;

    public ImportCallback(Context context) {
        this(context, new ArrayList<>());
    }

    public ImportCallback(Context context, Collection<EntryList.EmptyStub> entries) {
        this.context = context;
        this.items.addAll(entries);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast relies on onCreateViewHolder, whose holder's root view is the TextView itself.
        TextView textView = ((TextViewHolder) holder).textView;
        textView.setText(items.get(position).toString());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(items.get(position), position);
                }
            }
        });
        // Odd positions (1, 3, ...) get one background and even ones (0, 2, ...) the other, so
        // neighbouring rows alternate.
        if (position % 2 != 0) {
            holder.itemView.setBackgroundColor(0xFFFFF6CC);
        } else {
            holder.itemView.setBackgroundColor(0xFFF8F8F8);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the layout root
        // must be a TextView for TextViewHolder's cast.
        View itemView = LayoutInflater.from(context).inflate(2131427635, parent, false);
        return new TextViewHolder(itemView);
    }

    public int count() {
        return items.size();
    }

    /**
     * 当数据集整体更换时调用此方法。
     *
     * @param newItems 新的数据集合
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setEntries(Collection<EntryList.EmptyStub> newItems) {
        // The old size is read before clearing so the notify calls can compare it with the new
        // size.
        int oldSize = this.items.size();
        this.items.clear();
        if (newItems != null && !newItems.isEmpty()) {
            int newSize = newItems.size();
            this.items.addAll(newItems);
            // 使用范围更新通知适配器
            notifyChangedRange(oldSize, newSize);
        } else {
            // A null or empty collection leaves items empty and triggers a full refresh.
            notifyDataSetChanged();
        }
    }

    /**
     * 辅助方法：根据数据集大小变化通知适配器更新。
     *
     * @param oldSize 旧数据的大小
     * @param newSize 新数据的大小
     */
    public void notifyChangedRange(int oldSize, int newSize) {
        // Example: going from 5 to 3 items marks rows 0 to 2 changed and removes 2 rows at 3;
        // going from 3 to 5 marks rows 0 to 2 changed and inserts 2 rows at 3.
        if (oldSize == newSize) {
            // 如果大小没有变化，通知整个范围已更改
            notifyItemRangeChanged(0, newSize);
        } else if (oldSize > newSize) {
            // 如果新数据比旧数据少，通知更新并移除多余的项
            notifyItemRangeChanged(0, newSize);
            notifyItemRangeRemoved(newSize, oldSize - newSize);
        } else {
            // 如果新数据比旧数据多，通知更新现有项并插入新增的项
            notifyItemRangeChanged(0, oldSize);
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        }
    }

    /**
     * 根据数据集大小变化范围通知UI。
     *
     * @param originalSize 原始数据集大小
     * @param currentSize  当前数据集大小
     * @param changedIndex 发生变化的开始索引
     */
    public void notifyItemsChanged(int originalSize, int currentSize, int changedIndex) {
        // Rows before changedIndex get a plain change notice, and rows from changedIndex on are
        // handled by notifyRangeRemoved or notifyRangeInserted.
        if (originalSize == currentSize) {
            notifyItemRangeChanged(0, currentSize);
        } else if (originalSize > currentSize) {
            notifyItemRangeChanged(0, changedIndex);
            // Example: removing position 2 from 5 items marks rows 0 and 1 changed, removes one
            // row at 2, then rebinds rows from 2 with the size payload.
            notifyRangeRemoved(changedIndex, originalSize - currentSize);
        } else {
            notifyItemRangeChanged(0, changedIndex);
            notifyRangeInserted(changedIndex, currentSize - originalSize);
        }
    }

    public void notifyRangeInserted(int changeStartIndex, int itemCount) {
        if (changeStartIndex > 0) {
            notifyItemRangeInserted(changeStartIndex, itemCount);
        }
        // This class does not override the payload form of onBindViewHolder, so these rows are
        // fully rebound, which refreshes their captured click positions and alternating
        // backgrounds.
        notifyItemRangeChanged(changeStartIndex, count(), ADAPTER_SIZE_UPDATE_PAYLOAD);
    }

    public static final String ADAPTER_SIZE_UPDATE_PAYLOAD = "ADAPTER_SIZE_UPDATE_PAYLOAD";

    public void notifyRangeRemoved(int changeStartIndex, int itemCount) {
        notifyItemRangeRemoved(changeStartIndex, itemCount);
        notifyItemRangeChanged(changeStartIndex, count(), ADAPTER_SIZE_UPDATE_PAYLOAD);
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored without any notification.
        if (position >= 0 && position < count()) {
            // The count is read before removal so notifyItemsChanged gets both the old and new
            // sizes.
            int oldItemCount = count();
            items.remove(position);
            notifyItemsChanged(oldItemCount, count(), position);
        }
    }

    public void setItem(int position, EntryList.EmptyStub item) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            // Only this row is rebound, since the count and the other positions are unchanged.
            notifyItemChanged(position);
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setEntryList(EntryList entryList) {
        // setEntries copies the elements of getEntries' result into items.
        setEntries(entryList.getEntries());
    }

    public interface OnItemClickListener {
        void onItemClick(EntryList.EmptyStub value, int position);
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            // The whole row view is cast, so the inflated layout root must be a TextView.
            this.textView = (TextView) itemView;
        }
    }
}
