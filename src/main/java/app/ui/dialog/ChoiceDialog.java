/*
 * Shows a list of options in a dialog and reports the one tapped. The constructor builds the
 * adapter from the given list, and onCreate inflates the layout, sends row clicks to
 * onOptionClicked and makes the footer dismiss the dialog. Title and footer visibility can be set
 * before or after onCreate, because their setters keep the value in a field that onCreate applies
 * again. updateItem hides or shows an option in place and rebinds only that row.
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

import com.bralerex.tools.R;

import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.cache.OptionBuilder;
import app.db.callback.OnSelectionChangeListener;
import app.db.callback.PairMatcher;
import app.settings.MenuAction;
import app.tree.adapter.BaseListAdapter;
import app.ui.base.BaseDialog2;
import app.tree.adapter.SparseViewHolder;

public class ChoiceDialog extends BaseDialog2 {

    public final ChoiceAdapter adapter;
    public RecyclerView recyclerView;
    public TextView titleView;
    public String title = null;
    public View confirmView;
    public boolean bottomVisible = true;
    public OnSelectionChangeListener selectionListener;

    public ChoiceDialog(Context context, List<OptionBuilder> options) {
        super(context);
        this.adapter = new ChoiceAdapter(context, options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_list);

        recyclerView = findViewById(R.id.rv_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // With no item animator, a row that collapses to zero height on refresh changes at once
        // instead of animating.
        recyclerView.setItemAnimator(null);

        titleView = findViewById(R.id.text_title);
        if (title != null) {
            setTitle(title);
        }

        adapter.setOnItemClickListener(this::onOptionClicked);
        recyclerView.setAdapter(adapter);

        confirmView = findViewById(R.id.dialog_footer);
        // The footer only dismisses; it never calls the selection listener, so closing this way
        // reports no choice.
        confirmView.setOnClickListener(this::onCloseClick);

        setFooterVisible(bottomVisible);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Finds the option by its action, sets its visibility from isChecked and rebinds its row; an
     * action with no matching option is ignored.
     */
    public void updateItem(MenuAction section, boolean isChecked) {
        OptionBuilder option = findItem(section);
        if (option == null) return;
        option.setVisible(isChecked);
        refreshItem(option);
    }

    public void refreshItem(OptionBuilder option) {
        if (adapter == null || option == null) return;
        int index = adapter.indexOf(option);
        if (index != -1) {
            // An index of -1 means the option is not in the adapter, so nothing is notified;
            // otherwise the non-null payload asks for a partial rebind of just this row.
            adapter.notifyItemChanged(index, "update");
        }
    }

    /**
     * Dismisses first, then passes the adapter position, which counts hidden rows, and the option
     * to the listener if one is set.
     */
    private void onOptionClicked(OptionBuilder option, int position) {
        dismiss();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(position, option);
        }
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Nullable
    public OptionBuilder findItem(MenuAction section) {
        // Matches by reference equality on the option's action; returns null when no option
        // matches.
        PairMatcher<OptionBuilder, MenuAction> matcher = (item, target) -> item.action == target;
        int index = adapter.indexOfBy(section, matcher);
        if (index != -1) {
            return adapter.getItem(index);
        }
        return null;
    }

    public void setFooterVisible(boolean visible) {
        this.bottomVisible = visible;
        if (confirmView != null) {
            confirmView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static class ChoiceAdapter extends BaseListAdapter<OptionBuilder> {

        public ChoiceAdapter(Context context, List<OptionBuilder> data) {
            super(context, data, R.layout.item_choice_normal);
        }

        @Override
        public void bindItem(SparseViewHolder holder, OptionBuilder item, int position) {
            View container = holder.itemView;
            ViewGroup.LayoutParams params = container.getLayoutParams();
            // The height is set before the early return, because a recycled holder may come from a
            // hidden row with height 0 and must get WRAP_CONTENT back.
            params.height = item.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            container.setLayoutParams(params);

            // Hidden rows stop here: they take no space, and their label, icon and margins keep
            // whatever was bound before.
            if (!item.isVisible()) return;

            TextView labelView = holder.findView(R.id.text_label);
            labelView.setText(item.getLabel());

            ImageView iconView = holder.findView(R.id.image_icon);
            iconView.setImageResource(item.getIndex());

            View divider = holder.findView(R.id.view_divider);
            View cardView = holder.findView(R.id.card_container);

            ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            // Recycled holders keep their previous row's values, so both branches set the margin
            // and divider. With five items only position 4 is last and gets the d8 margin and no
            // divider, even when it is hidden.
            boolean isLast = position == getItemCount() - 1;

            if (isLast) {
                cardParams.bottomMargin = DensityUtils.getAppDimenPixelSize(R.dimen.d8);
                divider.setVisibility(View.GONE);
            } else {
                cardParams.bottomMargin = 0;
                divider.setVisibility(View.VISIBLE);
            }
            cardView.setLayoutParams(cardParams);
        }
    }
}
