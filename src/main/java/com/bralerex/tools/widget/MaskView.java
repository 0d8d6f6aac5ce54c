/*
 * Draws its children dimmed to 60% opacity with rectangular holes cut out, and lets touches inside
 * those holes through. Holes live in rects, filled from the view's styled attribute string by
 * parseRects or added by addRect. onDraw erases each hole with a DST_OUT paint, and
 * dispatchTouchEvent checks the same list, so drawing and hit-testing share one coordinate space:
 * the view's own pixels.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import com.bralerex.tools.R;

public class MaskView extends FrameLayout {
    public final List<Rect> rects = new ArrayList<>();

    public MaskView(@NonNull Context context) {
        this(context, null);
    }

    public MaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public MaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskView);
        parseRects(typedArray.getString(0));
        typedArray.recycle();
    }

    // 添加触摸事件分发逻辑
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // 遍历所有挖空区域
        for (Rect rect : rects) {
            // Returning false means neither this view nor its children handle the event, so the
            // parent may offer it to other views.
            if (rect.contains(x, y)) {
                // 触摸点在挖空区域内，不处理，返回false让事件继续传递
                return false;
            }
        }
        // 其余位置交给默认分发处理
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 设置视图整体透明度为 0.6
        if (getAlpha() == 1) {
            setAlpha(0.6f);
        }

        // 设置画笔，用于挖空操作
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // DST_OUT clears destination pixels wherever the paint is drawn; the red color only
        // supplies opaque alpha and never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));  // 使用 DST_OUT 模式来进行挖空

        // 进行挖空操作
        for (Rect rect : rects) {
            canvas.drawRect(rect, paint);  // 绘制挖空区域
        }
    }



    public void addRect(Rect cutoutRect) {
        if (cutoutRect == null) return;
        this.rects.add(cutoutRect);
    }

    public final void parseRects(String rectString) {
        if (rectString == null) return;

        // Matches only bracketed groups of four unsigned numbers with no spaces. For example,
        // "[10,20,110.6,220]" gives Rect(10,20,111,220) as left, top, right, bottom, while
        // negatives or "[1, 2, 3, 4]" are skipped.
        Pattern pattern = Pattern.compile("\\[[\\d.]+\\,[\\d.]+\\,[\\d.]+\\,[\\d.]+\\]");
        Matcher matcher = pattern.matcher(rectString);
        while (matcher.find()) {
            String group = matcher.group();
            try {
                JSONArray array = new JSONArray(group);
                if (array.length() == 4) {
                    Rect rect = new Rect(
                            (int) Math.round(array.getDouble(0)),
                            (int) Math.round(array.getDouble(1)),
                            (int) Math.round(array.getDouble(2)),
                            (int) Math.round(array.getDouble(3)));
                    this.rects.add(rect);
                }
            } catch (JSONException e) {
                // A malformed group is logged and skipped; the other groups still parse.
                e.printStackTrace();
            }
        }
    }

    public void clearRects() {
        rects.clear();
    }
}
