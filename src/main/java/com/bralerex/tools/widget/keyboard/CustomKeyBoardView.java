package com.bralerex.tools.widget.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.app.core.core.core.activity.DensityUtils;

/**
 * Base of the keyboards that draw their own keys. A subclass gives its key grid through
 * getInputKeyConfigs, draws the keys in onDraw and stores each key's rectangle in its KeyConfig;
 * this class sizes the grid, tracks the pressed key and reports a released key to the
 * OnInputListener.
 */
public abstract class CustomKeyBoardView extends View {

    public enum KeyCode {
        KEY_0(0), KEY_1(1), KEY_2(2), KEY_3(3), KEY_4(4), KEY_5(5), KEY_6(6), KEY_7(7),
        KEY_8(8), KEY_9(9), KEY_A(10), KEY_B(11), KEY_C(12), KEY_D(13), KEY_E(14), KEY_F(15),
        KEY_POINT, KEY_SIGN, KEY_HEX, KEY_DEC, KEY_ENTRY, KEY_DELETE, KEY_RE_DELETE, KEY_CLEAR,
        KEY_CONTROLLER, KEY_SYSTEM_KEYBOARD, KEY_BACK,
        KEY_START, KEY_END, KEY_LEFT, KEY_RIGHT, KEY_UP, KEY_DOWN,
        KEY_SELECT, KEY_SELECT_ALL, KEY_CUT, KEY_COPY, KEY_PASTE,
        KEY_ADD, KEY_SUB, KEY_MUL, KEY_DIV, KEY_MOD, KEY_AND, KEY_OR, KEY_NOT, KEY_XOR,
        KEY_LSH, KEY_RSH, KEY_LEFT_BRACKET, KEY_RIGHT_BRACKET;

        /**
         * The digit's value for KEY_0 to KEY_F, -1 for every other key.
         */
        public final int value;

        KeyCode() {
            this(-1);
        }

        KeyCode(int value) {
            this.value = value;
        }

        public boolean isHexNumber() {
            return value >= 0 && value <= 15;
        }

        public boolean isNumber() {
            return value >= 0 && value <= 9;
        }

        public boolean isBinNumber() {
            return value == 0 || value == 1;
        }
    }

    public static class KeyConfig {
        public final String label;
        public final KeyCode keyCode;
        // false for the function keys, which some keyboards label in another colour
        public final boolean enabled;
        /**
         * Where the key was drawn last; null until drawn or for a key that is not drawn.
         */
        public RectF rect;

        public KeyConfig(String label, KeyCode keyCode) {
            this(label, keyCode, true);
        }

        public KeyConfig(String label, KeyCode keyCode, boolean enabled) {
            this.label = label;
            this.keyCode = keyCode;
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public interface OnInputListener {
        void onKeyInput(KeyCode key);
    }

    public final Context context;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OnInputListener inputListener;
    /**
     * Label of the key under the finger, or null.
     */
    public String activeLabel = null;

    public CustomKeyBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DensityUtils.dpToPx(context, 18));
    }

    /**
     * Rows of keys; the longest row sets the column count.
     */
    public abstract KeyConfig[][] getInputKeyConfigs();

    /**
     * Height of the keyboard panel: five rows of keys a little flatter than square.
     */
    public static int getKeyBoardHeight() {
        int width = Math.min(DensityUtils.getAppDisplayWidth(), DensityUtils.getAppDisplayHeight());
        return (int) (width * 0.7f);
    }

    public void setOnInputListener(OnInputListener listener) {
        this.inputListener = listener;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public int getItemMargin() {
        return DensityUtils.dpToPx(context, 4);
    }

    public final int getColumnCount() {
        int columns = 0;
        for (KeyConfig[] row : getInputKeyConfigs()) {
            columns = Math.max(columns, row.length);
        }
        return Math.max(columns, 1);
    }

    public float getItemWidth() {
        int columns = getColumnCount();
        return (getWidth() - getItemMargin() * (columns + 1f)) / columns;
    }

    public float getItemHeight() {
        int rows = Math.max(getInputKeyConfigs().length, 1);
        return (getHeight() - getItemMargin() * (rows + 1f)) / rows;
    }

    /**
     * True while the finger is on a key with this label; such a key is drawn in its pressed
     * colour.
     */
    public boolean isActiveKey(String label) {
        return activeLabel != null && activeLabel.equals(label);
    }

    /**
     * Whether the key takes input now; disabled keys are drawn greyed and ignore touches.
     */
    public boolean isKeyEnabled(KeyConfig config) {
        return true;
    }

    public KeyDrawableBuilder imagePtrCheck(int colorRes) {
        return new KeyDrawableBuilder(ContextCompat.getColor(context, colorRes));
    }

    public Bitmap imagePtrCheck(int drawableRes, float scale) {
        return createIconBitmap(drawableRes, scale, 0);
    }

    /**
     * Renders a drawable as a square bitmap of the text size times scale, tinted with the colour
     * resource unless it is 0.
     */
    public Bitmap createIconBitmap(int drawableRes, float scale, int tintColorRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        int size = Math.max(1, Math.round(textPaint.getTextSize() * scale));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (drawable == null) {
            return bitmap;
        }
        drawable = drawable.mutate();
        if (tintColorRes != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(
                    ContextCompat.getColor(context, tintColorRes), PorterDuff.Mode.SRC_IN));
        }
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void drawKeyBackground(Canvas canvas, Drawable drawable, RectF rect) {
        if (drawable == null || rect == null) {
            return;
        }
        drawable.setBounds(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom));
        drawable.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getKeyBoardHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public final KeyConfig findKey(float x, float y) {
        for (KeyConfig[] row : getInputKeyConfigs()) {
            for (KeyConfig config : row) {
                if (config.rect != null && config.rect.contains(x, y)) {
                    return config;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                KeyConfig config = findKey(event.getX(), event.getY());
                if (config == null || !isKeyEnabled(config)) {
                    return false;
                }
                activeLabel = config.label;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Sliding off the key cancels it.
                KeyConfig config = findKey(event.getX(), event.getY());
                if (activeLabel != null && (config == null || !activeLabel.equals(config.label))) {
                    activeLabel = null;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                KeyConfig config = findKey(event.getX(), event.getY());
                boolean hit = config != null && activeLabel != null && activeLabel.equals(config.label);
                activeLabel = null;
                invalidate();
                if (hit) {
                    performClick();
                    if (inputListener != null) {
                        inputListener.onKeyInput(config.keyCode);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                activeLabel = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
