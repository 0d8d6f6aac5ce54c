/*
 * Shows a list of options in a dialog with a width ratio of 0.7 and an optional hint line. The
 * nested adapter binds each OptionBuilder's label and icon, and hides an option by collapsing its
 * row to zero height instead of removing it, so positions in the list stay the same. Clicking a
 * row reports its position and item to the listener and then dismisses the dialog after a short
 * delay. Options can be looked up by their MenuAction after the dialog is built, and each change
 * redraws only that row with an "update" payload.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import app.ui.base.BaseDialog2;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.db.callback.OnSelectionChangeListener;
import app.settings.MenuAction;
import app.cache.OptionBuilder;
import app.db.callback.PairMatcher;

import app.app.core.core.core.util.StringUtils;

import com.bralerex.tools.R;

public class CardListDialog extends BaseDialog2 {
    public RecyclerView itemList;
    public TextView hintView;
    /**
     * The adapter is built in the constructor, so options can be found and changed before onCreate
     * runs.
     */
    public final ItemAdapter adapter;
    public OnSelectionChangeListener listener;
    /**
     * Holds the hint until hintView exists, because setHint may be called before onCreate.
     */
    public String hint = "";

    public CardListDialog(Context context, List<OptionBuilder> options) {
        super(context);
        adapter = new ItemAdapter(context, options);
    }

    public CardListDialog(Context context, OptionBuilder... options) {
        super(context);
        // Arrays.asList wraps the varargs array as a fixed-size list backed by it.
        adapter = new ItemAdapter(context, Arrays.asList(options));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card_list);
        setWidthRatio(0.7);
        itemList = findViewById(R.id.rv_options);
        // 使用垂直 LinearLayoutManager
        itemList.setLayoutManager(new LinearLayoutManager(context));
        // With no item animator, a row whose height changes between zero and WRAP_CONTENT is
        // redrawn at once rather than animated.
        itemList.setItemAnimator(null);
        hintView = findViewById(R.id.tv_message);

        // 设置adapter
        adapter.setOnItemClickListener(this::onOptionClicked);
        itemList.setAdapter(adapter);
        // Applies any hint stored before the view existed.
        setHint(hint);
    }

    private void onOptionClicked(OptionBuilder item, int pos) {
        // The listener runs right away, while dismissal is scheduled 150 ms later, so the listener
        // sees the dialog still showing.
        postDelayed(this::dismiss, 150);
        if (listener != null) {
            listener.onSelectionChanged(pos, item);
        }
    }

    public void refreshOption(OptionBuilder option) {
        if (adapter != null && option != null) {
            // indexOf returns -1 when the option is not in the list, and then nothing is redrawn.
            int index = adapter.indexOf(option);
            if (index != -1) {
                adapter.notifyItemChanged(index, "update");
            }
        }
    }

    public void setOptionLabel(MenuAction section, String label) {
        // Looks up a new OptionBuilder built from the section through indexOf, so a match depends
        // on how OptionBuilder defines equality; findOption compares the action fields instead.
        int index = adapter.indexOf(new OptionBuilder(section));
        if (index != -1) {
            OptionBuilder option = adapter.getItem(index);
            option.setLabel(label);
            adapter.notifyItemChanged(index, "update");
        }
    }

    /**
     * Before onCreate, hintView is null and the hint is only stored. A blank hint sets the view to
     * GONE, so it takes no space.
     */
    public void setHint(String hint) {
        this.hint = hint;
        if (hintView == null) return;
        if (StringUtils.isBlank(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }
    }

    public void setOptionExpanded(MenuAction section, boolean expanded) {
        OptionBuilder option = findOption(section);
        if (option == null) {
            return;
        }
        if (option.isVisible() == expanded) {
            // 状态未变化，不进行重绘
            return;
        }
        option.setVisible(expanded);
        refreshOption(option);
    }

    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public static class ItemAdapter extends BaseListAdapter<OptionBuilder> {

        public ItemAdapter(Context context, List<OptionBuilder> data) {
            super(context, data, R.layout.item_select_option);
        }

        @Override
        public void bindItem(SparseViewHolder holder, OptionBuilder item, int position) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Row holders are reused, so the height must be set on every bind, in both directions.
            // Otherwise a row that was collapsed earlier could stay at zero height for a visible
            // option.
            layoutParams.height = item.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            holder.itemView.setLayoutParams(layoutParams);
            // Hidden rows skip binding their text and icon because they are not shown.
            if (!item.isVisible()) return;
            ((TextView) holder.findView(R.id.title)).setText(item.getLabel());
            ((ImageView) holder.findView(R.id.icon)).setImageResource(item.getIndex());
        }
    }

    @Nullable
    public OptionBuilder findOption(MenuAction section) {
        // Matches on the action field with ==, which is reference identity.
        PairMatcher<OptionBuilder, MenuAction> matcher = (item, s) -> item.action == s;
        int index = adapter.indexOfBy(section, matcher);
        // Returns null when no option carries that action.
        return index != -1 ? adapter.getItem(index) : null;
    }

}
