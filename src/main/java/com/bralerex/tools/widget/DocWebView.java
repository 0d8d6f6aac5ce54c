/*
 * Adds a document-style WebView with copy and search entries on the text selection menu and a
 * draggable vertical scrollbar that it paints itself. The selection entries fetch the selected
 * text asynchronously and then either copy it to the clipboard with a toast or hand it to an
 * optional SearchListener. onDraw paints the scrollbar and records its rectangle in scrollbarRect.
 * onTouchEvent hit-tests that rectangle to start a drag that scrolls the page. After each scroll a
 * delayed check redraws once the bar has gone idle, which hides it.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import app.app.core.core.core.activity.DensityUtils;
import app.util.ToastUtil;
import lib.util.ClipboardHelper;

public class DocWebView extends CustomWebView {

    /**
     * Set only by setHorizontalScrollBarEnabled; the override below reports this value, so it
     * decides whether drawScrollbars paints the horizontal bar.
     */
    public boolean horizontalScrollEnabled;
    /**
     * Finger Y in view coordinates from the previous DOWN or MOVE event, used to turn each MOVE
     * into a delta.
     */
    public float lastTouchY;
    public boolean verticalScrollEnabled;

    /**
     * Null means search taps fetch the selection but nothing is notified.
     */
    public SearchListener searchListener = null;

    public DocWebView(Context context) {
        this(context, null);
    }

    public DocWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMenuEntries();
    }

    public final void initMenuEntries() {
        // Both callbacks return true to mark the menu click as handled.
        addActionMenuEntry(new MenuEntry("复制", this::onCopyItemClick));
        addActionMenuEntry(new MenuEntry("搜索", this::onSearchItemClick));
    }

    private boolean onSearchItemClick(MenuItem menuItem) {
        getSelectedText(this::notifySearch);
        return true;
    }

    private boolean onCopyItemClick(MenuItem menuItem) {
        getSelectedText(this::copyText);
        return true;
    }

    private void copyText(String text) {
        if (ClipboardHelper.copyToClipboard(text)) {
            ToastUtil.display(this.context, "复制成功", Toast.LENGTH_SHORT, true);
        }
    }

    /**
     * Runs 1500 ms after a scroll, matching the idle threshold in isScrollbarIdle, so the redraw
     * it triggers skips the bar.
     */
    private void hideScrollbarIfIdle() {
        if (isScrollbarIdle()) {
            invalidate();
        }
    }

    private void notifySearch(String text) {
        SearchListener listener = this.searchListener;
        if (listener != null) {
            listener.onSearch(text);
        }
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        return this.horizontalScrollEnabled;
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        return this.verticalScrollEnabled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScrollbars(canvas);
    }

    @Override
    public void onScrollChanged(int i, int i2, int i3, int i4) {
        super.onScrollChanged(i, i2, i3, i4);
        postDelayed(this::hideScrollbarIfIdle, 1500);
    }

    /**
     * Content-space bounds of the thumb from the last draw; it is emptied at every draw, so while
     * the bar is hidden a touch never starts a drag.
     */
    public final RectF scrollbarRect = new RectF();
    public boolean dragging = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                float lastTouchX = event.getX();

                // The rectangle is in scrolled content coordinates, so the view-relative touch Y
                // is shifted by the scroll offset before the hit test.
                if (scrollbarRect.contains(event.getX(), event.getY() + getScrolledY())) {
                    dragging = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float offsetY = event.getY() - lastTouchY;
                    lastTouchY = event.getY();

                    int vHeight = getHeight();
                    int vRange = computeVerticalScrollRange();
                    // Maps finger travel across the view onto the whole content: with height 1000
                    // and range 4000, a 10 px move scrolls 40 px.
                    float vIncremental = (offsetY / vHeight) * (vRange * 1F);
                    int scrY = (int) (getScrolledY() + vIncremental);

                    // 判断垂直拖曳范围
                    if (scrY >= 0 && scrY < vRange - vHeight)
                        scrollBy(0, (int) vIncremental);

                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public final void drawScrollbars(Canvas canvas) {
        scrollbarRect.setEmpty();

        if (!isScrollbarIdle()) {
            if (isVerticalScrollBarEnabled())
                drawVerticalScrollbar(canvas);

            if (isHorizontalScrollBarEnabled())
                drawHorizontalScrollbar(canvas);
        }
    }

    public final boolean isScrollbarIdle() {
        // Stays visible for 1500 ms after the last scroll timestamp, and for as long as a drag is
        // active.
        return System.currentTimeMillis() - scrollTimestamp >= 1500 && !dragging;
    }

    public final void drawVerticalScrollbar(Canvas canvas) {
        int vHeight = getHeight();
        int vRange = computeVerticalScrollRange();
        int scrY = getScrolledY();
        // Thumb is the visible fraction of the view height: height 1000 and range 4000 give 250
        // px.
        float thumbHeight = (vHeight * 1F) / (vRange * 1F) * vHeight;

        float minThumbHeight = DensityUtils.dpToPxApp(50.0F);
        float scrollRatio = (scrY * 1F) / (vRange * 1F);
        float top;

        if (thumbHeight < minThumbHeight) {
            float offset = minThumbHeight - thumbHeight;
            thumbHeight = minThumbHeight;
            // With an enlarged thumb, its travel shrinks by the added length so it still fits: if
            // height 1000 and range 40000 give a 25 px thumb, a 150 px minimum leaves 875 px of
            // travel, and at half scroll top is 437.5.
            top = (vHeight - offset) * scrollRatio;
        } else {
            top = vHeight * scrollRatio;
        }

        // Shifts the thumb into content coordinates, because the canvas is drawn with the scroll
        // applied.
        top += scrY;
        float right = (getWidth() + getScrolledX());
        top = top < scrY ? scrY : top;
        // Keeps the thumb below the visible top and ending no later than the content range.
        top = top > (vRange * 1F) - thumbHeight ? ((vRange * 1F) - thumbHeight) : top;

        scrollbarRect.right = right;
        scrollbarRect.left = right - DensityUtils.dpToPxApp(10.0F);
        scrollbarRect.top = top;
        scrollbarRect.bottom = top + thumbHeight;

        Paint paint = new Paint();
        // Drawn in a different color while being dragged.
        paint.setColor(Color.parseColor(dragging ? "#999999" : "#F0E2E2E2"));
        canvas.drawRect(scrollbarRect, paint);
    }

    public final void drawHorizontalScrollbar(Canvas canvas) {
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        // Stored locally only, not passed to the superclass, so painting is left to
        // drawScrollbars.
        this.horizontalScrollEnabled = enabled;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        this.verticalScrollEnabled = enabled;
    }

    public void setOnSearchActionListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public static interface SearchListener {
        void onSearch(String text);
    }
}
