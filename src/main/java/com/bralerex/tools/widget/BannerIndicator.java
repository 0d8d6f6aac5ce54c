/*
 * Page indicator view drawing indicatorCount items, coloring the one at selectedPosition with
 * selectedColor and the rest with defaultColor. Colors, gap, padding and orientation come from XML
 * attributes or setters; BannerPageListener feeds it from a pager by updating the selection on
 * page change and the count from the data list. Orientation 0 lays out pill-shaped bars in a row
 * sized from the view height; any other value stacks circles sized from the view width.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ui.banner.support.internal.PageDataListener;
import com.bralerex.tools.R;

public class BannerIndicator extends View {

    public final Paint paint = new Paint();
    public int defaultColor = Color.BLACK;
    public int selectedColor = Color.RED;

    public int itemGap = 20;
    public int itemPadding = 0;
    // 0 draws a horizontal row of rounded bars, anything else a vertical column of circles
    public int orientation = 0;
    public int indicatorCount = 3;
    public int selectedPosition = 0;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Attribute indexes 0 to 4 must match the order of the R.styleable.BannerIndicator styleable.
     */
    public BannerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        PageDataListener listener = new BannerPageListener();
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
            itemGap = t.getDimensionPixelSize(2, itemGap);
            defaultColor = t.getColor(1, defaultColor);
            selectedColor = t.getColor(4, selectedColor);
            orientation = t.getInt(0, orientation);
            itemPadding = t.getDimensionPixelSize(3, itemPadding);
            t.recycle();
        }
        // Resets the count to 3 and invalidates; no attribute sets the count.
        setIndicatorCount(3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (orientation == 0) {
            // 设置item宽高
            float itemHeight = height * 1.0f;
            // Each bar is as tall as the view and 2*itemPadding wider than tall; the corner radius
            // is half the height, which gives pill ends.
            float itemWidth = itemHeight + itemPadding * 2;

            float totalWidth = itemWidth * indicatorCount + itemGap * (indicatorCount - 1);
            // The row is centered: with height 10, padding 5, 3 items, gap 20 and width 200,
            // itemWidth is 20, totalWidth 100 and offset 50, so bars span 50-70, 90-110 and
            // 130-150. If totalWidth exceeds the width, the offset goes negative and the row
            // overflows both sides.
            float offsetWidth = (width - totalWidth) / 2;
            float offsetHeight = itemHeight / 2;

            for (int i = 0; i < indicatorCount; i++) {
                float left = offsetWidth + (itemGap + itemWidth) * i;
                float top = 0;
                float right = left + itemWidth;
                float bottom = top + itemHeight;

                // A selectedPosition outside 0..count-1 leaves every item in defaultColor.
                paint.setColor(selectedPosition == i ? selectedColor : defaultColor);

                canvas.drawRoundRect(left, top, right, bottom, offsetHeight, offsetHeight, paint);
            }
        } else {
            // 设置item宽高
            float itemWidth = width * 1.0f;
            float itemHeight = itemWidth;

            float totalHeight = itemHeight * indicatorCount + itemGap * (indicatorCount - 1);
            // Circles with a diameter equal to the view width are centered vertically: width 10,
            // height 100, 3 items and gap 20 give totalHeight 70, offset 15 and centers at 20, 50
            // and 80.
            float offsetHeight = (height - totalHeight) / 2;
            // 求画布中间宽度
            float offsetWidth = itemWidth / 2;

            for (int i = 0; i < indicatorCount; i++) {
                float cx = offsetWidth;
                float cy = offsetHeight + offsetWidth + (itemGap + itemWidth) * i;
                float radius = itemWidth / 2;

                paint.setColor(selectedPosition == i ? selectedColor : defaultColor);

                canvas.drawCircle(cx, cy, radius, paint);
            }
        }

    }

    /**
     * This setter, like setItemGap and setSelectedColor, does not invalidate, so the change shows
     * on the next redraw.
     */
    public void setDefaultColor(@ColorInt int mDefaultColor) {
        this.defaultColor = mDefaultColor;
    }

    public void setIndicatorCount(int count) {
        this.indicatorCount = count;
        invalidate();
    }

    public void setItemGap(int mItemGap) {
        this.itemGap = mItemGap;
    }

    public void setOrientation(int mOrientation) {
        this.orientation = mOrientation;
        invalidate();
    }

    public void setSelectedColor(@ColorInt int mSelectedColor) {
        this.selectedColor = mSelectedColor;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        invalidate();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Pager callback: the selection follows onPageSelected and the count follows setmDatas, while
     * scroll progress is ignored.
     */
    public class BannerPageListener implements PageDataListener<Object> {

        public BannerPageListener() {
            new ArrayList<>();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void setmDatas(List<Object> list) {
            // An empty list sets the count to 0, so onDraw draws nothing.
            setIndicatorCount(list.size());
        }
    }
}
