/*
 * Wraps a RecyclerView and a VerticalProgressBar in one RelativeLayout, so that the bar acts as a
 * fast-scroll thumb. When the list scrolls, the first visible position becomes a 0–100 progress on
 * the bar. When the bar is dragged, its progress becomes a position and the list scrolls there.
 * Both paths share visibleItemCount, lastPosition and the bar's dragging state, so neither
 * feedback loop overrides the other. The thumb is set to full alpha on activity, and fadeAnimator
 * is started afterwards. init, which every constructor calls, creates all the views the other
 * methods use.
 */
package com.bralerex.tools.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.TileCodec;

public class FastScrollRecyclerView extends RelativeLayout {

    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public VerticalProgressBar progressBar;
    public ObjectAnimator fadeAnimator;

    public RecyclerView.Adapter<?> adapter = null;

    /**
     * Span between the last and first visible positions, refreshed on every scroll;
     * getItemPositionRange subtracts it so that progress 100 maps to where the last page begins.
     */
    public int visibleItemCount = 10;
    /**
     * Last position a drag asked for; 0 means there is none yet, so scrollToPosition skips its
     * direction filter. It is reset when the touch stops.
     */
    public int lastPosition = 0;

    /**
     * Number of updateThumb calls still to swallow; setAdapter adds one so that the scroll event a
     * new adapter causes does not show the thumb.
     */
    public int skipNotifications = 0;

    public FastScrollRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(@Nullable RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);

        progressBar.setProgress(0);
        skipNotifications++;
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public final void init(@NonNull Context context) {
        // 初始化 RecyclerView
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(2131427588, this, false);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItem;

                // While dragging, the bar itself drives progress, so it is not overwritten from
                // the list position.
                if (!progressBar.isDragging()) {
                    int positionRange = getItemPositionRange();
                    // Example: 100 items with 10 visible give a range of 89, so first visible item
                    // 45 yields progress of about 50.6.
                    float progress = (firstVisibleItem * 1.0f) / positionRange * 100;
                    progressBar.setProgress(progress);
                    updateThumb();
                }
            }
        });

        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 初始化滑动条
        progressBar = new VerticalProgressBar(context);
        LayoutParams layoutParams = new LayoutParams(
                context.getResources().getDimensionPixelSize(2131099648),
                LayoutParams.MATCH_PARENT);
        // Pinned to the end edge; because it is added after the list, it is drawn over it.
        layoutParams.addRule(ALIGN_PARENT_END);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setOnProgressListener(new VerticalProgressBar.ProgressListener() {
            @Override
            public void onStopTrackingTouch(View view, float progress) {
                lastPosition = 0;

                if (canScroll()) {
                    fadeAnimator.start();
                }
            }

            @Override
            public void onProgressChanged(View view, float progress, int direction) {
                if (!canScroll()) return;

                if (adapter != null) {
                    int itemCount = getItemPositionRange();
                    // Inverse of the onScrolled mapping: progress 50 with a range of 89 gives
                    // position 44.
                    int position = (int) (itemCount * (progress / 100));
                    scrollToPosition(position, direction);
                }

                if (progressBar.isDragging()) {
                    showThumb();
                }
            }
        });
        addView(progressBar);
        // Hidden until the first scroll or drag.
        progressBar.setAlpha(0);

        // 初始化渐隐动画
        fadeAnimator = TileCodec.fadeAlpha(progressBar, 1000, 1, 0, false);
    }

    public void scrollToTop() {
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    private int getItemPositionRange() {
        if (adapter == null) return 0;
        return adapter.getItemCount() - visibleItemCount - 1;
    }

    public boolean canScroll() {
        if (adapter == null) return false;
        return layoutManager.findFirstVisibleItemPosition() != 0
                || layoutManager.findLastVisibleItemPosition() != adapter.getItemCount() - 1;
    }

    private void scrollToLastItem() {
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    public final void scrollToPosition(int position, int direction) {
        // Ignore positions that move against the drag direction.
        int lp = lastPosition;
        lastPosition = position;
        // Example: with direction > 0, lp 40 and position 38, nothing scrolls, but lastPosition
        // still becomes 38.
        if (lp != 0) {
            if (direction > 0) {
                if (position < lp) return;
            } else if (direction < 0) {
                if (position > lp) return;
            }
        }

        int itemCount = adapter.getItemCount();
        // Positions at or past the end go to the last item, aligned so that its bottom meets the
        // list's bottom instead of its top meeting the top.
        if (position >= itemCount - 1) {
            // Scroll to last item.
            int last = layoutManager.findLastVisibleItemPosition();
            if (itemCount - 1 == last) {
                // last item is visible.
                View lastItemView = layoutManager.findViewByPosition(last);
                if (lastItemView != null) {
                    // The offset puts the item's top one item-height above the RecyclerView's
                    // bottom edge.
                    int offset = recyclerView.getMeasuredHeight() - lastItemView.getMeasuredHeight();
                    layoutManager.scrollToPositionWithOffset(itemCount - 1, offset);
                }
            } else {
                // The last item is not laid out yet, so the list jumps to it first. The posted
                // call then runs after layout and takes its height from the view at the previously
                // last visible position; it does nothing if that view is absent.
                layoutManager.scrollToPositionWithOffset(itemCount - 1, 0);
                recyclerView.post(() -> scrollWithOffset(last, itemCount - 1));
            }
        } else {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private void scrollWithOffset(int currentLast, int position) {
        View lastItemView = layoutManager.findViewByPosition(currentLast);
        if (lastItemView != null) {
            int offset = recyclerView.getMeasuredHeight() - lastItemView.getMeasuredHeight();
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    private void notifyVisibleRangeChanged() {
        if (adapter == null) return;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // The count is inclusive: first 3 and last 7 notify 5 items.
        adapter.notifyItemRangeChanged(first, last - first + 1);
    }

    public final void updateThumb() {
        if (skipNotifications > 0) {
            skipNotifications--;
            return;
        }

        if (!canScroll()) return;

        showThumb();

        // Fade begins at once unless a drag is in progress; onStopTrackingTouch starts it on
        // release.
        if (!progressBar.isDragging()) {
            fadeAnimator.start();
        }
    }

    public final void showThumb() {
        // Cancelling stops a running fade from lowering alpha again after it is set to 1.
        fadeAnimator.cancel();
        progressBar.setAlpha(1);
    }

    public void scrollToLastItemLater() {
        post(this::scrollToLastItem);
    }

    public void scrollToPositionWithOffset(int itemCount, int offset) {
        // The first argument is used as an adapter position and ignored when outside 0 to
        // getItemCount() - 1; an adapter must be set.
        if (itemCount >= 0 && itemCount < adapter.getItemCount()) {
            layoutManager.scrollToPositionWithOffset(itemCount, offset);
        }
    }

    public void notifyVisibleRangeChangedLater() {
        post(this::notifyVisibleRangeChanged);
    }
}
