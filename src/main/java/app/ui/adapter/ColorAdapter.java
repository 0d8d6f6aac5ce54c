/*
 * Shows a list of GbaColor values as numbered color swatches. getView reuses rows through a
 * ViewHolder stored in the view tag, fills the swatch with the color's value and labels it with
 * either a mapped index from positions or the row position itself. The label width depends on how
 * many digits the list size needs and is measured once per digit count. updateItems swaps in new
 * contents and a new index mapping together, then redraws.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.app.core.core.core.util.StringUtils;
import app.cache.codec.gba.color.GbaColor;

public class ColorAdapter extends BaseAdapter {
    // 原始数据
    public final List<GbaColor> items = new ArrayList<>();
    // 角标
    public List<Integer> positions = null;
    // 按位数缓存的文本宽度
    public Map<Integer, Integer> widthCache = new HashMap<>();
    // 用来加载布局的 Context
    public Context context;

    public ColorAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public ColorAdapter(Context context, List<GbaColor> items) {
        this.items.addAll(items);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.color_layout, parent, false);
            holder = new ViewHolder();
            holder.text = view.findViewById(R.id.n_tv);
            holder.image = view.findViewById(R.id.icon);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label uses the mapped index only when positions has an entry for this row, so
        // positions [5, 9] labels row 1 as 9 but row 2 as 2.
        int current = positions != null && positions.size() > position ? positions.get(position) : position;
        // Lists of up to 16 items get two-digit labels; 17 or more get three, so every row in one
        // list shares a width.
        int bits = items.size() <= 16 ? 2 : 3;
        holder.text.getLayoutParams().width = measureWidth(holder.text, bits);
        holder.text.setText(StringUtils.padToLength(String.valueOf(current), bits));
        int color = items.get(position).getValue();
        holder.image.setImageDrawable(new ColorDrawable(color));
        return convertView;
    }

    public List<GbaColor> getItems() {
        return items;
    }

    /**
     * Cached by digit count alone, so the paint and padding of the first TextView measured decide
     * the width for all later rows; e.g. sample text 40px wide with 8px padding on each side gives
     * 40 * 1.2 + 16 = 64.
     */
    public final int measureWidth(TextView view, int bits) {
        Integer width = widthCache.get(bits);
        if (width != null) return width;
        String s = "FF";
        // Any count other than 2 is measured with the three-character sample.
        if (bits != 2) s = "FFF";
        float textWidth = view.getPaint().measureText(s);
        width = (int) (textWidth * 1.2F + view.getPaddingStart() + view.getPaddingEnd());
        widthCache.put(bits, width);
        return width;
    }

    /**
     * Passing no mapping makes every label fall back to its row position.
     */
    public void setItems(List<GbaColor> items) {
        this.updateItems(items, null);
    }

    public boolean isNotEmpty() {
        return !items.isEmpty();
    }

    public int indexOf(GbaColor color) {
        return items.indexOf(color);
    }

    /**
     * items is final, so it is cleared and refilled in place and the list returned by getItems
     * stays the same object; a null positions means plain row labels.
     */
    public void updateItems(List<GbaColor> data, List<Integer> positions) {
        this.positions = positions;
        items.clear();
        items.addAll(data);
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView text;
    }
}
