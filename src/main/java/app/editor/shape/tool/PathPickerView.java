/*
 * Runs a slide-down panel that lists saved name/path bookmarks, with a scrim behind it and a popup
 * menu on each row. onInflated finds the views, and onAttachedToParent then loads the bookmarks,
 * takes the row height from the toolbar, wires up the adapter and builds the two-entry menu. reset
 * animates the panel in and hideMenu animates it out. A long press on a row stores its index in
 * selected and opens the menu there, and both menu actions work on that index. Each change to the
 * list is saved as a whole through saveBookmarks, and the panel height is recomputed after adds
 * and removals.
 */
package app.editor.shape.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;

import java.util.List;

import app.app.core.core.core.activity.DensityUtils;
import app.drag.sort.LayoutAdapter;
import app.drag.sort.SectionAdapter;
import app.drag.sort.ViewHolder;
import app.list.contract.ItemBinder;
import app.cache.StringPair;
import app.tools.core.settings.AppContext;

/**
 * 路径选择界面的弹窗管理组件。
 * <p>
 * 行为说明：
 * - 展示弹窗并执行入场/关闭动画，收集当前路径集合，展示最终结果。
 * - 处理结果展示条目的点击、长按交互，弹出上下文菜单。
 * - 通过 {@link ListPopupWindow} 将长按菜单锚定到对应条目上。
 */
public class PathPickerView extends BaseInflatedView {
    /**
     * Holds the live bookmark rows, and every save writes out its full item list.
     */
    public EmptyHolder adapter;
    public LinearLayoutManager layoutManager;
    public ItemBinder<StringPair> itemListener;
    /**
     * Pixel height of the toolbar, used as the height of one row; it stays 0 until
     * onAttachedToParent runs.
     */
    public int itemHeight = 0;
    public TextView emptyText;
    public RecyclerView recyclerView;
    public View panel;
    public View scrim;
    /**
     * Index of the row that was last long-pressed, read by the menu actions, updatePath and
     * removeSelected.
     */
    public int selected;
    public ItemBinder<StringPair> editListener;

    public ListPopupWindow popupMenu;

    public PathPickerView(Context context) {
        super(context);
    }

    /**
     * Used as the adapter's item filter. Returning true reports the long press as handled.
     */
    private boolean showMenu(StringPair pathEntry, int index, int id) {
        selected = index;
        // 绑定菜单到长按的条目上。
        View anchor = layoutManager.findViewByPosition(index);
        popupMenu.setAnchorView(anchor);
        popupMenu.setVerticalOffset(-DensityUtils.dpToPxApp(10f));
        popupMenu.setHorizontalOffset(DensityUtils.dpToPxApp(30f));
        popupMenu.show();
        return true;
    }

    private void animateMenuIn() {
        // The panel starts shifted up by its own measured height and slides to its laid-out
        // position in 200 ms, while the scrim fades in over the animator's default duration.
        int height = panel.getMeasuredHeight();
        panel.setTranslationY(-height);
        panel.setVisibility(View.VISIBLE);

        PropertyValuesHolder translate = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -height, 0);
        ObjectAnimator panelAnim = ObjectAnimator.ofPropertyValuesHolder(panel, translate);
        panelAnim.setDuration(200);

        PropertyValuesHolder alphaIn = PropertyValuesHolder.ofFloat(View.ALPHA, 0F, 1F);
        ObjectAnimator darkAnim = ObjectAnimator.ofPropertyValuesHolder(scrim, alphaIn);

        panelAnim.start();
        darkAnim.start();
    }

    private void animateMenuOut() {
        int height = panel.getMeasuredHeight();
        PropertyValuesHolder translate = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -height);
        ObjectAnimator panelAnim = ObjectAnimator.ofPropertyValuesHolder(panel, translate);
        panelAnim.setDuration(200);
        panelAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the whole root view, scrim included, only after the slide has finished.
                view.setVisibility(View.GONE);
            }
        });

        PropertyValuesHolder alphaOut = PropertyValuesHolder.ofFloat(View.ALPHA, 1F, 0F);
        ObjectAnimator darkAnim = ObjectAnimator.ofPropertyValuesHolder(scrim, alphaOut);

        panelAnim.start();
        darkAnim.start();
    }

    private void onMenuItemClick(List<StringPair> pathEntries, AdapterView<?> parent, View view, int pos, long id) {
        popupMenu.dismiss();
        // Positions follow the order of the array built in onAttachedToParent: 0 is edit and 1 is
        // delete.
        switch (pos) {
            case 0 -> {
                if (editListener != null) {
                    editListener.bind(pathEntries.get(selected), selected, 0);
                }
            }
            case 1 -> removeSelected();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_select_path;
    }

    @Override
    public void onInflated() {
        adapter = new EmptyHolder();
        panel = findView(R.id.panel);
        recyclerView = (RecyclerView) findView(R.id.recycler_view_list);
        emptyText = (TextView) findView(R.id.tv_add);
        scrim = findView(R.id.bg_dark);
    }

    public final void removeSelected() {
        adapter.removeAt(selected);
        AppContext.getInstance().saveBookmarks(adapter.getItems());
        updateViewState();
    }

    /**
     * 隐藏面板并播放退出动画。
     * <p>
     * 若菜单弹窗在显示，会先调用 {@link ListPopupWindow#dismiss()} 将其关闭。
     */
    public void hideMenu() {
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        panel.post(this::animateMenuOut);
    }

    public void setEditListener(ItemBinder<StringPair> listener) {
        this.editListener = listener;
    }

    public void setItemListener(ItemBinder<StringPair> listener) {
        this.itemListener = listener;
    }

    public boolean addPath(String name, String path) {
        // Trailing slashes are removed before comparing, so "/sdcard/Download//" is stored as
        // "/sdcard/Download".
        String trimPath = path.replaceAll("/+$", "");
        StringPair pathEntry = new StringPair(name, trimPath);
        // A pair equal to one already in the list is turned down with false, and nothing is saved.
        if (adapter.contains(pathEntry)) {
            return false;
        }
        adapter.add(pathEntry);
        updateViewState();
        AppContext.getInstance().saveBookmarks(adapter.getItems());
        return true;
    }

    public boolean updatePath(String name, String path) {
        StringPair pathEntry = new StringPair(name, path);
        // With selected = 1 and rows [A, B, C], a new pair equal to B returns true with no change,
        // and one equal to C returns false. Any other pair falls through and replaces B.
        for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
            boolean equal = adapter.getItem(i).equals(pathEntry);
            if (i == selected && equal) {
                return true;
            }
            if (equal) {
                return false;
            }
        }
        // The row count stays the same here, so the panel is not resized.
        adapter.setItem(selected, pathEntry);
        AppContext.getInstance().saveBookmarks(adapter.getItems());
        return true;
    }

    public final void updateViewState() {
        int target;
        if (adapter.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // An empty list keeps the panel one row tall, which leaves room for the empty-state
            // text.
            target = itemHeight;
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Rows 120 px tall on a 2000 px display: 5 rows give 600, and 10 rows give 1200, which
            // is capped at 1000.
            int maxHeight = (int) (DensityUtils.getDisplayHeight(context) * 0.5f);
            int contentHeight = itemHeight * adapter.getItemCount();
            target = Math.min(contentHeight, maxHeight);
        }
        ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
        layoutParams.height = target;
        panel.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttachedToParent() {
        List<StringPair> pathEntries = AppContext.getInstance().loadBookmarks();
        // The toolbar must already be measured at this point, or itemHeight stays 0.
        itemHeight = findView(R.id.toolbar).getMeasuredHeight();
        // The root stays hidden until reset is called.
        view.setVisibility(View.GONE);
        view.setAlpha(1.0f);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItems(pathEntries);
        recyclerView.setAdapter(new SectionAdapter(adapter));
        // The listener is read once here, so setItemListener must be called before attachment to
        // have any effect.
        adapter.setItemBinder(itemListener);
        adapter.setItemFilter(this::showMenu);
        updateViewState();

        // 初始化菜单弹窗。
        popupMenu = new ListPopupWindow(context);
        popupMenu.setAdapter(new ArrayAdapter<>(
                this.context,
                R.layout.layout_popupwindow_menu,
                new String[]{"编辑", "删除"}
        ));
        popupMenu.setWidth(DensityUtils.dpToPxApp(120f));
        popupMenu.setOnItemClickListener((parent, view, pos, id) -> onMenuItemClick(pathEntries, parent, view, pos, id));
    }

    /**
     * 准备展示弹窗并触发入场动画。
     * <p>
     * 内部会重置透明度与偏移，使动画从初始状态播放。
     */
    public void reset() {
        view.setVisibility(View.VISIBLE);
        panel.setVisibility(View.GONE);
        scrim.setAlpha(0f);
        // The animation is posted so that it starts on a later main-thread pass, after the
        // visibility changes above.
        panel.post(this::animateMenuIn);
    }

    /**
     * Row adapter that shows the pair's first value as the name and its second value as the path.
     */
    public static class EmptyHolder extends LayoutAdapter<StringPair> {
        public EmptyHolder() {
            super(R.layout.layout_path_entry_list_add);
        }

        @Override
        public void onBind(ViewHolder<StringPair> adapter, StringPair item, int pos, int id) {
            ((TextView) adapter.findView(R.id.tv_name)).setText(item.first);
            ((TextView) adapter.findView(R.id.tv_path)).setText(item.second);
            // The divider is hidden only on the last row: with 3 items, position 2 has none.
            adapter.findView(R.id.line).setVisibility(pos == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

}
