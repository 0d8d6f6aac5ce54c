/*
 * Static helpers that map touch positions to character offsets in a TextView's Layout and test
 * view bounds. getOffsetForPoint uses isLineStart to handle soft-wrap boundaries, where one offset
 * ends a line and starts the next. It settles such a boundary by comparing the touch x against the
 * gap between the last glyph and the line's right edge.
 */
package app.ui.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.app.core.core.core.activity.DensityUtils;

/**
 * Helper functions for text layout offsets and view geometry.
 */
public class TextLayoutHelper {

    public static int dpToPx(Context context, float dip) {
        return DensityUtils.dpToPx(context, dip);
    }

    public static int getOffsetForPoint(TextView textView, int x, int y, int offset) {
        Layout layout = textView.getLayout();
        // Callers get -1 instead of an offset while the TextView has no layout.
        if (layout == null) return -1;
        
        int lineIndex = layout.getLineForVertical(y);
        // At a wrap boundary, a touch in the right half of the gap between the previous character
        // and the touched line's right edge moves the offset back to the earlier line.
        if (isLineStart(layout, offset)) {
            int prevChar = (int) layout.getPrimaryHorizontal(offset - 1);
            int lineRight = (int) layout.getLineRight(lineIndex);
            int betweenLen = (lineRight - prevChar) / 2;
            if (x > (lineRight - betweenLen)) {
                offset--;
            }
        }

        int offsetLine = layout.getLineForOffset(offset);
        int lineTop = layout.getLineTop(offsetLine);
        int lineBottom = layout.getLineBottom(offsetLine);
        int halfLine = (lineBottom - lineTop) / 2;

        // snap to the offset's line when the touch is within half a line of it
        if ((lineIndex == offsetLine + 1) && ((y - lineBottom) < halfLine) ||
                ((lineIndex == offsetLine - 1) && ((lineTop - y) < halfLine))) {
            // For example, a line with top 100 and bottom 140 gives halfLine 20, so a touch at y
            // 150 is 10 below and stays on that line.
            lineIndex = offsetLine;
        }

        offset = layout.getOffsetForHorizontal(lineIndex, x);

        // This is the mirror case: if the next offset starts a new line, a touch past the gap's
        // midpoint advances to it.
        if (offset < (textView.getText().length() - 1)) {
            if (isLineStart(layout, offset + 1)) {
                int nextChar = (int) layout.getPrimaryHorizontal(offset);
                int lineRight = (int) layout.getLineRight(lineIndex);
                int betweenLen = (lineRight - nextChar) / 2;
                if (x > (lineRight - betweenLen)) {
                    offset++;
                }
            }
        }
        if (offset > textView.getText().length()) return  textView.getText().length();
        return offset;

    }

    /**
     * Offset 0 or less has no previous character, so it yields false.
     */
    public static boolean isLineStart(Layout layout, int offset) {
        if (offset <= 0) return false;
        return (layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1) + 1);
    }

    public static boolean isOutsideView(View textView, MotionEvent motionEvent) {
        int[] coordinates = new int[]{0, 0};
        textView.getLocationInWindow(coordinates);

        final int viewLocationOnScreenX = coordinates[0];
        final int viewLocationOnScreenY = coordinates[1];
        final int viewBottomBound = viewLocationOnScreenY + textView.getHeight();
        final int viewRightBound = viewLocationOnScreenX + textView.getWidth();

        final float rawX = motionEvent.getX();
        final float rawY = motionEvent.getY();
        // The rectangle comes from the view's window location and size and is tested against the
        // event's getX/getY point.
        if (new Rect(viewLocationOnScreenX, viewLocationOnScreenY, viewRightBound, viewBottomBound).contains((int) rawX, (int) rawY)) {
            return false;
        }

        return true;
    }
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
