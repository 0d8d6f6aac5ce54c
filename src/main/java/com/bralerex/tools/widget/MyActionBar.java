/*
 * Builds a title bar from an inflated layout with a back button, a title, an optional icon, a
 * horizontal row of icon actions, and a more button. The more button opens a lazily created
 * ValueListWindow popup. Styled attributes set the title, icon, separator color and more-button
 * visibility. Text items given to the bar go into the popup, and icon items fill the row through
 * MenuAdapter. Clicks are forwarded to listeners the caller registers, and the back button falls
 * back to the top activity's back handling. Dismissing the popup starts a 500 ms window in which
 * showMoreMenu does nothing.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.resources.MaterialResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.app.core.core.core.util.AppActivityManager;
import app.app.core.core.core.activity.DensityUtils;
import app.settings.MenuAction;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.db.callback.OnSelectionChangeListener;
import app.cache.OptionBuilder;
import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.mapeditor.tileselect.ValueListWindow;
import com.bralerex.tools.R;

public class MyActionBar extends LinearLayout {
    
    public TextView titleView;
    public ImageView iconView;
    public View backButton;
    public View moreButton;
    public RecyclerView menuList;
    public MenuAdapter menuAdapter;
    public final Context context;
    /**
     * Created on first need by ensurePopup and null until then, which findItem and updatePopupItem
     * treat as having no items.
     */
    public ValueListWindow popup;
    /**
     * Time of the last popup dismissal in milliseconds; the initial 0 lets the first show through.
     */
    public long lastClickTime = 0;

    /**
     * Pixel size of R.dimen.spacing_medium, the same dimension MenuAdapter uses for the width of
     * each visible icon.
     */
    public static int getDisplayHeight() {
        return DensityUtils.getAppDimenPixelSize(R.dimen.spacing_medium);
    }

    public Runnable dismissListener;

    public Runnable onMoreMenuShowListener;


    public OnSelectionChangeListener rightButtonItemClickListener;
    public View.OnClickListener backClickListener;

    /**
     * Only this two-argument constructor is defined, the one layout inflation uses.
     */
    public MyActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    @SuppressLint({"CustomViewStyleable", "RestrictedApi"})
    public final void initView(@Nullable AttributeSet attrs) {
        // Attaches the layout to this bar, so root is this view and the lookups below search its
        // new children.
        View root = LayoutInflater.from(context).inflate(R.layout.action_bar_layout, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyActionBar);
        String title = ta.getString(R.styleable.MyActionBar_title);
        // Unset attributes default to a light gray separator and a hidden more button.
        int separatorColor = ta.getColor(R.styleable.MyActionBar_separatorColor, 0xFFF5F5F5);
        Drawable icon = MaterialResources.getDrawable(context, ta, R.styleable.MyActionBar_iconSrc);
        boolean showMoreButton = ta.getBoolean(R.styleable.MyActionBar_showMoreButton,false);
        ta.recycle();

        // BaseActivity.getOrCreateActionBar finds the layout's bar under this id.
        setId(R.id.my_action_bar);
        titleView = root.findViewById(R.id.title);
        backButton = root.findViewById(R.id.back);
        moreButton = root.findViewById(R.id.more);
        iconView = root.findViewById(R.id.icon);
        menuList = root.findViewById(R.id.menu_list);
        titleView.setText(title);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        backButton.setOnClickListener(this::onBackClicked);
        ((View)root.findViewById(R.id.separator)).setBackgroundColor(separatorColor);
        moreButton.setVisibility(showMoreButton ? VISIBLE : GONE);
        moreButton.setOnClickListener(this::onMoreButtonClicked);
        menuList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }


    private void onMoreButtonClicked(View view) {
        showMoreMenu();
    }


    private void onDismiss() {
        lastClickTime = System.currentTimeMillis();
        if (dismissListener != null) {
            dismissListener.run();
        }
    }

    public String getTitle() {
        return titleView.getText().toString();
    }



    private void onBackClicked(View view) {
        if (backClickListener != null) {
            backClickListener.onClick(view);
        } else {
            // With no listener set, back goes to whichever activity is on top.
            AppActivityManager.getInstance().getTopActivity().onBackPressed();
        }
    }


    private void onItemClicked(OptionBuilder item, int selectedItemId) {
        if (rightButtonItemClickListener != null) {
            // The listener receives the id first and the item second.
            rightButtonItemClickListener.onSelectionChanged(selectedItemId, item);
        }
    }

    public void setOnBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setOnMoreMenuClickListener(OnSelectionChangeListener listener) {
        // Creates the popup if needed so the listener can be attached before any items are set.
        ensurePopup();
        popup.setSelectionListener(listener);
    }

    public void setOnMoreMenuDismissListener(Runnable listener) {
        this.dismissListener = listener;
    }

    public void setOnMoreMenuShowListener(Runnable listener) {
        this.onMoreMenuShowListener = listener;
    }

    public void setOnRightButtonItemClickListener(OnSelectionChangeListener rightButtonItemClickListener) {
        this.rightButtonItemClickListener = rightButtonItemClickListener;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public final void ensurePopup() {
        if (popup == null) {
            popup = new ValueListWindow(context);
            popup.setOnDismissListener(this::onDismiss);
        }
    }

    @Nullable
    public OptionBuilder findItem(MenuAction section) {
        if (this.popup == null) {
            return null;
        }
        return this.popup.findItem(section);
    }


    public final void showMoreMenu() {
        // A request within 500 ms of the last dismissal is dropped. If the popup was dismissed at
        // t=2000, a call at t=2300 does nothing, and one at t=2600 opens the popup.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        CoverSection.hideSoftInput(AppActivityManager.getInstance().getTopActivity());
        ensurePopup();
        // Anchors below the more button, shifted up by 22 dp converted to pixels.
        popup.showAsDropDown(moreButton, 0, -DensityUtils.dp2px(22.0F));
        // The show listener runs only after the popup has been asked to show.
        Runnable listener = this.onMoreMenuShowListener;
        if (listener != null) {
            listener.run();
        }
    }

    public void updatePopupItem(OptionBuilder item) {
        if (popup != null && item != null) {
            popup.updateItem(item);
        }
    }

    public MyActionBar addItems(OptionBuilder... items) {
        // An empty call leaves the popup and the more button untouched; otherwise a copy of the
        // items goes to setPopupItems.
        if (items.length == 0) {
           return this;
        }
        ArrayList<OptionBuilder> list = new ArrayList<>(Arrays.asList(items));
        this.setPopupItems(list);
        return this;
    }


    public void setItemChecked(MenuAction section, boolean isChecked) {
        OptionBuilder item = findItem(section);
        if (item == null) {
            return;
        }
        // The checked state is stored in the item's enabled flag; an unchanged value returns
        // before the popup is refreshed.
        if (item.isEnabled() == isChecked) {
            return;
        }
        item.setEnabled(isChecked);
        updatePopupItem(item);
    }


    public MyActionBar setPopupItems(List<OptionBuilder> items) {
        // Setting popup items always reveals the more button, overriding the showMoreButton
        // attribute.
        moreButton.setVisibility(VISIBLE);
        ensurePopup();
        popup.setItems(items);
        return this;
    }


    public MyActionBar setMenuItemsWithIcons(List<OptionBuilder> items) {
        setMenuItems(items, true);
        return this;
    }

    public final void buildMenu(boolean hasIcon, List<OptionBuilder> items) {
        // Each call replaces the adapter, so earlier icon items are dropped rather than merged.
        menuAdapter = new MenuAdapter(context, items, hasIcon);
        menuAdapter.setOnItemClickListener(this::onItemClicked);
        menuList.setAdapter(menuAdapter);
    }


    public MyActionBar setMenuItems(List<OptionBuilder> items, boolean hasIcon) {
        // Text items go to the overflow popup, whose listener (setOnMoreMenuClickListener) their
        // screens set; only icon items fill the bar's own list.
        if (!hasIcon) return setPopupItems(items != null ? items : new ArrayList<>());
        // A null list is replaced by an empty one on both paths.
        this.buildMenu(hasIcon, items != null ? items : new ArrayList<>());
        return this;
    }

    /**
     * Binds OptionBuilder items into R.layout.menu_item cells for the icon row.
     */
    public static class MenuAdapter extends BaseListAdapter<OptionBuilder> {
        public final boolean withIcons;
        public MenuAdapter(Context context, List<OptionBuilder> items, boolean withIcons) {
            super(context, items, R.layout.menu_item);
            this.withIcons = withIcons;
        }
        @Override
        public void bindItem(SparseViewHolder holder, OptionBuilder item, int pos) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Hidden items stay in the list but get zero width, so adapter positions still match
            // the item list while nothing shows.
            params.width = item.isVisible() ?  getContext().getResources().getDimensionPixelSize(R.dimen.spacing_medium) : 0;
            holder.itemView.setLayoutParams(params);
            if (!item.isVisible()) {
                return;
            }
            ImageView iconView = holder.findView(R.id.menu_item_icon);
            iconView.setImageResource(item.getIconRes());
            boolean enable = item.isEnabled();
            holder.itemView.setEnabled(enable);
            // Disabled items are drawn at 60% alpha and their cell is disabled.
            iconView.setAlpha(enable ? 1.0f :  0.6f);
        }

        public boolean showsIcons() {
            return withIcons;
        }
    }
}
