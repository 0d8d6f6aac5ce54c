/*
 * Edits whole numbers in decimal or hex, and floats, while keeping the typed text inside a value
 * range and reporting each accepted value to an int or float listener. Each text change passes
 * through handleTextChange, which strips disallowed characters with filterChars and then clamps or
 * reverts the value in applyRange. Writes made by the view itself go through setTextAndMoveCursor,
 * which raises suppressTextChanges so that the next handleTextChange call skips its filtering. The
 * current numberType decides how every parse, range check and rewrite works. A hex field draws a
 * 0x prefix in the padding. When soft input is disabled, focus and clicks open a
 * NumberKeyBoardPopup instead of the system keyboard.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.app.core.core.core.activity.DensityUtils;
import app.editor.shape.tool.NumberEditTextListener;
import com.bralerex.tools.R;
import app.cache.IntRange2;
import app.cache.InputPattern;
import app.mapeditor.tileselect.NumberKeyBoardPopup;
import app.settings.AppPreferences;
import app.util.HexFormat;

/**
 * 数字输入框 显示范围判断-修正
 */
public class NumberEditText extends AppCompatEditText {
    public static final BigInteger MAX_INT_VALUE = BigInteger.valueOf((long) Integer.MAX_VALUE);
    public static final BigInteger MIN_INT_VALUE = BigInteger.valueOf((long) Integer.MIN_VALUE);
    public static final BigDecimal MAX_FLOAT_VALUE = BigDecimal.valueOf((double) Float.MAX_VALUE);
    public static final BigDecimal MIN_FLOAT_VALUE = BigDecimal.valueOf((double) Float.MIN_VALUE);
    /**
     * Drawn in a fixed grey colour, and its text size is copied from the view's own paint on every
     * draw so the 0x prefix matches the typed digits.
     */
    public Paint hexPaint;
    public NumberKeyBoardPopup keyboardPopup;
    /**
     * Holds the caller's click listener, because the view's real listener is selfClickListener,
     * which opens the popup first and then forwards the click here.
     */
    public OnClickListener userClickListener;

    public interface IntValueListener {
        /**
         * isRange is true when the value comes from applyRange checking typed text, and false when
         * it comes from setValue.
         */
        void onValueChanged(int i, boolean isRange);
    }

    public interface FloatValueListener {
        void onValueChanged(float f, boolean isRange);
    }

    private void handleTextChange(Editable s) {
        // Each setTextNotListener call adds one to the counter, and this call uses one up and
        // returns, so the view's own rewrites are neither filtered nor clamped again.
        int i = this.suppressTextChanges;
        if (i > 0) {
            this.suppressTextChanges = i - 1;
            return;
        }
        String newString = filterChars(s);
        // A shorter filtered string means characters were removed. The cleaned text is written
        // back before the range is applied, so the field never keeps characters that are not
        // allowed.
        if (newString.length() != s.length()) {
            setTextAndMoveCursor(newString);
            applyRange(newString);
            return;
        }
        applyRange(s.toString());
    }

    public final Context context;
    public IntRange2 valueRequire;
    // the range given in XML, which resetRange puts back
    public IntRange2 initialValueRequire;
    public FloatValueListener floatListener;
    public IntValueListener intListener;
    public InputPattern numberType;
    /**
     * Counts pending self-made text changes that handleTextChange should ignore. It only ever
     * rises by one per setTextNotListener call and falls by one per handleTextChange call.
     */
    public int suppressTextChanges = 0;
    public Number defaultValue;
    /**
     * Both start at 0. currentValue is the last value passed to notifyValueChanged, and applyRange
     * reverts to it when correction is off.
     */
    public Number currentValue = defaultValue = 0;
    /**
     * Gives the rounding precision for FLOAT values in setValue and applyRange, and is also part
     * of the divisor that turns the integer range into float bounds.
     */
    public int decimalPoint = 2;
    public boolean correctEnabled = true;
    /**
     * Once set by suppressCorrection, isCorrectableRange returns false from then on, because
     * nothing in this class clears the flag.
     */
    public boolean correctionSuppressed = false;
    /**
     * Holds the left, top, right and bottom padding from before the hex prefix space was added, or
     * null when no extra padding is in place.
     */
    public int[] savedPadding = null;
    /**
     * Remembers the type in use the first time setHexNumberType runs, so later toggles switch back
     * to that type and not to whichever type is current.
     */
    public InputPattern originalNumberType = null;
    /**
     * Is null when the layout attribute is absent, and isSoftInputDisabled then reads the app
     * preference instead.
     */
    public Boolean softInputDisabled = null;

    public static InputPattern numberTypeOf(NumberEditText text) {
        return text.numberType;
    }

    public float getFloatValue() {
        return getValue().floatValue();
    }

    public int getIntValue() {
        return getValue().intValue();
    }

    public InputPattern getNumberType() {
        return this.numberType;
    }

    public Number getValue() {
        // Empty text yields defaultValue, not 0, so a cleared field reports whatever initView or
        // setDefaultValue chose.
        Editable editText = getText();
        if (editText == null || editText.length() == 0) {
            return this.defaultValue;
        }
        String text = editText.toString();
        switch (this.numberType) {
            case HEX:
                return parseHex(text);
            case S_INTEGER:
            case INTEGER:
                return parseInt(text);
            case FLOAT:
                return parseFloat(text);
            default:
                return 0;
        }
    }

    public IntRange2 getValueRange() {
        return this.valueRequire;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHexPrefix(canvas);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            showPopup();
        } else {
            dismissKeyboardPopup();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Back key. While the number popup is showing, Back toggles the popup
        // and is consumed, and all other keys go to the normal handling.
        if (keyCode != 4 || !isKeyboardPopupShowing()) {
            return super.onKeyDown(keyCode, event);
        }
        toggleKeyboardPopup();
        return true;
    }

    public void setCorrectEnable(boolean isAuthorize) {
        this.correctEnabled = isAuthorize;
    }

    public void setDecimalPoint(int decimalPoint2) {
        this.decimalPoint = decimalPoint2;
    }

    public void setDefaultValue(Number defValue) {
        this.defaultValue = defValue;
    }

    public void setHexNumberType(boolean isHex) {
        // Only the first call records the type, so it must run before anything else changes
        // numberType if the toggle is to return to the layout's type.
        if (this.originalNumberType == null) {
            this.originalNumberType = this.numberType;
        }
        InputPattern target = this.originalNumberType;
        InputPattern inputPattern = InputPattern.HEX;
        // An original HEX field falls back to INTEGER when hex is turned off. Any other original
        // type becomes HEX when hex is on and stays itself otherwise, so S_INTEGER toggles between
        // S_INTEGER and HEX.
        if (target == inputPattern) {
            if (!isHex) {
                target = InputPattern.INTEGER;
            }
        } else if (isHex) {
            target = inputPattern;
        }
        setNumberType(target);
    }

    public void setNumberType(InputPattern type) {
        if (this.numberType == type) {
            return;
        }
        // The value is read while numberType still holds the old type, so the old text is parsed
        // in the old format before the type switches.
        Number value = getValue();
        // Between HEX and S_INTEGER the value is reinterpreted at the range's bit width, and that
        // helper also swaps the range between its signed and unsigned forms.
        if (this.numberType == InputPattern.HEX && type == InputPattern.S_INTEGER) {
            value = extendSign(value.intValue());
        } else if (this.numberType == InputPattern.S_INTEGER && type == InputPattern.HEX) {
            value = maskToRange(value.intValue());
        }
        this.numberType = type;
        invalidate();
        // Rewrites the text in the new format. If the converted value falls outside the range,
        // setValue returns early and leaves the old text.
        setValue(value);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.userClickListener = l;
    }

    public void setOnFloatValueChangedListener(FloatValueListener listener) {
        this.floatListener = listener;
    }

    public void setOnIntValueChangedListener(IntValueListener listener) {
        this.intListener = listener;
    }

    public void setTextNotListener(CharSequence text) {
        // Increment first, because setText triggers the text watchers at once and handleTextChange
        // must already see the pending count.
        this.suppressTextChanges++;
        setText(text);
    }

    public void setValue(@NonNull Number number) {
        // Out-of-range values are ignored silently, so the text, currentValue and the listeners
        // all stay unchanged.
        if (!isInRange(number)) {
            return;
        }
        switch (this.numberType) {
            case HEX:
                setTextAndMoveCursor(HexFormat.toHexUpper(number.intValue()));
                notifyValueChanged(number, false, false);
                return;
            case S_INTEGER:
            case INTEGER:
                setTextAndMoveCursor(Integer.toString(number.intValue()));
                notifyValueChanged(number, false, false);
                return;
            case FLOAT:
                // Float values are rounded to decimalPoint before display, and the rounded value,
                // not the input, is what gets reported and stored.
                float rounded = HexFormat.roundFloat(number.floatValue(), this.decimalPoint);
                setTextAndMoveCursor(Float.toString(rounded));
                notifyValueChanged(rounded, true, false);
                return;
            default:
        }
    }

    public void setValueRange(IntRange2 range) {
        this.valueRequire = range;
        // Setting the same text again runs the text watchers on the current content, so the new
        // range is checked against what the field already shows.
        setText(getText());
    }

    /**
     * Limits the value to min..max, both included, as setValueRange does with that range.
     */
    public void setValueBounds(int min, int max) {
        setValueRange(IntRange2.of(min, max));
    }

    public void resetRange() {
        setValueRange(initialValueRequire);
    }

    /**
     * Whole-number fields can be shown in hex or decimal; a FLOAT field cannot.
     */
    public boolean isHexSwitchable() {
        return this.numberType != InputPattern.FLOAT;
    }

    public boolean isCorrectableRange() {
        if (!this.correctionSuppressed && this.numberType != InputPattern.FLOAT) {
            // Returns true only for a non-FLOAT field whose range equals one of these fixed-width
            // ranges and whose correction has not been suppressed.
            return IntRange2.UINT4.equals(this.valueRequire) || IntRange2.INT4.equals(this.valueRequire) || IntRange2.UINT8.equals(this.valueRequire) || IntRange2.INT8.equals(this.valueRequire) || IntRange2.UINT16.equals(this.valueRequire) || IntRange2.INT16.equals(this.valueRequire) || IntRange2.INT_ALT.equals(this.valueRequire) || IntRange2.INT32.equals(this.valueRequire);
        }
        return false;
    }

    public final void addHexPrefixPadding() {
        if (this.savedPadding != null) {
            return;
        }
        // The prefix gap is the width of 0x plus 8 pixels, and it is added on both sides so the
        // text stays balanced. drawHexPrefix subtracts the same amount when placing the prefix.
        int dp = ((int) getPaint().measureText("0x")) + 8;
        // The padding from before the change is saved first so that restorePadding can put it back
        // exactly. The null check above keeps repeated onDraw calls from adding the gap twice.
        int[] iArr = {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
        this.savedPadding = iArr;
        setPadding(iArr[0] + dp, iArr[1], iArr[2] + dp, iArr[3]);
    }

    // 无符号值按位宽转为有符号值
    public final int extendSign(int value) {
        IntRange2 signedEquivalent;
        // Only the unsigned 2, 4, 8 and 16 ranges are converted. Any other range returns the value
        // unchanged and keeps the range as it is.
        if (IntRange2.UINT4.equals(this.valueRequire)) {
            signedEquivalent = IntRange2.INT4;
        } else if (IntRange2.UINT8.equals(this.valueRequire)) {
            signedEquivalent = IntRange2.INT8;
        } else if (IntRange2.UINT16.equals(this.valueRequire)) {
            signedEquivalent = IntRange2.INT16;
        } else if (!IntRange2.UINT2.equals(this.valueRequire)) {
            return value;
        } else {
            signedEquivalent = IntRange2.INT2;
        }
        // The bit count is read from the old unsigned range before setValueRange replaces it with
        // the signed one.
        int bits = this.valueRequire.bitCount();
        setValueRange(signedEquivalent);
        // If the top bit is set, the value wraps to negative. With a bit count of 8, 240 has bit 7
        // set and becomes 240 − 256 = −16, while 100 stays 100.
        if (((1 << (bits - 1)) & value) != 0) {
            return value - (1 << bits);
        }
        return value;
    }

    public void suppressCorrection() {
        this.correctionSuppressed = true;
    }

    public final int parseHex(String hexText) {
        // "0" and empty text return 0 straight away. Unparseable text returns defaultValue's int
        // value instead of throwing.
        if ("0".equals(hexText) || hexText.isEmpty()) {
            return 0;
        }
        int fallback = this.defaultValue.intValue();
        try {
            BigInteger bigValue = new BigInteger(hexText, 16);
            // Values outside int are clamped instead of wrapped, so FFFFFFFF, which is 4294967295,
            // becomes Integer.MAX_VALUE and not −1.
            if (bigValue.compareTo(MAX_INT_VALUE) > 0) {
                return Integer.MAX_VALUE;
            }
            if (bigValue.compareTo(MIN_INT_VALUE) < 0) {
                return Integer.MIN_VALUE;
            }
            return bigValue.intValue();
        } catch (Exception e) {
            return fallback;
        }
    }

    public final boolean isSoftInputDisabled() {
        Boolean bool = this.softInputDisabled;
        // An explicit layout attribute takes priority over the app-wide number keyboard
        // preference.
        return bool == null ? AppPreferences.isNumberKeyboardEnable(this.context) : bool.booleanValue();
    }

    public final void restorePadding() {
        int[] iArr = this.savedPadding;
        if (iArr != null) {
            setPadding(iArr[0], iArr[1], iArr[2], iArr[3]);
            this.savedPadding = null;
        }
    }

    public final void disableSoftInput() {
        if (!isSoftInputDisabled()) {
            return;
        }
        try {
            // Calls TextView.setShowSoftInputOnFocus(false) through reflection so that focus does
            // not raise the system keyboard. Any failure only prints the stack trace, and the
            // field keeps its default behaviour.
            Method method = TextView.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(this, new Object[]{false});
            method.setAccessible(false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void applyRange(String text) {
        switch (this.numberType) {
            case HEX:
                int hexVal = parseHex(text);
                if (hexVal < this.valueRequire.getMin()) {
                    // When correctEnabled is true, a value below the range becomes the minimum.
                    // Otherwise the text reverts to the last reported value. For a range of
                    // 0..255, typing 300 rewrites the text to 255.
                    hexVal = this.correctEnabled ? this.valueRequire.getMin() : this.currentValue.intValue();
                    setTextAndMoveCursor(HexFormat.toHexUpper(hexVal));
                } else if (hexVal > this.valueRequire.getMax()) {
                    hexVal = this.correctEnabled ? this.valueRequire.getMax() : this.currentValue.intValue();
                    setTextAndMoveCursor(HexFormat.toHexUpper(hexVal));
                }
                // Always reports the value, but notifyValueChanged only calls the listener when
                // the value differs from currentValue.
                notifyValueChanged(hexVal, false, true);
                return;
            case S_INTEGER:
            case INTEGER:
                int intVal = parseInt(text);
                if (intVal < this.valueRequire.getMin()) {
                    intVal = this.correctEnabled ? this.valueRequire.getMin() : this.currentValue.intValue();
                    setTextAndMoveCursor(Integer.toString(intVal));
                } else if (intVal > this.valueRequire.getMax()) {
                    intVal = this.correctEnabled ? this.valueRequire.getMax() : this.currentValue.intValue();
                    setTextAndMoveCursor(Integer.toString(intVal));
                }
                notifyValueChanged(intVal, false, true);
                return;
            case FLOAT:
                float floatVal = parseFloat(text);
                // The float bounds come from the integer range divided by the same
                // decimalPoint-based factor that isInRange uses, so both methods accept the same
                // float values.
                float maxFloat = this.valueRequire.getMax() / (this.decimalPoint * 10.0f);
                float minFloat = this.valueRequire.getMin() / (this.decimalPoint * 10.0f);
                if (floatVal < minFloat) {
                    floatVal = this.correctEnabled ? minFloat : this.currentValue.floatValue();
                    setTextAndMoveCursor(Float.toString(floatVal));
                } else if (floatVal > maxFloat) {
                    floatVal = this.correctEnabled ? maxFloat : this.currentValue.floatValue();
                    setTextAndMoveCursor(Float.toString(floatVal));
                } else {
                    // An in-range value with more digits than decimalPoint allows is rewritten in
                    // its rounded form, or reverted to currentValue when correction is off.
                    float rounded = HexFormat.roundFloat(floatVal, this.decimalPoint);
                    if (rounded != floatVal) {
                        floatVal = this.correctEnabled ? rounded : this.currentValue.floatValue();
                        setTextAndMoveCursor(Float.toString(floatVal));
                    }
                }
                notifyValueChanged(floatVal, true, true);
                return;
            default:
        }
    }

    public void dismissKeyboardPopup() {
        NumberKeyBoardPopup numberKeyBoardPopup = this.keyboardPopup;
        if (numberKeyBoardPopup != null) {
            numberKeyBoardPopup.hide();
        }
    }

    public void onEditableChanged(Editable s) {
        // Public entry point to the filtering and range logic, and it gives the same result as
        // handleTextChange.
        handleTextChange(s);
    }

    public final boolean isKeyboardPopupShowing() {
        PopupWindow popupWindow = this.keyboardPopup;
        return popupWindow != null && popupWindow.isShowing();
    }

    public final int parseInt(String intText) {
        // A lone minus sign counts as 0, so a user who is starting a negative number does not get
        // defaultValue put in place mid-typing.
        if ("-".equals(intText) || "0".equals(intText) || intText.isEmpty()) {
            return 0;
        }
        int fallback = this.defaultValue.intValue();
        try {
            BigInteger bigValue = new BigInteger(intText);
            if (bigValue.compareTo(MAX_INT_VALUE) > 0) {
                return Integer.MAX_VALUE;
            }
            if (bigValue.compareTo(MIN_INT_VALUE) < 0) {
                return Integer.MIN_VALUE;
            }
            return bigValue.intValue();
        } catch (Exception e2) {
            return fallback;
        }
    }

    public final String filterChars(CharSequence s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        String raw = s.toString();
        StringBuilder validBuilder = new StringBuilder();
        // For S_INTEGER, every minus sign after the first character is dropped, so only a leading
        // sign survives. For example, -12-3 becomes -123 before the regex runs.
        if (this.numberType == InputPattern.S_INTEGER && raw.length() > 1) {
            raw = raw.charAt(0) + raw.substring(1).replace("-", "");
        }
        // Keeps only the parts of the text that match the type's regex, joined in order, so all
        // other characters disappear.
        Matcher matcher = Pattern.compile(this.numberType.regex).matcher(raw);
        while (matcher.find()) {
            validBuilder.append(matcher.group());
        }
        // Collapses a leading run of two or more zeros into one, so 0005 becomes 05 and 000
        // becomes 0.
        return validBuilder.toString().replaceFirst("^0{2,}", "0");
    }

    public final float parseFloat(String floatText) {
        // A trailing decimal point is dropped before parsing, so 3. is read as 3 while the user is
        // still typing the fraction.
        String input = floatText.replaceFirst("\\.$", "");
        if ("-".equals(input) || "0".equals(input) || input.isEmpty()) {
            return 0.0f;
        }
        float fallback = this.defaultValue.floatValue();
        try {
            BigDecimal bigValue = new BigDecimal(input);
            // Values beyond the largest float are clamped to ±Float.MAX_VALUE instead of becoming
            // infinity.
            if (bigValue.compareTo(MAX_FLOAT_VALUE) > 0) {
                return Float.MAX_VALUE;
            }
            if (bigValue.compareTo(MAX_FLOAT_VALUE.negate()) < 0) {
                return -Float.MAX_VALUE;
            }
            return bigValue.floatValue();
        } catch (Exception e2) {
            return fallback;
        }
    }

    public void showPopup() {
        // The custom popup is used only in disabled-soft-input mode, so without it focus and
        // clicks leave input to the system keyboard.
        if (!isSoftInputDisabled()) {
            return;
        }
        if (this.keyboardPopup == null) {
            this.keyboardPopup = NumberKeyBoardPopup.getInstance(getContext());
        }
        this.keyboardPopup.showFor(this);
        // The pattern is set on every show, so after setNumberType changes the type the popup
        // picks up the new type the next time it opens.
        this.keyboardPopup.setInputPattern(this.numberType);
    }

    public final void setTextAndMoveCursor(CharSequence text) {
        setTextNotListener(text);
        // The cursor moves to the end because setText would otherwise leave it at the start after
        // a rewrite.
        setSelection(text.length());
    }

    public final boolean isInRange(Number value) {
        switch (this.numberType) {
            case HEX:
            case S_INTEGER:
            case INTEGER:
                return value.intValue() >= this.valueRequire.getMin() && value.intValue() <= this.valueRequire.getMax();
            case FLOAT:
                float maxValue = this.valueRequire.getMax() / (this.decimalPoint * 10.0f);
                float minValue = this.valueRequire.getMin() / (this.decimalPoint * 10.0f);
                return value.floatValue() >= minValue && value.floatValue() <= maxValue;
            default:
                return false;
        }
    }

    public final void notifyValueChanged(Number value, boolean isFloat, boolean isRange) {
        if (isFloat) {
            FloatValueListener floatValueListener = this.floatListener;
            // Uses Number.equals, which also compares the boxed type. An Integer 0 in currentValue
            // is not equal to a Float 0.0, so the first float report after the initial default
            // still reaches the listener.
            if (floatValueListener != null && !this.currentValue.equals(value)) {
                floatValueListener.onValueChanged(value.floatValue(), isRange);
            }
        } else {
            IntValueListener intValueListener = this.intListener;
            if (intValueListener != null && !this.currentValue.equals(value)) {
                intValueListener.onValueChanged(value.intValue(), isRange);
            }
        }
        // currentValue is updated even when no listener is set or the value did not change, so the
        // revert in applyRange always has the latest value.
        this.currentValue = value;
    }

    // 有符号值按位宽转为无符号值
    public final int maskToRange(int value) {
        IntRange2 unsignedEquivalent;
        // The mirror of extendSign. The signed 2, 4, 8 and 16 ranges switch to their unsigned
        // forms, and all other ranges leave the value and range as they are.
        if (IntRange2.INT4.equals(this.valueRequire)) {
            unsignedEquivalent = IntRange2.UINT4;
        } else if (IntRange2.INT8.equals(this.valueRequire)) {
            unsignedEquivalent = IntRange2.UINT8;
        } else if (IntRange2.INT16.equals(this.valueRequire)) {
            unsignedEquivalent = IntRange2.UINT16;
        } else if (!IntRange2.INT2.equals(this.valueRequire)) {
            return value;
        } else {
            unsignedEquivalent = IntRange2.UINT2;
        }
        int bits = unsignedEquivalent.bitCount();
        setValueRange(unsignedEquivalent);
        if (value < 0) {
            // Negative values keep only their low bits. With 8 bits, −16 & 255 gives 240.
            // Non-negative values pass through unchanged.
            value &= (1 << bits) - 1;
        }
        return value;
    }

    public final void drawHexPrefix(Canvas canvas) {
        if (this.numberType != InputPattern.HEX) {
            // When the field is not hex, any padding added for the prefix is removed, so switching
            // the type back restores the original layout on the next draw.
            restorePadding();
            return;
        }
        addHexPrefixPadding();
        TextPaint textPaint = getPaint();
        this.hexPaint.setTextSize(textPaint.getTextSize());
        Paint.FontMetrics fonMetrics = this.hexPaint.getFontMetrics();
        // The x position puts the prefix in the added left gap, ending 8 pixels before the text
        // area. The y position is the view's mid-height moved by the font metrics, so the glyphs
        // sit vertically centred.
        canvas.drawText("0x", (float) ((getPaddingLeft() - ((int) getPaint().measureText("0x"))) - 8), ((((float) getHeight()) / 2.0f) - fonMetrics.descent) + ((fonMetrics.descent - fonMetrics.ascent) / 2.0f), this.hexPaint);
    }

    public void toggleKeyboardPopup() {
        NumberKeyBoardPopup numberKeyBoardPopup = this.keyboardPopup;
        if (numberKeyBoardPopup != null) {
            if (numberKeyBoardPopup.isKeyboardOnScreen()) {
                this.keyboardPopup.hide();
            } else {
                this.keyboardPopup.showFor(this);
            }
        }
    }

    /**
     * Builds the range from min and max with IntRange2.of and applies it the same way as the
     * single-range overload.
     */
    public void setValueRange(int min, int max) {
        setValueRange(IntRange2.of(min, max));
    }

    public final void initView() {
        setSingleLine(true);
        setLines(1);
        // This filter replaces any filters set earlier, so the type's maxLength is the only length
        // limit on the field.
        setFilters(new InputFilter[]{this.lengthFilter});
        disableSoftInput();
        this.hexPaint = new Paint();
        this.hexPaint.setColor(Color.parseColor("#969696"));
        int padding = DensityUtils.dpToPx(this.context, 2.0f);
        // Raises each padding side to at least 2 dp and keeps any larger padding from the layout.
        setPadding(Math.max(getPaddingLeft(), padding), Math.max(getPaddingTop(), padding), Math.max(getPaddingRight(), padding), Math.max(getPaddingBottom(), padding));
        // Uses the parsed initial text as the default. Empty text keeps the field initializer's 0.
        this.defaultValue = getValue();
        // Uses super because this class's override only stores the listener and would not attach
        // it to the view.
        super.setOnClickListener(selfClickListener);
        addTextChangedListener(new NumberEditTextListener(this));
    }

    private void onSelfClick(View v) {
        showPopup();
        OnClickListener onClickListener = this.userClickListener;
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public final OnClickListener selfClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) { NumberEditText.this.onSelfClick(view); }
    };

    public final InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Works out how many characters may be inserted: maxLength minus the text that remains
            // after the replaced span is removed. For a maxLength of 8 and 6 existing characters
            // with none replaced, pasting 5 characters keeps only the first 2.
            int allowed = NumberEditText.numberTypeOf(NumberEditText.this).maxLength - (dest.length() - (dend - dstart));
            if (allowed <= 0) {
                return "";
            }
            if (allowed >= end - start) {
                // Returning null accepts the whole insertion unchanged.
                return null;
            }
            int cutPos = start + allowed;
            // 不在代理对中间截断
            if (Character.isHighSurrogate(source.charAt(cutPos - 1)) && --cutPos == start) {
                return "";
            }
            return source.subSequence(start, cutPos);
        }
    };

    public NumberEditText(@NonNull Context context2, @Nullable AttributeSet attrs) {
        super(context2, attrs);
        this.context = context2;
        TypedArray typedArray = context2.obtainStyledAttributes(attrs, R.styleable.NumberEditText);
        // The range comes from an attribute code that defaults to 0. It is copied into
        // initialValueRequire so that resetRange can restore it after extendSign, maskToRange or
        // setValueRange change it.
        this.valueRequire = IntRange2.fromCode(typedArray.getInt(R.styleable.NumberEditText_valueRequire, 0));
        this.initialValueRequire = this.valueRequire;
        this.numberType = InputPattern.valueOfInt(typedArray.getInt(1, 0));
        // softInputDisabled is set only when the attribute is present, and the attribute defaults
        // to true when read.
        if (typedArray.hasValue(0)) {
            this.softInputDisabled = Boolean.valueOf(typedArray.getBoolean(0, true));
        }
        typedArray.recycle();
        // Runs after the range and type are set, because initView's getValue call parses according
        // to numberType.
        initView();
    }
}
