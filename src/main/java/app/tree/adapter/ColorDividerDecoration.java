/*
 * Draws a thin solid-colour line under RecyclerView items. getItemOffsets reserves the divider
 * height below every item except the adapter's last, and onDraw paints the divider into that gap
 * for each attached child, optionally skipping the last attached one. Both take the height from
 * getDividerHeight, so the reserved space and the painted strip stay the same size.
 */
package app.tree.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.app.core.core.core.activity.DensityUtils;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;
    public final Context  context;
    /**
     * When false, onDraw skips the last attached child, which is the last visible row and not
     * necessarily the adapter's last item.
     */
    public final boolean  drawLast;

    public ColorDividerDecoration(Context context) {
        this(context, Color.parseColor("#D1D1D1"), true);
    }

    public ColorDividerDecoration(Context context, int dividerColor) {
        this(context, dividerColor, true);
    }

    public ColorDividerDecoration(Context context, int dividerColor, boolean drawLast) {
        divider = new ColorDrawable(dividerColor);
        this.context = context;
        this.drawLast = drawLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Throws if no adapter is set; the adapter's last item gets no bottom space even when
        // drawLast is true.
        if (position != Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1) {
            outRect.bottom = getDividerHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The right edge mirrors the left padding instead of using the right padding.
        int right = parent.getWidth() - left;

        int count = parent.getChildCount();
        if (!drawLast) {
            // With no children and drawLast false, count becomes -1 and the loop does not run.
            count--;
        }
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The end margin serves as the gap between the child's bottom and the divider's top.
            int top = child.getBottom() + lp.getMarginEnd();
            int bottom = top + getDividerHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public final int getDividerHeight() {
        // 0.6 dp converted to pixels, recomputed on each call.
        return DensityUtils.dpToPx(context, 0.6f);
    }
}
