/*
 * Draws a control keyboard of thirteen editing keys and holds the state needed to paint them. The
 * key table is one flat row. onDraw places each key in a three-row grid by matching its label,
 * paints a background from buildKeyBackground, draws either the label text or a lazily cached
 * icon, and stores the computed rectangle on the key. The selecting flag, changed through
 * setSelecting or toggleSelecting, sets the color of the 选择 key. Every other key is colored by
 * whether isActiveKey reports its label.
 */
package com.bralerex.tools.widget.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bralerex.tools.R;

/**
 * 控制器输入模式键盘视图。
 * 负责导航、选择、删除、复制粘贴等控制器相关操作。
 */
public class ControllerKeyBoardView extends CustomKeyBoardView {

    /** 控制器键盘布局配置 */
    public static final KeyConfig[][] KEY_CONFIGS = {
            {
                new KeyConfig("开头", KeyCode.KEY_START, false),
                new KeyConfig("全选", KeyCode.KEY_SELECT_ALL, false),
                new KeyConfig("末尾", KeyCode.KEY_END, false),
                new KeyConfig("删除", KeyCode.KEY_DELETE),
                new KeyConfig("清空", KeyCode.KEY_CLEAR, false),
                new KeyConfig("左", KeyCode.KEY_LEFT),
                new KeyConfig("选择", KeyCode.KEY_SELECT, false),
                new KeyConfig("右", KeyCode.KEY_RIGHT),
                new KeyConfig("Del", KeyCode.KEY_RE_DELETE),
                new KeyConfig("剪切", KeyCode.KEY_CUT, false),
                new KeyConfig("复制", KeyCode.KEY_COPY, false),
                new KeyConfig("粘贴", KeyCode.KEY_PASTE, false),
                new KeyConfig("返回", KeyCode.KEY_BACK, false)
            }
    };

    /**
     * Read only when painting the 选择 key: true gives the execute color and false gives the delete
     * color.
     */
    public boolean selecting = false;

    /**
     * Filled on first use by the icon getters below. While a field is null, the next getter call
     * loads it again.
     */
    public Bitmap leftIconCache = null;
    public Bitmap rightIconCache = null;
    public Bitmap deleteIconCache = null;

    public ControllerKeyBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads ic_left through imagePtrCheck with factor 0.9f on the first call and returns the
     * cached bitmap afterwards.
     */
    private Bitmap getLeftIcon() {
        if (leftIconCache == null) {
            leftIconCache = imagePtrCheck(R.drawable.ic_left, 0.9f);
        }
        return leftIconCache;
    }

    private Bitmap getRightIcon() {
        if (rightIconCache == null) {
            rightIconCache = imagePtrCheck(R.drawable.ic_right, 0.9f);
        }
        return rightIconCache;
    }

    /**
     * Same lazy pattern as the arrow icons, but loaded with factor 1.2f instead of 0.9f.
     */
    private Bitmap getDeleteIcon() {
        if (deleteIconCache == null) {
            deleteIconCache = imagePtrCheck(R.drawable.ic_delete, 1.2f);
        }
        return deleteIconCache;
    }

    /**
     * Returns the single-row table. On-screen positions are not taken from its indexes; onDraw
     * sets them per label.
     */
    @Override
    public KeyConfig[][] getInputKeyConfigs() {
        return KEY_CONFIGS;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills the whole canvas with the controller background after the base drawing, so the
        // keys are painted over a solid color.
        canvas.drawColor(context.getResources().getColor(R.color.keyboard_controller_bg));

        float margin = getItemMargin();

        // Six horizontal gaps fit the five-key row, and four vertical gaps fit three rows.
        // Example: width 1060, height 340 and margin 10 give availableWidth 1000, gridKeyWidth
        // 200, availableHeight 300 and rowHeight 100.
        float availableWidth = getWidth() - margin * 6f;
        float availableHeight = getHeight() - margin * 4f;
        float gridKeyWidth = availableWidth / 5f;
        // mergedKeyWidth adds one margin back because a row of three wide keys plus one grid key
        // has one gap fewer than the five-key row. With the numbers above it is (1000 - 200 + 10)
        // / 3 = 270, so 删除 ends at 40 + 810 + 200 = 1050, the same right edge as Del at 50 + 1000.
        float rowHeight = availableHeight / 3f;
        // 宽键：三个宽键与一个普通键共占一行
        float mergedKeyWidth = (availableWidth - gridKeyWidth + margin) / 3f;

        // Font metrics are read once per draw and reused for every text key.
        Paint paint = getTextPaint();
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();

        // Each key is visited, and its place comes only from the label match below, so the order
        // of KEY_CONFIGS does not change the layout.
        for (int row = 0; row < KEY_CONFIGS.length; row++) {
            KeyConfig[] keyConfigs = KEY_CONFIGS[row];
            for (int col = 0; col < keyConfigs.length; col++) {

                KeyConfig key = keyConfigs[col];

                RectF rect;
                String text = null;
                Bitmap icon = null;

                // The first row, with top at margin, holds 开头, 全选 and 末尾 as wide keys and 删除 in a
                // grid column. The second row, at 2·margin + rowHeight, holds the five grid keys
                // 清空, 左, 选择, 右 and Del. The third row, at 3·margin + 2·rowHeight, holds 剪切, 复制 and
                // 粘贴 as wide keys and 返回 in a grid column. A key in position n starts after n + 1
                // margins and n key widths.
                switch (key.label) {
                    case "开头":
                        rect = new RectF(
                                margin,
                                margin,
                                margin + mergedKeyWidth,
                                margin + rowHeight
                        );
                        text = key.label;
                        break;
                    case "全选":
                        rect = new RectF(
                                margin * 2 + mergedKeyWidth,
                                margin,
                                margin * 2 + mergedKeyWidth * 2,
                                margin + rowHeight
                        );
                        text = key.label;
                        break;
                    case "末尾":
                        rect = new RectF(
                                margin * 3 + mergedKeyWidth * 2,
                                margin,
                                margin * 3 + mergedKeyWidth * 3,
                                margin + rowHeight
                        );
                        text = key.label;
                        break;
                    case "复制":
                        rect = new RectF(
                                margin * 2 + mergedKeyWidth,
                                margin * 3 + rowHeight * 2,
                                margin * 2 + mergedKeyWidth * 2,
                                margin * 3 + rowHeight * 3
                        );
                        text = key.label;
                        break;
                    case "剪切":
                        rect = new RectF(
                                margin,
                                margin * 3 + rowHeight * 2,
                                margin + mergedKeyWidth,
                                margin * 3 + rowHeight * 3
                        );
                        text = key.label;
                        break;
                    case "删除":
                        rect = new RectF(
                                margin * 4 + mergedKeyWidth * 3,
                                margin,
                                margin * 4 + mergedKeyWidth * 3 + gridKeyWidth,
                                margin + rowHeight
                        );
                        // 删除, 左 and 右 get an icon and no text. Every other matched key draws its
                        // label.
                        icon = getDeleteIcon();
                        break;
                    case "左":
                        rect = new RectF(
                                margin * 2 + gridKeyWidth,
                                margin * 2 + rowHeight,
                                margin * 2 + gridKeyWidth * 2,
                                margin * 2 + rowHeight * 2
                        );
                        icon = getLeftIcon();
                        break;
                    case "右":
                        rect = new RectF(
                                margin * 4 + gridKeyWidth * 3,
                                margin * 2 + rowHeight,
                                margin * 4 + gridKeyWidth * 4,
                                margin * 2 + rowHeight * 2
                        );
                        icon = getRightIcon();
                        break;
                    case "清空":
                        rect = new RectF(
                                margin,
                                margin * 2 + rowHeight,
                                margin + gridKeyWidth,
                                margin * 2 + rowHeight * 2
                        );
                        text = key.label;
                        break;
                    case "选择":
                        rect = new RectF(
                                margin * 3 + gridKeyWidth * 2,
                                margin * 2 + rowHeight,
                                margin * 3 + gridKeyWidth * 3,
                                margin * 2 + rowHeight * 2
                        );
                        text = key.label;
                        break;
                    case "Del":
                        rect = new RectF(
                                margin * 5 + gridKeyWidth * 4,
                                margin * 2 + rowHeight,
                                margin * 5 + gridKeyWidth * 5,
                                margin * 2 + rowHeight * 2
                        );
                        text = key.label;
                        break;
                    case "粘贴":
                        rect = new RectF(
                                margin * 3 + mergedKeyWidth * 2,
                                margin * 3 + rowHeight * 2,
                                margin * 3 + mergedKeyWidth * 3,
                                margin * 3 + rowHeight * 3
                        );
                        text = key.label;
                        break;
                    case "返回":
                        rect = new RectF(
                                margin * 4 + mergedKeyWidth * 3,
                                margin * 3 + rowHeight * 2,
                                margin * 4 + mergedKeyWidth * 3 + gridKeyWidth,
                                margin * 3 + rowHeight * 3
                        );
                        text = key.label;
                        break;
                    // A label not listed here gets no rectangle, so it is neither drawn nor given
                    // a position.
                    default:
                        rect = null;
                        break;
                }

                if (rect != null) {
                    // 绘制背景
                    Drawable bg = buildKeyBackground(key);
                    drawKeyBackground(canvas, bg, rect);

                    // 绘制文字
                    if (text != null) {
                        // Centers the font's top-to-bottom box vertically in the key; centerY
                        // works out to height/2 - (top + bottom)/2. Example: height 100, top -40
                        // and bottom 10 give baseline 90 and centerY (90 - 40)/2 + 40 = 65.
                        float baseline = rect.height() - fmi.bottom;
                        float centerY = (baseline + fmi.top) / 2f - fmi.top;
                        canvas.drawText(text, rect.centerX(), rect.top + centerY, paint);
                    }

                    // 绘制图标
                    if (icon != null) {
                        // The top-left corner is offset by half the bitmap's size, so the icon
                        // sits centered in the key.
                        canvas.drawBitmap(icon,
                                rect.centerX() - icon.getWidth() / 2f,
                                rect.centerY() - icon.getHeight() / 2f,
                                paint);
                    }
                }
                // Set for every key on each draw, including null for an unmatched label, so the
                // stored rectangle follows the latest view size.
                key.rect = rect;
            }
        }
    }

    /**
     * Changes the flag without invalidate, so the 选择 key's color updates only on the next redraw;
     * toggleSelecting redraws at once.
     */
    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    /**
     * Both branches choose between the same two colors: 选择 follows the selecting flag, while every
     * other key follows isActiveKey on its label. The corner radius is read from resources on
     * every call, and a new drawable is built each time.
     */
    public final Drawable buildKeyBackground(KeyConfig key) {
        String code = key.label;
        boolean isPressed = isActiveKey(code);
        float cornerRadius = context.getResources().getDimension(R.dimen.keyboard_corner_radius);

        if ("选择".equals(code)) {
            int mainColor = selecting ? R.color.keyboard_btn_execute_bg : R.color.keyboard_btn_delete_bg;
            KeyDrawableBuilder builder = imagePtrCheck(mainColor);
            builder.setRadius(cornerRadius);
            return builder.build();
        } else {
            int color = isPressed
                    ? R.color.keyboard_btn_execute_bg
                    : R.color.keyboard_btn_delete_bg;
            KeyDrawableBuilder builder = imagePtrCheck(color);
            builder.setRadius(cornerRadius);
            return builder.build();
        }
    }

    /**
     * Maps the three icon labels to their cached bitmaps, loading each one on first request. Any
     * other label returns null.
     */
    public final Bitmap getKeyIcon(String label) {
        switch (label) {
            case "右":
                return getRightIcon();
            case "左":
                return getLeftIcon();
            case "删除":
                return getDeleteIcon();
            default:
                return null;
        }
    }

    /**
     * Flips the flag and invalidates, so onDraw repaints the 选择 key in the other color.
     */
    public void toggleSelecting() {
        this.selecting = !this.selecting;
        invalidate();
    }

    public boolean isSelecting() {
        return selecting;
    }
}
