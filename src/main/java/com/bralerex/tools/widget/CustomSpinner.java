/*
 * A text view that works as a drop-down picker: tapping it opens a popup list of its items,
 * optionally filtered by a search box, and the chosen item's toString text is shown on the view.
 * CustomSpinner holds the full item list and the selected index, and ItemAdapter shows either that
 * list or a filtered copy. SpinnerPopup sizes itself and places itself above or below the spinner,
 * and places it again when the list or keyboard changes. Clicking a row maps the row back to its
 * index in the full list, updates the text, reports the index and closes the popup. itemAdapter is
 * built during construction, but the popup is only built on first show.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.app.core.core.core.activity.DensityUtils;
import app.app.core.core.core.activity.SizeComparator;
import app.app.core.core.core.listener.TaskEvent;
import app.app.core.core.core.util.StringUtils;
import app.db.callback.IntBoolCallback;
import com.bralerex.tools.R;
import app.mapeditor.tileselect.NumberKeyBoardPopup;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.util.HexFormat;
import app.ui.base.BasePopupWindow;
import app.settings.AppConfig;
import app.editor.shape.tool.TextWatcherAdapter;
import app.editor.shape.tool.drawable.SpinnerBackground;

public class CustomSpinner extends AppCompatTextView {

    /**
     * Full, unfiltered list. After setDataList this is the same list object the adapter holds
     * until a search swaps in a filtered copy.
     */
    public List<Object> items = new ArrayList<>();

    public ItemAdapter itemAdapter;
    public @Nullable SpinnerPopup popup;
    public Context mContext;
    /**
     * Index into items, not into the adapter's possibly filtered list.
     */
    public int selectedPosition = 0;
    public boolean searchEnable = true;
    public boolean fillWidthPopup = false;

    /**
     * Receives the index plus false for selections made in code (setSelection) and true for row
     * clicks.
     */
    public IntBoolCallback onItemSelectedListener;
    public OnInterceptListener interceptItemClickListener;
    public OnInterceptListener interceptPopShowListener;

    /**
     * Read from the layout attribute at index 1; any value other than 0 or 1 makes the popup
     * always open below.
     */
    public int mode = 0;

    public CustomSpinner(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CustomSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomSpinner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * These static accessors let SpinnerPopup read the owner's state.
     */
    public static ItemAdapter getItemAdapter(CustomSpinner spinner) {
        return spinner.itemAdapter;
    }

    public static boolean isSearchEnable(CustomSpinner spinner) {
        return spinner.searchEnable;
    }

    public static int getSelectedPositionOf(CustomSpinner spinner) {
        return spinner.selectedPosition;
    }

    public static List itemsOf(CustomSpinner spinner) {
        return spinner.items;
    }

    public static int getMode(CustomSpinner spinner) {
        return spinner.mode;
    }


    /**
     * Final, so the popup toggle cannot be bypassed; a caller's listener is wrapped and runs after
     * the toggle, and null still installs the toggle.
     */
    @Override
    public final void setOnClickListener(@Nullable final View.OnClickListener listener) {
        super.setOnClickListener(v -> {
            handleClick(listener, v);
        });
    }

    /**
     * A tap on the view while the popup is open closes it; otherwise it opens it.
     */
    private void handleClick(View.OnClickListener listener, View v) {
        if (isPopupShowing()) {
            dismissPopup();
        } else {
            showPopup();
        }
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setOnInterceptItemClick(OnInterceptListener interceptItemClickListener) {
        this.interceptItemClickListener = interceptItemClickListener;
    }

    public void setOnInterceptPopShow(OnInterceptListener interceptPopShowListener) {
        this.interceptPopShowListener = interceptPopShowListener;
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the result;
     * out-of-range positions give null.
     */
    @Nullable
    public <T> T getSelectedItem() {
        return getItemAt(selectedPosition);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @NonNull
    public String getSelectedItemString() {
        Object item = getSelectedItem();
        return toDisplayString(item);
    }

    /**
     * The adapter gets the same list reference, so the popup shows the new data even when a search
     * was active, and the selection drops to the first item (or empty text for an empty list).
     */
    public <T> void setDataList(List<T> list) {
        this.items = (List<Object>) list;
        itemAdapter.setItems((List<Object>) list);
        selectedPosition = 0;
        updateText();
    }

    /**
     * An existing popup keeps the width computed when it was created; only its x placement follows
     * the new flag.
     */
    public void setFillWidthPopup(boolean fillWidth) {
        fillWidthPopup = fillWidth;
        if (popup != null) {
            popup.fillWidth = fillWidth;
        }
    }

    public void setOnItemSelectedListener(IntBoolCallback listener) {
        onItemSelectedListener = listener;
    }

    public void setSearchEnable(boolean enable) {
        this.searchEnable = enable;
        if (popup != null) {
            popup.setSearchVisible(enable);
        }
    }

    /**
     * An empty list is ignored without calling the listener; any out-of-range index, such as -1,
     * selects item 0 instead.
     */
    public void setSelection(int position) {
        if (items.isEmpty()) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            position = 0;
        }
        selectedPosition = position;

        Object item = items.get(position);
        setItemText(this, item);

        if (onItemSelectedListener != null) {
            onItemSelectedListener.accept(selectedPosition, false);
        }
    }

    /**
     * An object not found by equals gives indexOf -1, which the int overload turns into selecting
     * item 0; null does nothing.
     */
    public <T> void setSelection(T obj) {
        if (obj == null) {
            return;
        }
        int position = items.indexOf(obj);
        setSelection(position);
    }

    /**
     * Returns without changing anything when the intercept listener answers true.
     */
    private void onAdapterItemSelected(Object item, int position) {
        if (interceptItemClickListener != null && interceptItemClickListener.intercept()) {
            return;
        }
        // position indexes the adapter's list, which may be filtered; indexOf maps it back to the
        // full list. With items [a, b, c] and a search showing only [c], clicking row 0 sets
        // selectedPosition to 2. With equal items the first match wins.
        Object selected = getAdapterItem(position);
        selectedPosition = items.indexOf(selected);
        setItemText(this, selected);
        // The close is posted 150 ms later, so the listener below runs while the popup is still
        // showing.
        dismissDelayed();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.accept(selectedPosition, true);
        }
    }

    public final void dismissDelayed() {
        postDelayed(this::dismissPopup, 150);
    }


    public boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * No bounds check: an index outside the adapter's current list throws.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAdapterItem(int position) {
        return (T) itemAdapter.items.get(position);
    }

    public void updateText() {
        Object item = getSelectedItem();

        setItemText(this, item);
    }

    /**
     * resetSearch clears the filter and asks for a scroll to the selection before the popup is
     * placed and shown.
     */
    public final void showPopup() {
        if (interceptPopShowListener != null && interceptPopShowListener.intercept()) {
            return;
        }
        if (popup == null) {
            createPopup();
        }
        popup.resetSearch();
        SpinnerPopup.showPopup(popup);
    }

    public final void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Replaces in the full list but refreshes the adapter at the same index, which only lines up
     * when no filter is applied.
     */
    public void setItemAt(int position, Object item) {
        items.set(position, item);
        itemAdapter.refreshItemAt(position);
        if (selectedPosition == position) {
            updateText();
        }
    }

    @Nullable
    public <T> T getItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            return (T) items.get(position);
        }
        return null;
    }


    public void refreshItem(int position) {
        itemAdapter.refreshItem(position);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets the text shown on the spinner itself and on every popup row.
     */
    public void setItemText(@NonNull TextView tv, Object item) {
        tv.setText(item != null ? item.toString() : "");
    }

    /**
     * Used for search matching, sorting and de-duplication, not for the visible text, which comes
     * from setItemText.
     */
    public String toDisplayString(Object item) {
        return item == null ? "" : item.toString();
    }

    /**
     * Runs from every constructor, so itemAdapter is never null afterwards. The background is only
     * set when attributes are given.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void initAttrs(Context context, AttributeSet attrs) {
        this.mContext = context;
        int textSize = context.getResources().getDimensionPixelSize(2131099774);
        if (attrs != null) {
            // Indices 0 to 3 must match the attribute order in R.styleable.CustomSpinner:
            // background, mode, search, text size.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSpinner);


            Drawable bg = a.getDrawable(0);
            if (bg != null) {
                setBackgroundDrawable(bg);
            } else {
                setBackgroundDrawable(new SpinnerBackground(context));
            }

            searchEnable =
                    a.getBoolean(2, true);
            textSize = a.getDimensionPixelSize(3, textSize);
            // 0: 根据位置自动选择上方或下方, 1: 始终显示在上方
            mode = a.getInt(1, 0);
            a.recycle();

        }

        // The resolved size is also copied to the search box and to each row.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // Installs the click toggle even when no outside listener is ever set.
        this.setOnClickListener(null);

        int tb = context.getResources().getDimensionPixelSize(2131099741);

        int ll = context.getResources().getDimensionPixelSize(2131099648);
        int rr = context.getResources().getDimensionPixelSize(2131099668);

        // Padding from the layout can make the spacing larger but never smaller than the default
        // sizes.
        this.setPadding(
                Math.max(ll, this.getPaddingLeft()),
                Math.max(tb, this.getPaddingTop()),
                Math.max(rr, this.getPaddingRight()),
                Math.max(tb, this.getPaddingBottom())
        );

        // Row clicks are routed through onAdapterItemSelected so intercepting and index mapping
        // happen in one place.
        itemAdapter = new ItemAdapter(this);
        itemAdapter.setOnItemClickListener((item, position) -> {
            onAdapterItemSelected(item, position);
        });

    }

    /**
     * Width is set once here. A spinner that has not been measured yet gives a width of only 6 dp.
     */
    public final void createPopup() {
        popup = new SpinnerPopup(mContext, this);
        SpinnerPopup.setFillWidth(popup, fillWidthPopup);

        // Full width leaves 12 dp on each side; on a 1080 px display at density 3 the margin is 36
        // px, giving 1008 px, and updatePosition uses the same 12 dp as x.
        if (fillWidthPopup) {
            int margin = DensityUtils.scaleDp(mContext, 12);
            popup.setWidth(DensityUtils.getDisplayWidth(mContext) - margin * 2);
        } else {
            // Six dp wider than the spinner; updatePosition shifts x left by half of that, so 3 dp
            // stick out on each side.
            popup.setWidth(
                    getMeasuredWidth() + DensityUtils.scaleDp(mContext, 6));
        }

    }

    /**
     * The popup window. It registers for keyboard events while showing, so it can place itself
     * again when the keyboard opens or closes.
     */
    public static class SpinnerPopup extends BasePopupWindow implements TaskEvent {
        public CustomSpinner owner;
        public LinearLayout container;
        public EditText searchInput;
        public RecyclerView recyclerView;
        public boolean fillWidth = false;
        public TextView emptyView;
        public LinearLayoutManager layoutManager;
        /**
         * Set by resetSearch and used up by the next handleTextChange.
         */
        public boolean scrollToSelectedPending = false;

        public SpinnerPopup(Context context, CustomSpinner owner) {
            super(context);
            this.owner = owner;
            performCreate();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(2131427717);
            initViews();
        }

        /**
         * Reopening always starts with an empty filter.
         */
        public void resetSearch() {
            searchInput.setText("");
            scrollToSelectedPending = true;
        }


        /**
         * A child must be removed before it is added again, or addView throws because the view
         * already has a parent; the search box goes first when the list opens below and last when
         * it opens above, so it sits next to the spinner.
         */
        public void placeSearchView(boolean atTop) {
            if (atTop) {
                container.removeView(searchInput);
                container.addView(searchInput, 0);
            } else {
                container.removeView(searchInput);
                container.addView(searchInput);
            }
        }

        public void initViews() {
            container = (LinearLayout) findViewById(R.id.container);
            searchInput = (EditText) findViewById(R.id.searchInput);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(getItemAdapter(owner));
            emptyView = (TextView) findViewById(R.id.empty_view);
            setSearchVisible(isSearchEnable(owner));
            searchInput.setFilters(new InputFilter[]{AppConfig.NEWLINE_FILTER});
            searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.getTextSize());
            searchInput.addTextChangedListener(new TextWatcherAdapter(this));
        }


        public final void onLayoutRequested() {
            updatePosition();
        }


        private void scrollToSelected() {
            int selectedPosition = getSelectedPositionOf(owner);
            layoutManager.scrollToPositionWithOffset(selectedPosition, 0);
        }

        /**
         * Swaps the adapter's list for the full list or a filtered copy, shows the empty view when
         * nothing matches, then resizes for the new row count.
         */
        public void handleTextChange(Editable input) {
            List<Object> filtered;
            if (TextUtils.isEmpty(input)) {
                filtered = itemsOf(owner);
            } else {
                filtered = searchItems(input.toString());
            }

            getItemAdapter(owner).setItems(filtered);
            emptyView.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);

            // Only when nothing is filtered out does selectedPosition index the shown rows, so
            // only then is the scroll done.
            if (scrollToSelectedPending) {
                scrollToSelectedPending = false;
                if (filtered.size() == itemsOf(owner).size()) {
                    scrollToSelected();
                }
            }
            updatePosition();
        }

        /**
         * Each display string is kept at most once: a later item with a string that already
         * matched is skipped, so duplicates show only their first item.
         */
        public final List<Object> searchItems(String input) {
            List<Object> filtered = new ArrayList<>();
            Map<String, Float> scoreMap = new HashMap<>();
            for (Object item : itemsOf(owner)) {
                String str = owner.toDisplayString(item);
                if (scoreMap.containsKey(str)) continue;

                float score = StringUtils.matchScore(input, str);
                // A score of -1 drops the item.
                if (score != -1) {
                    filtered.add(item);
                    scoreMap.put(str, score);
                }
            }
            // Ordered by score, with the second item's score passed first, and equal scores
            // ordered by display string. Every kept item has its string in the map, so lookups
            // here find a score.
            Collections.sort(filtered, (o1, o2) -> {
                return compareByScore(scoreMap, o1, o2);
            });
            return filtered;
        }

        public int compareByScore(Map<String, Float> scoreMap, Object o1, Object o2) {
            String str1 = owner.toDisplayString(o1);
            String str2 = owner.toDisplayString(o2);

            int result = HexFormat.compare(scoreMap.get(str2), scoreMap.get(str1));
            if (result == 0) {
                result = str1.compareTo(str2);
            }
            return result;
        }


        /**
         * Computes the popup height and side, then either shows the popup or moves it. With no
         * rows it does nothing, so an empty list never opens.
         */
        public final void updatePosition() {
            int itemCount = getItemAdapter(owner).getItemCount();
            if (itemCount == 0) {
                return;
            }

            boolean wasShowing = isShowing();
            int[] location = new int[2];
            owner.getLocationOnScreen(location);

            // At density 3 these are 18 px and 180 px.
            int offset = DensityUtils.scaleDp(context, 6);
            int padding = DensityUtils.scaleDp(context, 60);

            int xx = fillWidth ? DensityUtils.scaleDp(context, 12) : (location[0] - offset / 2);
            int yy = location[1];

            int statusBarHeight = DensityUtils.getStatusBarHeight();
            int screenHeight = DensityUtils.getDisplayHeight(context) - statusBarHeight;

            int selfHeight = owner.getMeasuredHeight();
            int searchHeight = searchInput.getMeasuredHeight();
            // Before the first show the search box may be unmeasured (0 px), so the spinner's own
            // height is reserved instead.
            int searchReservedHeight = isSearchEnable(owner) ? (searchHeight == 0 ? selfHeight : searchHeight) : 0;
            // Minimum popup height: 60 dp of list plus the search box plus 6 dp.
            int windowHeight = padding + searchReservedHeight + offset;
            int calculateHeight = -1;
            // While showing, height is the first row's height times the row count, plus search and
            // offset; e.g. 120 + 18 + 100 × 5 = 638 px. Before showing there are no rows, so the
            // minimum is used.
            if (isShowing()) {
                View child = layoutManager.getChildAt(0);
                if (child != null) {
                    calculateHeight = searchReservedHeight + offset + child.getMeasuredHeight() * itemCount;
                }
            }
            if (calculateHeight == -1) {
                calculateHeight = windowHeight;
            }


            // In mode 0 the popup opens above when the spinner's top is in the lower half of the
            // screen height minus the status bar.
            boolean forceTop = CustomSpinner.getMode(owner) == 1;
            boolean showOnTop = CustomSpinner.getMode(owner) == 0 ?
                    yy > screenHeight / 2 :
                    forceTop;

            // The height is capped by the room on that side and then raised to at least the
            // minimum, so it can be taller than that room.
            if (showOnTop) {
                int finalHeight = Math.min(calculateHeight, yy - selfHeight);
                int popHeight = Math.max(finalHeight, windowHeight);
                setHeight(popHeight);

                // Puts the popup's bottom edge at the spinner's top, clamped to the top of the
                // screen.
                yy = Math.max(0, yy - popHeight);

                placeSearchView(false);

                if (isShowing()) {
                    // 更新窗口位置
                    update(xx, yy, getWidth(), getHeight());
                    searchInput.requestFocus();
                } else {
                    showAtLocation(owner, Gravity.TOP | Gravity.START, xx, yy);
                    // The first pass only has the minimum height; this posted second pass runs
                    // while showing, measures rows and resizes through update.
                    owner.post(this::updatePosition);
                }
            } else {
                // Room below is the screen height less the spinner's top and height.
                int finalHeight = Math.min(calculateHeight, screenHeight - yy - selfHeight);
                setHeight(Math.max(finalHeight, windowHeight));
                // 在下方显示
                placeSearchView(true);

                if (isShowing()) {
                    // 更新窗口位置
                    update(xx, yy + owner.getMeasuredHeight(), getWidth(), getHeight());
                    searchInput.requestFocus();
                } else {
                    if (fillWidth) {
                        showAsDropDown(owner, xx, 0, 0);
                    } else {
                        showAsDropDown(owner, -offset / 2, 0);
                    }
                    // Same second pass as on the top side.
                    owner.post(this::updatePosition);
                }
            }

            // This is posted so the scroll happens after the list has been laid out at its new
            // height.
            // Only the first show scrolls, so later passes (a search, the keyboard) keep the
            // user's scroll; selectedPosition would not index a filtered list anyway.
            if (!wasShowing) {
                recyclerView.post(this::scrollToSelected);
            }
        }

        public void setSearchVisible(boolean visible) {
            searchInput.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public static void showPopup(SpinnerPopup popup) {
            popup.updatePosition();
        }

        /**
         * Returns the value it stores.
         */
        public static boolean setFillWidth(SpinnerPopup popup, boolean fillWidth) {
            return popup.fillWidth = fillWidth;
        }

        /**
         * Showing also starts keyboard listening and hides the NumberKeyBoardPopup instance.
         */
        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
            // Every show path registers with the activity's SizeComparator, so keyboard changes
            // reach onKeyboardShown and onKeyboardHidden. dismiss unregisters.
            setKeyboardListening(true);
            NumberKeyBoardPopup.hideInstance();
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            setKeyboardListening(true);
            NumberKeyBoardPopup.hideInstance();
        }


        @Override
        public void dismiss() {
            super.dismiss();
            setKeyboardListening(false);
        }

        public final void setKeyboardListening(boolean listen) {
            // Activities that never registered with SizeComparator have none to listen to.
            SizeComparator comparator = SizeComparator.getCurrent();
            if (comparator == null) {
                return;
            }
            // Listening is added on each show and removed on dismiss.
            if (listen) {
                comparator.addListener(this);
            } else {
                comparator.removeListener(this);
            }
        }

        /**
         * Both keyboard events run updatePosition again.
         */
        @Override
        public void onKeyboardShown(@Nullable View screenView, int height) {
            updatePosition();
        }

        @Override
        public void onKeyboardHidden(@Nullable View screenView) {
            onLayoutRequested();
        }

    }

    /**
     * Shows the owner's current or filtered items as one text view per row, styled like the owner.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<SparseViewHolder> {
        public CustomSpinner owner;
        /**
         * Called with the item and its row index in this adapter's list.
         */
        public BaseListAdapter.OnItemClickListener<Object> itemClickListener;
        /**
         * Shares the owner's list, or holds a filtered copy during a search.
         */
        public List<Object> items = new ArrayList<>();

        public ItemAdapter(CustomSpinner owner) {
            this.owner = owner;
        }

        public void setOnItemClickListener(BaseListAdapter.OnItemClickListener<Object> listener) {
            this.itemClickListener = listener;
        }

        @NonNull
        @Override
        public SparseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = createItemView();
            return new SparseViewHolder(tv);
        }

        /**
         * The row index is kept in the tag so the click handler can find the item in the current
         * list.
         */
        @Override
        public void onBindViewHolder(@NonNull SparseViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            tv.setTag(position);
            Object item = items.get(position);
            owner.setItemText(tv, item);
        }

        /**
         * Payloads are ignored; every update rebinds the whole row.
         */
        @Override
        public void onBindViewHolder(@NonNull SparseViewHolder holder, int position,
                                     @NonNull List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Bounds are checked against the adapter's list, so out-of-range indexes are ignored.
         */
        public void refreshItem(int position) {
            if (position >= 0 && position < items.size()) {
                notifyItemChanged(position, "update");
            }
        }
        public void refreshItemAt(int position) {
            if (position >= 0 && position < items.size()) {
                notifyItemChanged(position, "update");
            }
        }

        /**
         * Sizes are read before the swap so notifyItemsChanged can describe how the row count
         * changed.
         */
        public void setItems(List<Object> items) {
            int oldSize = this.items.size();
            int newSize = items.size();
            this.items = items;
            notifyItemsChanged(oldSize, newSize);
        }

        /**
         * Copies gravity, padding, text size and color from the spinner so rows match it.
         */
        public final TextView createItemView() {
            AppCompatTextView tv = new AppCompatTextView(owner.getContext());
            tv.setGravity(owner.getGravity());
            tv.setPadding(owner.getPaddingLeft(),
                    owner.getPaddingTop(),
                    owner.getPaddingRight(),
                    owner.getPaddingBottom());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.getTextSize());
            tv.setTextColor(owner.getTextColors());
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setBackgroundResource(2131165309);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
            tv.setLayoutParams(params);
            tv.setOnClickListener(v -> onItemClick(tv, v));
            return tv;
        }

        /**
         * The tag holds the last bound position, so the item comes from whatever list is current.
         */
        private void onItemClick(AppCompatTextView tv, View v) {
            if (itemClickListener != null) {
                int position = (int) tv.getTag();
                itemClickListener.onItemClick(items.get(position), position);
            }
        }

        /**
         * Turns a size change into change, remove or insert notices; e.g. 10 rows down to 4
         * changes rows 0–3 and removes 6 from index 4, and 3 up to 5 changes 0–2 and inserts 2 at
         * index 3.
         */
        public void notifyItemsChanged(int oldSize, int newSize) {
            if (oldSize == newSize) {
                notifyItemRangeChanged(0, oldSize, "update");
            } else if (oldSize > newSize) {
                notifyItemRangeChanged(0, newSize, "update");
                notifyItemRangeRemoved(newSize, oldSize - newSize);
            } else {
                notifyItemRangeChanged(0, oldSize, "update");
                notifyItemRangeInserted(oldSize, newSize - oldSize);
            }
        }
    }

    /**
     * Returning true cancels the action: a row click, or opening the popup.
     */
    public interface OnInterceptListener {
        boolean intercept();

    }

}
