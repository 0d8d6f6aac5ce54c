/*
 * Builds a floating overlay that collapses to a 45 dp icon and expands into a 150 dp-wide panel
 * that pages through stored clipboard strings. The constructor inflates the layout, hands it to
 * the TileFormat singleton, wires the buttons and the pager, then posts loadItems so the list is
 * read from storage once the view is attached. After register adds the instance as a
 * BackgroundTask listener, new text arrives through onTextChanged and goes through
 * addClipboardItems into storage, then back to the adapter through updateItems. The nested adapter
 * binds each string to a text view, inserts it into the focused field of the top activity on a
 * quick double tap, and offers a long-press menu. Panel size comes from a lazily built static
 * config read from shared preferences, and the icon position is saved whenever a drag ends.
 */
package app.editor.core.clipboard.floatball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.floating.EmptyStub.MapInfo;
import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.floating.EmptyStub.TileFormat;
import app.app.core.core.core.util.AppActivityManager;
import app.activity.AppContext;
import app.app.core.core.core.util.BackgroundTask;
import app.app.core.core.core.activity.DensityUtils;
import app.app.core.core.core.util.Layer;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.settings.AppPreferences;
import app.util.ToastUtil;
import app.editor.core.widget.menu.TileSet;

/**
 * Floating clipboard ball. Collapsed, only the icon shows. Expanded, a pager shows one clipboard
 * entry per page. It also listens on BackgroundTask, where onTextChanged hands in new clipboard
 * text.
 */
public class AppPaths implements BackgroundTask.EmptyStub {

    /**
     * Static cache of the panel size, shared by every instance; getConfig builds it only while it
     * is null, so preference changes made afterwards are not read again.
     */
    public static EmptyHolder config;

    public final TextChangedDefaults adapter;
    public final MapInfo floatBall;
    public final Context context;
    public final View panelView;
    public final View iconView;
    public final View touchView;
    public final ViewPager2 pager;
    public final TextView prevButton;
    public final TextView nextButton;
    public final TextView pageIndicator;

    @SuppressLint("InflateParams")
    public AppPaths(Context context) {
        // Holding only the application context keeps no activity reachable from an overlay that
        // can outlive it.
        this.context = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) this.context
                .getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is enough here because createIconLayoutParams supplies the layout params
        // right after.
        View rootView = inflater.inflate(2131427550, null);
        TileFormat imageHolder = TileFormat.getInstance();
        imageHolder.setContentView(rootView);
        imageHolder.show();
        imageHolder.setLayoutParams(createIconLayoutParams());
        floatBall = imageHolder.getFloatView();
        // When the floating view leaves its window, collapse returns it to icon form so it
        // reappears collapsed.
        floatBall.setOnDetachedFromWindowListener(this::collapse);
        panelView = rootView.findViewById(2131231641);
        iconView = rootView.findViewById(2131231564);
        touchView = rootView.findViewById(2131231643);
        pager = rootView.findViewById(2131232682);
        prevButton = rootView.findViewById(2131232555);
        nextButton = rootView.findViewById(2131232518);
        pageIndicator = rootView.findViewById(2131232533);
        // Width and height are pixel values from getConfig, 150 by 200 dp unless preferences hold
        // other values.
        ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
        layoutParams.width = EmptyHolder.getWidth(getConfig());
        layoutParams.height = EmptyHolder.getHeight(getConfig());
        panelView.setLayoutParams(layoutParams);
        adapter = new TextChangedDefaults(this.context);
        pager.setAdapter(adapter);
        LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder.setOnDebouncedClickListener(iconView, this::onExpandClick);
        LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder.setOnDebouncedClickListener(rootView.findViewById(2131230950), this::onCollapseClick);
        prevButton.setOnClickListener(this::onPrevClick);
        nextButton.setOnClickListener(this::onNextClick);
        // Posted so the storage read and first indicator update run after the pager is attached,
        // not inside the constructor.
        pager.post(this::loadItems);
        floatBall.setNotInterceptChildView(pager);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator and button colors in step with swipes as well as with button
                // taps.
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        initListeners();
    }

    /**
     * Shared by the icon and the touch area: each ACTION_DOWN clears the ball's touch cache so a
     * gesture starts fresh, and returning false lets click handling go on.
     */
    private boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            floatBall.resetTouchCache();
        }
        return false;
    }

    /**
     * Every update shows the first entry again, whatever page was open before.
     */
    private void updateItems(List<String> newItems) {
        adapter.setItems(newItems);
        pager.setCurrentItem(0);
        updatePageIndicator(0);
    }

    private void onPrevClick(View v) {
        // Stops at page 0, so prev does nothing on the first page.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    private void onExpandClick(View v) {
        expand();
    }

    private void onNextClick(View v) {
        // With an empty adapter the bound is -1, so next never moves.
        if (pager.getCurrentItem() < adapter.getItemCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    private void animateFloatBall() {
        floatBall.moveTo(0.0F, 600.0F);
    }

    private void loadItems() {
        List<String> newClipboardList = loadClipboardList();
        adapter.setItems(newClipboardList);
        updatePageIndicator(0);
    }

    /**
     * Lazily reads both sizes once from the ClipboardFloatBall preferences, falling back to 150 dp
     * and 200 dp converted to pixels.
     */
    public static EmptyHolder getConfig() {
        if (config != null) {
            return config;
        }
        SharedPreferences sharedPreferences = AppContext.getApplicationContext()
                .getSharedPreferences("ClipboardFloatBall",
                        Context.MODE_PRIVATE);
        config = new EmptyHolder();
        EmptyHolder.setWidth(config, sharedPreferences.getInt("Configs_width", DensityUtils.dpToPxApp(150.0F)));
        EmptyHolder.setHeight(config, sharedPreferences.getInt("Configs_height", DensityUtils.dpToPxApp(200.0F)));
        return config;
    }

    private void onCollapseClick(View v) {
        collapse();
    }

    @Override
    public void onTextChanged(String clipboardItems) {
        addClipboardItems(clipboardItems);
    }

    /**
     * Example with a 90 px icon on a 1080 px screen: saved X -5 becomes 0, saved X 40 stays 40,
     * saved X 500 becomes 990.
     */
    public final FrameLayout.LayoutParams createIconLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.TOP;
        int savedX = AppPreferences.getClipboardFloatBallPosX();
        int savedY = AppPreferences.getClipboardFloatBallPosY();
        int startX = savedX < 0 ? 0 : savedX;
        int iconSize = DensityUtils.dpToPxApp(45.0F);
        int screenWidth = DensityUtils.getDisplayWidth(context);
        // Anything away from the left edge is placed at the right edge
        if (startX > iconSize) {
            startX = screenWidth - iconSize;
        }
        // A negative saved Y falls back to 600 px from the top.
        if (savedY < 0) {
            savedY = 600;
        }
        params.setMargins(startX, savedY, params.rightMargin, params.bottomMargin);
        return params;
    }

    /**
     * Returns false when already collapsed so callers can tell whether anything changed; otherwise
     * it shrinks the view to icon width, swaps visibility and realigns through refreshIcon.
     */
    public boolean collapse() {
        if (panelView.getVisibility() == View.GONE) {
            return false;
        }
        floatBall.resetTouchCache();
        floatBall.getLayoutParams().width = DensityUtils.dpToPxApp(45.0F);
        floatBall.requestLayout();
        iconView.setVisibility(View.VISIBLE);
        panelView.setVisibility(View.GONE);
        refreshIcon();
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initListeners() {
        // Setting any click listener makes touchView clickable, so it consumes touches instead of
        // letting them pass through.
        touchView.setOnClickListener(v -> {
        });
        View.OnTouchListener onTouchListener = this::onTouch;
        iconView.setOnTouchListener(onTouchListener);
        touchView.setOnTouchListener(onTouchListener);
        // Each finished drag stores truncated coordinates, which createIconLayoutParams reads the
        // next time the ball is built.
        floatBall.setOnMoveFinishedListener((x, y) -> {
            AppPreferences.setClipboardFloatBallPosX((int) x);
            AppPreferences.setClipboardFloatBallPosY((int) y);
        });
    }

    /**
     * Shows and then dismisses the adapter's shared menu, closing any open one, then posts
     * alignToEdge so it runs after the width change has been laid out.
     */
    public final void refreshIcon() {
        TextChangedDefaults.startListening(adapter);
        TextChangedDefaults.stopListening(adapter);
        panelView.post(floatBall::alignToEdge);
    }

    /**
     * Walks the given strings from last to first; storage is saved and the pager refreshed only
     * when Layer.contains reports at least one of them in the current list, otherwise nothing is
     * written.
     */
    public void addClipboardItems(String... newText) {
        List<String> currentList = adapter.getItems();
        boolean contained = false;
        for (int i = newText.length - 1; i >= 0; i--) {
            String item = newText[i];
            if (Layer.contains(currentList, item)) {
                contained = true;
            }
        }
        if (!contained) {
            return;
        }
        app.tools.core.settings.AppContext.getInstance().saveStringList(currentList);
        // Posted so the adapter and pager change on the view's thread whatever thread calls this.
        pager.post(() -> updateItems(currentList));
    }

    /**
     * Widens to 150 dp before refreshIcon so edge alignment uses the expanded width, then passes
     * Layer.getDefault() through addClipboardItems.
     */
    public final void expand() {
        iconView.setVisibility(View.GONE);
        panelView.setVisibility(View.VISIBLE);
        floatBall.getLayoutParams().width = DensityUtils.dpToPxApp(150.0F);
        floatBall.requestLayout();
        refreshIcon();
        addClipboardItems(Layer.getDefault());
    }

    @SuppressLint("SetTextI18n")
    public final void updatePageIndicator(int currentPage) {
        int totalPages = adapter.getItemCount();
        boolean hasPrevious;
        boolean hasNext;
        int displayIndex;
        if (totalPages == 0) {
            displayIndex = 0;
            hasPrevious = false;
            hasNext = false;
        } else {
            hasPrevious = currentPage != 0;
            hasNext = currentPage < totalPages - 1;
            displayIndex = currentPage + 1;
        }
        pageIndicator.setText(displayIndex + "/" + totalPages);
        int prevColor = Color.parseColor(hasPrevious ? "#333333" : "#AAAAAA");
        prevButton.setTextColor(prevColor);
        int nextColor = Color.parseColor(hasNext ? "#333333" : "#AAAAAA");
        nextButton.setTextColor(nextColor);
        TextChangedDefaults.startListening(adapter);
        TextChangedDefaults.stopListening(adapter);
    }

    public void onFloatBallShown() {
        // Posted so the move happens after the float view has been laid out.
        floatBall.post(this::animateFloatBall);
    }

    public void register() {
        // Pairs with unregister, which hides the ball and removes this from the
        // BackgroundTask singleton. Otherwise that singleton keeps this instance reachable.
        TileFormat.getInstance().postSetVisibility(View.VISIBLE);
        BackgroundTask.getInstance().addListener(this);
    }

    public void unregister() {
        TileFormat.getInstance().postSetVisibility(View.GONE);
        BackgroundTask.getInstance().removeListener(this);
    }

    /**
     * Checks each string from Layer.getDefaults against the stored list and rewrites storage only
     * when at least one is found; the list is returned in either case.
     */
    public final List<String> loadClipboardList() {
        List<String> currentItems = app.tools.core.settings.AppContext.getInstance().loadStringList();
        boolean containsLinefeed = false;
        String[] requiredItems = Layer.getDefaults();
        int i = requiredItems.length - 1;
        while (i >= 0) {
            String requiredItem = requiredItems[i];
            if (Layer.contains(currentItems, requiredItem)) {
                containsLinefeed = true;
            }
            i--;
        }
        if (containsLinefeed) {
            app.tools.core.settings.AppContext.getInstance().saveStringList(currentItems);
        }
        return currentItems;
    }

    /**
     * Pager adapter with one page per string; a single TileSet menu is created here and shared by
     * every bound item.
     */
    public static class TextChangedDefaults extends BaseListAdapter<String> {

        public final TileSet menu;

        public TextChangedDefaults(Context context) {
            super(context, 2131427608);
            // These labels must match the case strings in onMenuItemSelected exactly, since
            // selection dispatches on the label text.
            String[] menuItems = {"复制", "全选", "插入"};
            menu = new TileSet(context, menuItems);
            menu.setOnItemSelected(this::onMenuItemSelected);
        }

        private boolean onMenuLongClick(View v) {
            // Returning true consumes the long press, so the click listener on the same view does
            // not also fire.
            menu.showAt((TextView) v);
            return true;
        }

        private void onMenuItemSelected(String item) {
            switch (item) {
                case "复制":
                    menu.copy();
                    menu.hide();
                    break;
                case "插入":
                    // Copy and insert hide the menu after acting; select-all leaves it open so a
                    // copy can follow.
                    insertText(menu.getContext());
                    menu.hide();
                    break;
                case "全选":
                    menu.selectAll();
                    break;
            }
        }

        public static void startListening(TextChangedDefaults panelViewHolder) {
            panelViewHolder.addTouchListener();
        }

        public static void stopListening(TextChangedDefaults panelViewHolder) {
            panelViewHolder.removeTouchListener();
        }

        /**
         * The view's tag holds the time of its previous tap; example: taps at 1000 and 1300 ms
         * differ by 300, under 500, so the second tap inserts.
         */
        private void onItemClick(String clipboardItem, View clickTarget) {
            addTouchListener();
            removeTouchListener();
            long lastClick = LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.ui.EmptyHolder.tagLong(clickTarget);
            long currentTimestamp = System.currentTimeMillis();
            clickTarget.setTag(currentTimestamp);
            // A second tap within 500 ms inserts the item
            if (currentTimestamp - lastClick < 500) {
                insertText(clipboardItem);
            }
        }

        /**
         * Commits the text through an input connection on the top activity's focused view; cursor
         * position 1 leaves the cursor after the text, and a toast appears if there is no
         * activity, focused view or connection.
         */
        public final void insertText(String text) {
            Activity activity = AppActivityManager.getInstance().getTopActivity();
            boolean success = false;
            if (activity != null) {
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    InputConnection inputConnection = focus.onCreateInputConnection(new EditorInfo());
                    if (inputConnection != null) {
                        inputConnection.commitText(text, 1);
                        success = true;
                    }
                }
            }
            if (!success) {
                ToastUtil.showToast("未找到已选中的文本框");
            }
        }

        @Override
        public void bindItem(SparseViewHolder holder, String item, int index) {
            TextView textView = holder.findView(2131232443);
            // Height goes back to wrap content before the text is set, so the text view is
            // measured from its content first.
            textView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
            textView.setText(item);
            // After layout, the min height is set to the item's height minus its vertical padding,
            // so short text still fills the page's content area.
            textView.post(() -> {
                int height = holder.itemView.getMeasuredHeight()
                        - holder.itemView.getPaddingTop()
                        - holder.itemView.getPaddingBottom();
                textView.setMinHeight(height);
            });
            textView.setOnLongClickListener(this::onMenuLongClick);
            textView.setOnClickListener(v -> onItemClick(item, v));
        }

        /**
         * Dismisses the shared menu; reached through stopListening.
         */
        public final void removeTouchListener() {
            menu.dismiss();
        }

        /**
         * Shows the shared menu; reached through startListening.
         */
        public final void addTouchListener() {
            menu.show();
        }

        /**
         * Both flags are false; clicks and long presses are set directly on the text view in
         * bindItem.
         */
        @Override
        public boolean isLongClickEnabled() {
            return false;
        }

        @Override
        public boolean isClickEnabled() {
            return false;
        }
    }

    /**
     * Mutable pixel size pair with static accessors; each setter returns the value it wrote.
     */
    public static class EmptyHolder {

        public int height;
        public int width;

        public static int getWidth(EmptyHolder emptyHolder) {
            return emptyHolder.width;
        }

        public static int setWidth(EmptyHolder emptyHolder, int value) {
            emptyHolder.width = value;
            return value;
        }

        public static int setHeight(EmptyHolder emptyHolder, int value) {
            emptyHolder.height = value;
            return value;
        }

        public static int getHeight(EmptyHolder emptyHolder) {
            return emptyHolder.height;
        }
    }
}
