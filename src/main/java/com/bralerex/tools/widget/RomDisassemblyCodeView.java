/*
 * Draws a scrolling list of decoded Thumb instructions read through a RomAccessor, one row per
 * instruction showing address, hex bytes and disassembly text, and lets gestures and selection
 * calls move the view and a highlighted row. All methods share visibleStartOffset (byte offset of
 * the first drawn row), selectedOffset (-1 for none) and scrollX. onDraw decodes rows from
 * visibleStartOffset until the view is full and records lineOffsets, visibleEndOffset and
 * contentRect, which the selection, tap and horizontal scroll code then read, so those methods see
 * the rows of the last frame. Gestures go through the GestureDetector built in initView, and
 * flings run through the inner FlingController.
 */
package com.bralerex.tools.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.bralerex.tools.R;
import app.util.CountdownTimer;
import app.util.NumberUtils;
import app.util.HexFormat;
import app.disasm.thumb.ThumbDecoder;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

public class RomDisassemblyCodeView extends View {

    public final int highlightColor = Color.parseColor("#FFF7E0");
    public FlingController flingController;
    public Paint textPaint;
    public Paint highlightPaint;
    public RomAccessor romReader;
    public RectF contentRect;
    public float lineSpacing = 1.2f;
    /**
     * Horizontal scroll in pixels; onDraw applies it by shifting every column rectangle left by
     * this amount.
     */
    public float scrollX = 0;
    public int visibleLineCount = 0;
    public int touchSlop = 10;
    /**
     * Vertical drag distance under the touch slop, not yet scrolled. A new touch clears it.
     */
    public float pendingScrollY = 0;
    /**
     * -1 means nothing is selected, in which case getSelectedOrStartOffset falls back to
     * visibleStartOffset.
     */
    public int selectedOffset = -1;
    public int visibleStartOffset = 0;
    /**
     * Offset of the last row drawn, written by onDraw and read by isOffsetVisible and
     * scrollToOffset.
     */
    public int visibleEndOffset = 2;

    /**
     * Set by the latest onScroll to its dominant axis; onFling uses it to pick which axis the
     * fling drives.
     */
    public boolean horizontalScroll = false;

    /**
     * Start offset of each row from the last draw, indexed by row number; taps and selection moves
     * look rows up here.
     */
    public final List<Integer> lineOffsets = new ArrayList<>();

    public RomDisassemblyCodeView(Context context) {
        this(context, null);
    }

    public RomDisassemblyCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RomDisassemblyCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RomDisassemblyCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    @Override
    public int computeHorizontalScrollRange() {
        // Scroll bar range comes from the content width measured in the last draw, minus the view
        // width.
        return Math.round(getScrollMaxX());
    }

    public float getLineHeight() {
        // Font extent from top to bottom scaled by lineSpacing, e.g. a 20 px extent with spacing
        // 1.2 gives 24 px rows.
        return (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) * lineSpacing;
    }

    public int getMaxVisibleLineCount() {
        // Rounded up so a partly shown bottom row counts: a 500 px view with 24 px rows gives
        // ceil(20.8) = 21.
        return (int) Math.ceil(getHeight() / getLineHeight());
    }

    public int getRomMaxOffset() {
        // Upper limit for visibleStartOffset in scrolls and flings: ROM size minus the row count
        // (rows, not bytes), passed through alignTo2.
        return HexFormat.alignTo2(romReader.size() - getMaxVisibleLineCount());
    }

    public float getScrollMaxX() {
        // Zero or negative when no drawn line is wider than the view; then scrollHorizontallyBy
        // accepts no movement.
        return contentRect.width() - getWidth();
    }

    public int getSelectedOffset() {
        return selectedOffset;
    }

    public int getSelectedOrStartOffset() {
        return selectedOffset == -1 ? visibleStartOffset : selectedOffset;
    }

    public int getVisibleEndOffset() {
        return visibleEndOffset;
    }

    public int getVisibleLineCount() {
        return visibleLineCount;
    }

    public int getVisibleStartOffset() {
        return visibleStartOffset;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (romReader == null) {
            return;
        }
        int nextLineY = 0;
        int lastLine = 0;
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        float lineHeight = getLineHeight();
        int maxLines = getMaxVisibleLineCount();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        // Half the ascent-to-descent height; used as the top of each column rectangle, so text
        // drawn at the rectangle's centerY sits inside the row.
        float textCenterY = Math.abs(fontMetrics.descent - fontMetrics.ascent) / 2f;
        // Width of one monospace character; the address column is 7 characters wide and the hex
        // column 8, each plus a two-character gap.
        float charWidth = textPaint.measureText("F");
        float spacing = charWidth * 2f;

        float paddingStart = getPaddingLeft();
        float paddingEnd = getPaddingRight();

        // With 10 px characters and no padding, the address column spans 0 to 90, hex 90 to 190,
        // and text starts at 190.
        RectF addrRect = new RectF(paddingStart, textCenterY, 7 * charWidth + spacing, lineHeight);
        RectF hexRect = new RectF(addrRect.right, textCenterY, addrRect.right + 8 * charWidth + spacing, lineHeight);
        RectF textRect = new RectF(hexRect.right, textCenterY, hexRect.right + 1, lineHeight);

        // Starts at the view width and grows to the widest disassembly line plus right padding;
        // textRight is taken before the scroll shift so the width does not depend on scrollX.
        float contentWidth = viewWidth;
        float textRight = textRect.left;

        addrRect.offset(-scrollX, 0);
        hexRect.offset(-scrollX, 0);
        textRect.offset(-scrollX, 0);

        int offset = visibleStartOffset;
        int endOffset = offset;
        int romSize = romReader.size();
        List<Integer> newLineOffsets = new ArrayList<>();

        // Stops at the ROM end or after maxLines rows; the offset advances by each instruction's
        // byte length, so both 2- and 4-byte instructions take one row.
        while (offset < romSize && nextLineY < maxLines) {
            ThumbDecoder.Instruction instruction = romReader.decodeOp(offset);

            if (offset == selectedOffset) {
                // The highlight spans the whole view width from the row's top edge, and only when
                // the row starts exactly at selectedOffset.
                canvas.drawRect(0, addrRect.top - textCenterY, viewWidth, addrRect.bottom, highlightPaint);
            }

            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NumberUtils.toHex(instruction.getAddress()), addrRect.centerX(), addrRect.centerY(), textPaint);

            String hex = ByteUtils.bytesToHex(instruction.getBytes());
            // A hex string shorter than four characters gets "00" appended, e.g. "1A" becomes
            // "1A00".
            if (hex.length() < 4) hex += "00";
            canvas.drawText(hex, hexRect.centerX(), hexRect.centerY(), textPaint);

            textPaint.setTextAlign(Paint.Align.LEFT);
            String dis = instruction.toString();
            contentWidth = Math.max(contentWidth, textRight + textPaint.measureText(dis) + paddingEnd);
            canvas.drawText(dis, textRect.left, textRect.centerY(), textPaint);

            newLineOffsets.add(offset);

            addrRect.offset(0, lineHeight);
            hexRect.offset(0, lineHeight);
            textRect.offset(0, lineHeight);

            endOffset = offset;
            offset += instruction.getByteLength();
            lastLine = nextLineY;
            nextLineY++;
        }

        // Published for the navigation methods, which only see these values after a draw.
        visibleLineCount = lastLine;
        visibleEndOffset = endOffset;

        // Replaced in one step after the loop, so readers never see a half-built list.
        lineOffsets.clear();
        lineOffsets.addAll(newLineOffsets);

        contentRect = new RectF(0, 0, contentWidth, viewHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a reader, touches are not consumed and no gesture starts.
        if (romReader == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Selects the given offset and scrolls the view so that it starts there.
     *
     * @param offset Offset to scroll to
     */
    public void setStartOffset(int offset) {
        scrollToOffset(offset, false);
    }

    /**
     * Moves the selection one instruction back, moving the visible start first if the earlier
     * offset is off screen; returns the new offset or -1 at offset 0.
     */
    public int scrollToPreviousInstruction() {
        int currentOffset = getSelectedOrStartOffset();
        if (currentOffset == 0) {
            return -1;
        }
        int prevOffset;
        boolean scrolled = false;
        if (visibleStartOffset != 0) {
            // Steps back 4 bytes, and 2 more when countInstructions reports 1 there; the view only
            // moves if that start is not already visible.
            int newStart = Math.max(0, currentOffset - 4);
            if (ThumbDecoder.countInstructions(romReader, newStart) == 1) {
                newStart = Math.max(0, newStart - 2);
            }
            if (!isOffsetVisible(newStart)) {
                visibleStartOffset = newStart;
                scrolled = true;
            }
        }
        if (scrolled) {
            // Rebuilds candidate row starts in 4-byte steps from the new start, adding start+2
            // whenever countInstructions is not 1, because lineOffsets still holds the old frame's
            // rows.
            List<Integer> offsets = new ArrayList<>();
            int start = visibleStartOffset;
            while (start < currentOffset) {
                int units = ThumbDecoder.countInstructions(romReader, start);
                offsets.add(start);
                if (units != 1) {
                    offsets.add(start + 2);
                }
                start += 4;
            }
            // A loop that ends on currentOffset itself has not listed it, so it is added for the
            // lookup below.
            if (start == currentOffset) {
                offsets.add(start);
            }
            // The entry before currentOffset is chosen; if currentOffset is absent, indexOf gives
            // -1 and the first entry is used.
            prevOffset = offsets.get(Math.max(0, offsets.indexOf(currentOffset) - 1));
        } else {
            // Previous row from the last draw; on the first row, or if the offset is not found,
            // index 0 is used, so the selection stays on the first row.
            prevOffset = lineOffsets.get(
                    Math.max(0, lineOffsets.indexOf(currentOffset) - 1));
        }
        updateSelection(prevOffset, true);

        return prevOffset;
    }

    public final boolean scrollHorizontallyBy(float distanceX) {
        float newX = scrollX + distanceX;
        // A step that would pass either edge is rejected, not clamped: at scrollX 5, a distance of
        // -10 leaves scrollX at 5.
        boolean scrolled = newX >= 0 && newX <= getScrollMaxX();
        if (scrolled) {
            this.scrollX = newX;
        }
        return scrolled;
    }

    public boolean selectOffset(int offset) {
        // Returns false when the offset is already selected, so a tap on the selected row does not
        // redraw.
        return updateSelection(offset, false);
    }

    /**
     * Redraws only when a reader is set and the flag is true.
     */
    public final void invalidateIfNeeded(boolean invalidate) {
        if (romReader == null) {
            return;
        }
        if (invalidate) {
            invalidate();
        }
    }

    public final boolean scrollVerticallyBy(float distanceY) {
        distanceY += pendingScrollY;
        float distance = Math.abs(distanceY);
        // Movements under the system touch slop are ignored.
        // Their distance is kept in pendingScrollY and added to the next one, so a slow drag
        // still scrolls once its moves add up to the slop.
        if (distance < touchSlop) {
            pendingScrollY = distanceY;
            return false;
        }
        pendingScrollY = 0;
        float lineHeight = getLineHeight();
        // Each row scrolled counts as 2 bytes: 50 px with 24 px rows gives ceil(2.08) = 3 rows, so
        // the start moves 6 bytes.
        float lines = distance / lineHeight;
        int wholeLines = (int) Math.ceil(lines);
        // Only a zero distance reaches this, which happens only when touchSlop is 0.
        if (lines <= 0) {
            return false;
        }
        boolean scrolled;
        // Negative distances move back toward 0, positive ones forward, capped at getRomMaxOffset.
        int newOffset = HexFormat.alignTo2(distanceY < 0 ? Math.max(0, visibleStartOffset - (wholeLines * 2)) : Math.min(getRomMaxOffset(), visibleStartOffset + (wholeLines * 2)));
        scrolled = newOffset != visibleStartOffset;
        if (scrolled) {
            visibleStartOffset = newOffset;
        }
        return scrolled;
    }

    /**
     * Selects startOffset and makes it the first row, unless skipIfVisible is set and the offset
     * is already shown far enough above the last row.
     */
    public void scrollToOffset(int startOffset, boolean skipIfVisible) {
        startOffset = HexFormat.alignTo2(startOffset);
        boolean selectedOffsetChanged = false;
        if (selectedOffset != startOffset) {
            selectedOffset = startOffset;
            selectedOffsetChanged = true;
        }
        if (visibleStartOffset == startOffset) {
            invalidateIfNeeded(selectedOffsetChanged);
        } else if (skipIfVisible && (startOffset >= visibleStartOffset) && (startOffset <= (visibleEndOffset - 8))) {
            invalidateIfNeeded(true);
        } else {
            visibleStartOffset = startOffset;
            // The new start is stored even without a reader, so the first draw after setRomReader
            // begins there.
            if (romReader != null) {
                flingController.stop();
                invalidate();
            }
        }
    }

    /**
     * Builds the paints, reads text size and line spacing, and wires gestures; the constructors
     * call it, so every field used by drawing and touch is set before the view is used.
     */
    public final void initView(Context context, AttributeSet attrs) {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.MONOSPACE);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(highlightColor);
        contentRect = new RectF();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // default code text size dimension
        int defaultTextSize = context.getResources().getDimensionPixelSize(2131099772);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RomDisassemblyCodeView);
            // index 0: text size, index 1: line spacing
            defaultTextSize = typedArray.getDimensionPixelSize(0, defaultTextSize);
            lineSpacing = typedArray.getFloat(1, lineSpacing);
            typedArray.recycle();
        }
        textPaint.setTextSize(defaultTextSize);
        flingController = new FlingController(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Any touch stops a running fling and clears leftover drag distance; returning
                // true lets GestureDetector deliver the rest of the gesture.
                flingController.stop();
                pendingScrollY = 0;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (horizontalScroll) {
                    int startX = Math.round(scrollX);
                    int maxX = Math.round(getScrollMaxX());
                    flingController.fling(startX, 0, Math.round(velocityX), 0, 0, maxX, 0, 0, 0, 0);
                } else {
                    int maxY = getRomMaxOffset();
                    // Vertical flings run in byte offsets: startY is visibleStartOffset and the
                    // range is 0 to getRomMaxOffset.
                    flingController.fling(0, visibleStartOffset, 0, Math.round(velocityY), 0, 0, 0, maxY, 0, 0);
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                flingController.stop();
                boolean scrolled;
                // The larger of the two distances decides the axis, and that choice also decides a
                // following fling.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrolled = scrollHorizontallyBy(distanceX);
                    horizontalScroll = true;
                } else {
                    scrolled = scrollVerticallyBy(distanceY);
                    horizontalScroll = false;
                }
                if (scrolled) {
                    invalidate();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Row index from the tap's y position and the row height; taps below the last
                // drawn row select nothing.
                int lineIndex = (int) (e.getY() / getLineHeight());
                if (lineIndex < lineOffsets.size()) {
                    int offset = lineOffsets.get(lineIndex);
                    return selectOffset(offset);
                }
                return false;
            }
        });
    }

    public GestureDetector gestureDetector;

    public boolean isOffsetVisible(int offset) {
        // Both bounds inclusive, using the first and last row offsets from the last draw.
        return offset >= visibleStartOffset && offset <= visibleEndOffset;
    }

    /**
     * Sets the selection, stops any fling and redraws; forceUpdate redraws even when the offset is
     * unchanged.
     */
    public boolean updateSelection(int selection, boolean forceUpdate) {
        if (forceUpdate || selection != selectedOffset) {
            selectedOffset = selection;
            flingController.stop();
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the selection to the next instruction, moving the visible start once the
     * selection passes the middle of the drawn lines.
     *
     * @return New selected offset, or -1 if the selection is already on the last drawn line
     */
    public int selectNextInstruction() {
        int currentOffset = getSelectedOrStartOffset();
        int maxOffset = getRomMaxOffset();

        // lineOffsets must hold rows from a previous draw; -1 means the selection is already at or
        // past the last drawn row.
        if (currentOffset >= lineOffsets.get(lineOffsets.size() - 1)) {
            return -1;
        }

        if (visibleStartOffset < maxOffset) {
            int units;
            // countInstructions reporting 1 steps 4 bytes, anything else 2, to judge whether the
            // selection would cross the middle row.
            if (ThumbDecoder.countInstructions(romReader, currentOffset) == 1) {
                units = 4;
            } else {
                units = 2;
            }
            // The middle row is lineOffsets.size() / 2, e.g. row 10 of 21.
            if ((currentOffset + units) > lineOffsets.get(lineOffsets.size() / 2)) {
                // The view moves down one row, by the first row's size, which need not be the
                // size of the selected instruction.
                units = romReader.decodeOp(visibleStartOffset).getByteLength();
                visibleStartOffset += units;
            }
        }

        // The next row comes from the last draw's rows; the moved visibleStartOffset takes effect
        // at the next draw. An offset not in the list gives index -1, so row 0 is chosen.
        int index = lineOffsets.indexOf(currentOffset);
        int nextOffset = lineOffsets.get(Math.min(lineOffsets.size() - 1, index + 1));
        updateSelection(nextOffset, true);
        return nextOffset;
    }

    public void setRomReader(RomAccessor romReader) {
        this.romReader = romReader;
    }

    /**
     * Runs flings: an OverScroller with a repeating animator drives scrollX, while a
     * CountdownTimer steps visibleStartOffset for vertical flings.
     */
    public class FlingController {

        public final OverScroller scroller;
        public CountdownTimer timer = new CountdownTimer();

        public FlingController(Context context) {
            this.scroller = new OverScroller(context);
        }

        /**
         * Positive velocity moves the start back 2 bytes, other values forward 2; a step past minY
         * or maxY is skipped, not clamped.
         */
        private void stepVisibleStart(int velocityY, int minY, int maxY) {
            if (velocityY > 0) {
                int offset = visibleStartOffset - 2;
                if (offset >= minY) {
                    visibleStartOffset = offset;
                    postInvalidate();
                }
            } else {
                int offset = visibleStartOffset + 2;
                if (offset <= maxY) {
                    visibleStartOffset = offset;
                    postInvalidate();
                }
            }
        }

        public ValueAnimator animator;

        /**
         * Copies the scroller's current x into scrollX on each animation frame and cancels the
         * animator once the scroller has finished.
         */
        private void onFlingFrame(ValueAnimator valueAnimator) {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                if (scrollX != x) {
                    scrollX = x;
                    postInvalidate();
                }
            } else {
                valueAnimator.cancel();
            }
        }

        /**
         * Ends every running fling mechanism, so a new gesture or selection never competes with an
         * old fling.
         */
        public void stop() {
            scroller.forceFinished(true);
            if (animator != null) {
                animator.cancel();
            }
            if (timer.isScheduled()) {
                timer.cancel();
            }
        }

        public void fling(int startX, int startY, int velocityX, int velocityY,
                          int minX, int maxX, int minY, int maxY, int overX, int overY) {

            if (velocityX != 0) {
                // Velocities are negated so content moves opposite to the finger's travel; the y
                // range is 0 to 0, so only x moves.
                scroller.fling(startX, 0, -velocityX, -velocityY, minX, maxX, 0, 0, overX, overY);
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                animator = ObjectAnimator.ofFloat(0, 1);
                animator.setDuration(250);
                // The animator repeats until onFlingFrame finds the scroller done, since a fling
                // outlasts one 250 ms run.
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(this::onFlingFrame);
                animator.start();
            }

            if (velocityY != 0) {
                if (timer.isScheduled()) {
                    timer.cancel();
                }
                // Step count is |velocityY| / lineHeight / 10, rounded up and at least 1: 2400
                // px/s with 24 px rows gives 10 steps of 2 bytes, scheduled with 0 and 30 as the
                // timer's other arguments.
                int steps = (int) Math.ceil(Math.abs(velocityY) / getLineHeight() / 10f);
                timer.schedule(Math.max(steps, 1), 0, 30, () -> stepVisibleStart(velocityY, minY, maxY));
            }
        }
    }
}
