/*
 * Reads a size and up to six compound drawables from a TextView's XML attributes, then places
 * those drawables on the view with bounds scaled to that size. The constructor gathers the
 * attributes and calls applyCompoundDrawables. That method picks either the relative (start/end)
 * setter or the absolute (left/right) setter, and fills any side not given with the drawable the
 * view already has. Both setters size each non-null drawable through getScaledSize, using the
 * shared drawableWidth and drawableHeight fields, so changing those fields changes the bounds set
 * by later calls.
 */
package app.picker.text;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;

/**
 * TextView Drawables 尺寸控制工具类
 * 封装 CompoundDrawables 和 CompoundDrawablesRelative 的尺寸控制方法
 */
public class TextDrawableHelper {
    public TextView textView;
    /**
     * Pixel width from the drawableWidth attribute; 0 means unset, which getScaledSize treats as
     * derive from the height or use the intrinsic size.
     */
    public int drawableWidth = 0;
    public int drawableHeight = 0;

    public TextDrawableHelper(TextView textView, AttributeSet attrs) {
        this.textView = textView;
        Drawable drawableLeftCompat = null;
        Drawable drawableTopCompat = null;
        Drawable drawableRightCompat = null;
        Drawable drawableBottomCompat = null;
        Drawable drawableStartCompat = null;
        Drawable drawableEndCompat = null;
        // With no attributes every drawable stays null, so the apply call below matches neither
        // branch and leaves the view unchanged.
        if (attrs == null) {
        } else {
            // The TypedArray is recycled right after the last read, so every value has to be
            // pulled out before that point.
            TypedArray typedArray = textView.getContext().obtainStyledAttributes(attrs, R.styleable.DrawablesCompatHelper);
            // A missing attribute yields 0, the unset marker.
            drawableWidth = typedArray.getDimensionPixelSize(R.styleable.DrawablesCompatHelper_drawableWidth, 0);
            drawableHeight = typedArray.getDimensionPixelSize(R.styleable.DrawablesCompatHelper_drawableHeight, 0);
            drawableLeftCompat = typedArray.getDrawable(R.styleable.DrawablesCompatHelper_drawableLeftCompat);
            drawableTopCompat = typedArray.getDrawable(R.styleable.DrawablesCompatHelper_drawableTopCompat);
            drawableRightCompat = typedArray.getDrawable(R.styleable.DrawablesCompatHelper_drawableRightCompat);
            drawableBottomCompat = typedArray.getDrawable(R.styleable.DrawablesCompatHelper_drawableBottomCompat);
            drawableStartCompat = typedArray.getDrawable(R.styleable.DrawablesCompatHelper_drawableStartCompat);
            drawableEndCompat = typedArray.getDrawable(R.styleable.DrawablesCompatHelper_drawableEndCompat);
            typedArray.recycle();
        }
        applyCompoundDrawables(drawableLeftCompat, drawableTopCompat, drawableRightCompat, drawableBottomCompat
                , drawableStartCompat, drawableEndCompat);
    }

    //获取Drawable缩放后的大小
    public final Size getScaledSize(@NonNull Drawable drawable, int drawableWidth, int drawableHeight) {
        int destWidth = drawableWidth;
        int destHeight = drawableHeight;
        //判断手动设定的图片大小，存在其中一个值为0的情况处理
        if (drawableWidth == 0 && drawableHeight == 0) {
            //默认取原尺寸大小
            destWidth = drawable.getIntrinsicWidth();
            destHeight = drawable.getIntrinsicHeight();
        } else {
            //计算原图片比例
            float ratio = (1.0f * drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
            // E.g. width 48 with ratio 2.0 gives height 24; the int cast truncates any fractional
            // part.
            if (drawableWidth != 0 && drawableHeight == 0) {//给定宽度，计算高度
                destHeight = (int)(destWidth / ratio);
            } else if (drawableHeight != 0 && drawableWidth == 0) {//给定高度，计算宽度
                // E.g. height 30 with an intrinsic size of 20x40 (ratio 0.5) gives width 15.
                destWidth = (int)(destHeight * ratio);
            }
        }
        // When both width and height are non-zero neither branch runs, so the given size is used
        // as-is and the aspect ratio is not kept.
        return new Size(destWidth, destHeight);
    }

    /**
     * 应用 Drawables 到 TextView
     *
     * @param left   左侧图标 (逻辑左)
     * @param top    顶部图标 (逻辑上)
     * @param right  右侧图标 (逻辑右)
     * @param bottom 底部图标 (逻辑下)
     * @param start  起始图标 (RTL: 右侧 / LTR: 左侧)
     * @param end    结束图标 (RTL: 左侧 / LTR: 右侧)
     */
    public final void applyCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom
            , Drawable start, Drawable end) {
        // Any start or end drawable selects the relative setter; top and bottom are carried along,
        // while left and right arguments are ignored here.
        if (start != null || end != null) {//使用相对定位
            // Indices 0 to 3 are start, top, end and bottom; a null argument keeps the side the
            // view already shows instead of clearing it.
            Drawable[] oldDrawables = textView.getCompoundDrawablesRelative();

            Drawable newStart = start != null ? start : oldDrawables[0];
            Drawable newTop = top != null ? top : oldDrawables[1];
            Drawable newEnd = end != null ? end : oldDrawables[2];
            Drawable newBottom = bottom != null ? bottom : oldDrawables[3];

            // Drawables reused from the view go through the setter too, so their bounds are
            // recomputed from the current size fields.
            setCompoundDrawablesRelative(newStart, newTop, newEnd, newBottom);
        } else if (left != null || top != null || right != null || bottom != null) {//使用绝对位置
            Drawable[] oldDrawablesRelative = textView.getCompoundDrawablesRelative();
            // If the view already has start or end drawables, the left and right arguments are
            // dropped and only top and bottom are replaced.
            if (oldDrawablesRelative[0] != null || oldDrawablesRelative[2] != null) {//有设置相对定位的Drawable，则应用上去保持一致
                Drawable newStart = oldDrawablesRelative[0];
                Drawable newTop = top != null ? top : oldDrawablesRelative[1];
                Drawable newEnd = oldDrawablesRelative[2];
                Drawable newBottom = bottom != null ? bottom : oldDrawablesRelative[3];
                setCompoundDrawablesRelative(newStart, newTop, newEnd, newBottom);
            } else {
                // Indices 0 to 3 here are left, top, right and bottom, merged side by side with
                // the arguments.
                Drawable[] oldDrawables = textView.getCompoundDrawables();
                Drawable newLeft = left != null ? left : oldDrawables[0];
                Drawable newTop = top != null ? top : oldDrawables[1];
                Drawable newRight = right != null ? right : oldDrawables[2];
                Drawable newBottom = bottom != null ? bottom : oldDrawables[3];
                setCompoundDrawables(newLeft, newTop, newRight, newBottom);
            }
        }
    }

    /**
     * The view lays out compound drawables by their bounds, so each non-null side is bounded at
     * origin 0,0 with its scaled size before being handed over.
     */
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top,
                                     @Nullable Drawable right, @Nullable Drawable bottom) {
        // 1. 获取尺寸 (宽高一个为0时，才刚好能够等比例缩放)
        Size leftSize = null;
        Size rightSize = null;
        Size topSize = null;
        Size bottomSize = null;
        // A null side is passed through as null, so that side is left empty.
        if (left != null) {
            leftSize = getScaledSize(left, drawableWidth, drawableHeight);
            left.setBounds(0, 0, leftSize.getWidth(), leftSize.getHeight());
        }
        if (right != null) {
            rightSize = getScaledSize(right, drawableWidth, drawableHeight);
            right.setBounds(0, 0, rightSize.getWidth(), rightSize.getHeight());
        }
        if (top != null) {
            topSize = getScaledSize(top, drawableWidth, drawableHeight);
            top.setBounds(0, 0, topSize.getWidth(), topSize.getHeight());
        }
        if (bottom != null) {
            bottomSize = getScaledSize(bottom, drawableWidth, drawableHeight);
            bottom.setBounds(0, 0, bottomSize.getWidth(), bottomSize.getHeight());
        }
        // 2. 设置 Drawables
        textView.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Same sizing as setCompoundDrawables; the view then places start and end by its layout
     * direction.
     */
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top,
                                             @Nullable Drawable end, @Nullable Drawable bottom) {
        // 1. 获取尺寸 (宽高一个为0时，才刚好能够等比例缩放)
        Size startSize = null;
        Size endSize = null;
        Size topSize = null;
        Size bottomSize = null;
        if (start != null) {
            startSize = getScaledSize(start, drawableWidth, drawableHeight);
            start.setBounds(0, 0, startSize.getWidth(), startSize.getHeight());
        }
        if (top != null) {
            topSize = getScaledSize(top, drawableWidth, drawableHeight);
            top.setBounds(0, 0, topSize.getWidth(), topSize.getHeight());
        }
        if (end != null) {
            endSize = getScaledSize(end, drawableWidth, drawableHeight);
            end.setBounds(0, 0, endSize.getWidth(), endSize.getHeight());
        }

        if (bottom != null) {
            bottomSize = getScaledSize(bottom, drawableWidth, drawableHeight);
            bottom.setBounds(0, 0, bottomSize.getWidth(), bottomSize.getHeight());
        }
        // 2. 设置 Drawables
        textView.setCompoundDrawablesRelative(start, top, end, bottom);
    }
}
