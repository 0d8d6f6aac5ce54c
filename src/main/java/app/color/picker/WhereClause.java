/*
 * Builds and runs a dialog for choosing a color by hue, saturation, value and optional alpha, kept
 * in an hsv array plus a separate alpha int. Touches on the hue bar, color plate and alpha bar
 * write into that state. Each touch then rebuilds the ARGB value with getColor and pushes it to
 * the swatches and hex text through applyColor. Typed hex text flows the other way, through
 * handleHexChange into setColor, which redraws the cursors. Two flags, skipHexTextChanged and
 * suppressTextSync, stop these two paths from feeding each other in a loop. GBA mode quantizes
 * every color read or set and also shows a BGR15 hex value.
 */
package app.color.picker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerex.tools.R;

import com.bralerex.tools.colorpicker.ColorPlateView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub.EmptyStub;
import lib.util.ClipboardHelper;
import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.activity.DensityUtils;
import app.ui.base.BaseDialog2;
import app.codec.gfx.util.lz77.TileCodec;
import app.common.core.text.AppActivityManager;
import app.common.core.text.TextChangedDefaults;
import app.util.ColorUtils;
import app.util.ToastUtil;
import app.util.HexFormat;

public class WhereClause {

    public final boolean hasAlpha;
    public final AppActivityManager listener;
    /**
     * Hue in degrees from 0 up to but not including 360, then saturation and value each in 0..1,
     * as Color.colorToHSV fills them.
     */
    public final float[] hsv;
    /**
     * Kept apart from hsv in 0..255, because HSVToColor always yields an opaque color and getColor
     * adds this byte back afterwards.
     */
    public int alpha;

    public final View hueBar;
    public final ColorPlateView colorPlate;
    public final ImageView hueCursor;
    public final ImageView plateCursor;
    public final RelativeLayout container;
    public final View gradientView;
    public final ImageView alphaThumb;
    public final ImageView alphaBar;
    public final TextView okButton;
    public final TextView statusLabel;
    public final EditText hexInput;
    public final TextView hexLabel;
    public final TextView gbaHexText;
    public final TextView titleLabel;
    public final TextView startIndexEdit;
    public final View previewSwatch;
    public final View outputSwatch;
    public final View valueBar;
    public final View swatchRow;
    public final boolean showHexInput;
    public boolean showSwatch;

    public Dialog dialog;

    public boolean gbaMode = false;
    public boolean hexOnlyMode = false;
    /**
     * One-shot flag: when true, the next syncHexText call only clears it and leaves the text
     * alone.
     */
    public boolean suppressTextSync = false;
    /**
     * True means the next hex text change is handled; syncHexText sets it false so the change its
     * own setText causes is skipped once.
     */
    public boolean skipHexTextChanged = true;
    /**
     * 0 formats the hex text with toHexArgb, 1 with toHexRgba.
     */
    public int outputMode = 0;

    @SuppressLint("InflateParams")
    public WhereClause(Context context, int initialColor, boolean hasAlpha, boolean showSwatch, boolean showHexInput, boolean hexOnlyMode, boolean gbaMode, boolean enableStartIndexEdit, AppActivityManager listener) {
        this.hsv = new float[3];
        this.hasAlpha = hasAlpha;
        this.listener = listener;
        this.showSwatch = showSwatch;
        this.showHexInput = showHexInput;
        this.gbaMode = gbaMode;
        // Without alpha the color is forced opaque, e.g. 0x00123456 becomes 0xFF123456, so alpha
        // starts at 255.
        int initialColorValue = hasAlpha ? initialColor : (initialColor | 0xFF000000);
        Color.colorToHSV(initialColorValue, hsv);
        alpha = Color.alpha(initialColorValue);
        View activity = LayoutInflater.from(context).inflate(R.layout.dialog_hsv_color_picker, null);
        hueBar = activity.findViewById(R.id.hue);
        colorPlate = activity.findViewById(R.id.plate);
        hueCursor = activity.findViewById(R.id.hue_cursor);
        previewSwatch = activity.findViewById(R.id.input_color);
        outputSwatch = activity.findViewById(R.id.output_color);
        plateCursor = activity.findViewById(R.id.plate_cursor);
        container = activity.findViewById(R.id.container);
        gradientView = activity.findViewById(R.id.alpha_grad);
        alphaThumb = activity.findViewById(R.id.alpha_thumb);
        alphaBar = activity.findViewById(R.id.alpha);
        hexInput = activity.findViewById(R.id.input_value);
        hexLabel = activity.findViewById(R.id.txt_color_hex);
        gbaHexText = activity.findViewById(R.id.txt_color_gba_hex);
        titleLabel = activity.findViewById(R.id.txt_title_label);
        okButton = activity.findViewById(R.id.txt_ok);
        statusLabel = activity.findViewById(R.id.txt_status_msg);
        startIndexEdit = activity.findViewById(R.id.start_index_edit);
        valueBar = activity.findViewById(R.id.value);
        swatchRow = activity.findViewById(R.id.color_row);
        alphaBar.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
        gradientView.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
        alphaThumb.setVisibility(hasAlpha ? View.VISIBLE : View.GONE);
        startIndexEdit.setVisibility(enableStartIndexEdit ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.show).setVisibility(gbaMode ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.copy_hex_btn).setOnClickListener(v -> onCopyHex(v));
        activity.findViewById(R.id.copy_gba_hex_btn).setOnClickListener(v -> onCopyGbaHex(v));
        colorPlate.setHue(getHue());
        setSwatchVisible(showSwatch);
        previewSwatch.setBackgroundColor(initialColorValue);
        if (showHexInput) {
            hexInput.setVisibility(View.VISIBLE);
        } else {
            hexInput.setVisibility(View.GONE);
        }
        // Cursors are not placed here because measured sizes are still zero; observeLayout places
        // them after the first layout pass.
        applyColor(initialColorValue);
        skipHexTextChanged = true;
        // This runs after the showHexInput and showSwatch visibility calls above, so hexOnlyMode
        // decides the final visibility of hexInput, the OK button and the swatch row.
        setHexOnly(hexOnlyMode);
        setupTouchListeners();
        setupDialog(context, activity);
        observeLayout(activity);
    }

    public final void setupDialog(Context context, View activity) {
        dialog = new TileSet(context, activity);
        ViewGroup.LayoutParams layoutParams = titleLabel.getLayoutParams();
        // The title takes 90% of the display width, e.g. 1080 px gives 972 px, and this width
        // sizes the dialog content.
        layoutParams.width = (int) (DensityUtils.getDisplayWidth(context) * 0.9f);
        titleLabel.setLayoutParams(layoutParams);
        setTitle("请选择颜色");
        okButton.setOnClickListener(v -> onOkClick(v));
        statusLabel.setOnClickListener(v -> onStatusClick(v));
        hexInput.setOnEditorActionListener((v, actionId, event) -> onHexEditorAction(v, actionId, event));
        hexInput.addTextChangedListener(new TextChangedDefaults(this));
        startIndexEdit.setOnClickListener(v -> onStartIndexClick(v));
    }

    /**
     * OK dismisses first, then reports the final color, quantized in GBA mode, through
     * onColorMoved.
     */
    private void onOkClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onColorMoved(this, getColor());
        }
    }

    private void onStatusClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onColorUpdated(this);
        }
    }

    private boolean onHexEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is the IME "done" action, which only hides the keyboard and consumes the event; the
        // color itself is applied as the text changes.
        if (actionId == 6) {
            CoverSection.hideSoftInput(hexInput);
            return true;
        }
        return false;
    }

    /**
     * Like OK, but the current color goes to onColorRemoved instead.
     */
    private void onStartIndexClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onColorRemoved(this, getColor());
        }
    }

    private void onCopyHex(View v) {
        String text = hexLabel.getText().toString();
        if (ClipboardHelper.copyToClipboard(text)) {
            ToastUtil.showToast("颜色值已复制到剪切板");
        } else {
            ToastUtil.showToast("复制失败");
        }
    }

    private void onCopyGbaHex(View v) {
        String text = gbaHexText.getText().toString();
        if (ClipboardHelper.copyToClipboard(text)) {
            ToastUtil.showToast("GBA颜色值已复制到剪切板");
        } else {
            ToastUtil.showToast("复制失败");
        }
    }

    /**
     * Measured sizes exist only after layout, so the cursors and gradient are positioned on the
     * first global layout. The listener then removes itself, so later layouts never move them
     * again.
     */
    public final void observeLayout(final View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                updateHueCursor();
                updatePlateCursor();
                if (hasAlpha) {
                    updateAlphaCursor();
                    updateGradient();
                }
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListeners() {
        hueBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hexOnlyMode) {
                    return false;
                }
                int action = event.getAction();
                // Down, move and up all update the color, so a single tap also selects; any other
                // action is not consumed.
                if (action == 0 || action == 2 || action == 1) {
                    float y = event.getY();
                    // y is clamped to just under the bar height. This keeps the hue above 0 at the
                    // bottom instead of wrapping back to 360.
                    if (y < 0) {
                        y = 0;
                    }
                    if (y > hueBar.getMeasuredHeight()) {
                        y = hueBar.getMeasuredHeight() - 0.001f;
                    }
                    // Top maps to 360 and bottom to 0. With a height of 300 and y = 75 the hue is
                    // 360 - 1.2 * 75 = 270; y = 0 gives 360, which is folded to 0 below.
                    float hue = 360f - 360f / hueBar.getMeasuredHeight() * y;
                    if (hue == 360f)
                        hue = 0;
                    setHue(hue);
                    // The plate redraws its saturation and value field for the new hue; alpha and
                    // the plate position are unchanged.
                    colorPlate.setHue(hue);
                    updateHueCursor();
                    applyColor(getColor());
                    if (listener != null) {
                        listener.onColorAdded(WhereClause.this, getColor());
                    }
                    // The alpha gradient starts from the opaque current color, so it is rebuilt
                    // when the hue changes.
                    updateGradient();
                    return true;
                }
                return false;
            }
        });
        if (hasAlpha) {
            alphaBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (hexOnlyMode) {
                        return false;
                    }
                    int action = event.getAction();
                    if (action == 0 || action == 2 || action == 1) {
                        float y = event.getY();
                        if (y < 0) {
                            y = 0;
                        }
                        if (y > hueBar.getMeasuredHeight()) {
                            y = hueBar.getMeasuredHeight() - 0.001f;
                        }
                        // Top means opaque, bottom transparent. With a bar height of 300 and y =
                        // 150: 255 - 127.5 = 127.5, which rounds to 128.
                        int alphaValue = Math.round(255 - 255f / alphaBar.getMeasuredHeight() * y);
                        setAlpha(alphaValue);
                        updateAlphaCursor();
                        int colorValue = getColor();
                        // The alpha byte is replaced in the shown color. getColor already builds
                        // it from the same alpha field.
                        colorValue = (colorValue & 0x00FFFFFF) | (alphaValue << 24);
                        applyColor(colorValue);
                        if (listener != null) {
                            listener.onColorAdded(WhereClause.this, getColor());
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        colorPlate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hexOnlyMode) {
                    return false;
                }
                int action = event.getAction();
                if (action == 0 || action == 2 || action == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    if (x < 0) {
                        x = 0;
                    }
                    if (x > colorPlate.getMeasuredWidth()) {
                        x = colorPlate.getMeasuredWidth();
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    if (y > colorPlate.getMeasuredHeight()) {
                        y = (float) colorPlate.getMeasuredHeight();
                    }
                    // x maps to saturation and y, inverted, to value. On a 200 x 200 plate, the
                    // point (50, 50) gives saturation 0.25 and value 0.75.
                    float p = 1.0f / colorPlate.getMeasuredWidth() * x;
                    float s = 1.0f - 1.0f / colorPlate.getMeasuredHeight() * y;
                    setSaturation(p);
                    setValue(s);
                    updatePlateCursor();
                    int c = getColor();
                    applyColor(c);
                    if (hasAlpha) {
                        updateAlphaCursor();
                        updateGradient();
                    }
                    if (listener != null) {
                        listener.onColorAdded(WhereClause.this, getColor());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Inverse of the hue touch mapping. For hue 270 on a 300 px bar, cy = 300 - 225 = 75; hue 0
     * gives cy = mh, which is moved to 0 so red sits at the top. Subtracting the container padding
     * turns the bar's offset into a margin, and half the cursor height centers it on cy.
     */
    public final void updateHueCursor() {
        float mh = hueBar.getMeasuredHeight();
        float cy = mh - getHue() * mh / 360f;
        if (cy == mh)
            cy = 0;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
        p.leftMargin = hueBar.getLeft() - DensityUtils.dp2px(6.0f) - container.getPaddingLeft();
        p.topMargin = (int) (hueBar.getTop() + cy - Math.floor(hueCursor.getMeasuredHeight() / 2.0f) - container.getPaddingTop());
        hueCursor.setLayoutParams(p);
    }

    /**
     * Places the plate cursor's center at (saturation * width, (1 - value) * height) inside the
     * plate, with the same padding correction as the hue cursor.
     */
    public final void updatePlateCursor() {
        float x = getSaturation() * colorPlate.getMeasuredWidth();
        float y = (1 - getValue()) * colorPlate.getMeasuredHeight();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) plateCursor.getLayoutParams();
        p.leftMargin = (int) (colorPlate.getLeft() + x - Math.floor((float) plateCursor.getMeasuredWidth() / 2.0f) - container.getPaddingLeft());
        p.topMargin = (int) (colorPlate.getTop() + y - Math.floor((float) plateCursor.getMeasuredHeight() / 2.0f) - container.getPaddingTop());
        plateCursor.setLayoutParams(p);
    }

    public final void updateAlphaCursor() {
        // For alpha 128 on a 300 px bar, y = 300 - 128 * 300 / 255, about 149.4, so the thumb sits
        // near the middle.
        float y = alphaBar.getMeasuredHeight() - getAlpha() * alphaBar.getMeasuredHeight() / 255.0f;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) alphaThumb.getLayoutParams();
        p.leftMargin = alphaBar.getLeft() - DensityUtils.dp2px(6.0f) - container.getPaddingLeft();
        p.topMargin = (int) (alphaBar.getTop() + y - Math.floor(alphaThumb.getMeasuredHeight() / 2.0f) - container.getPaddingTop());
        alphaThumb.setLayoutParams(p);
    }

    public final void updateGradient() {
        // Runs from the opaque current color at the top to 0, fully transparent, at the bottom,
        // matching the alpha bar's mapping.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.HSVToColor(hsv), 0 });
        gradientView.setBackgroundDrawable(gradientDrawable);
    }

    public final float getHue() {
        return hsv[0];
    }

    public final float getSaturation() {
        return hsv[1];
    }

    public final float getValue() {
        return hsv[2];
    }

    public final int getAlpha() {
        return alpha;
    }

    public final void setHue(float hue) {
        hsv[0] = hue;
    }

    public final void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    public final void setValue(float value) {
        hsv[2] = value;
    }

    public final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public final int getColor() {
        // HSVToColor returns an opaque color, so its alpha byte is masked off and the stored alpha
        // is put in. Hue 0, saturation 1, value 1 with alpha 0x80 gives 0x80FF0000.
        int color = Color.HSVToColor(hsv) & 0x00FFFFFF;
        color = color | (alpha << 24);
        // In GBA mode every value returned passes through ColorUtils.quantizePixel.
        if (gbaMode) {
            color = ColorUtils.quantizePixel(color);
        }
        return color;
    }

    /**
     * Updates the swatch and text first, then the HSV state and cursors, and last the plate's hue.
     * The caller must not expect listener callbacks; none are fired here.
     */
    public void setColor(int color) {
        if (gbaMode) {
            color = ColorUtils.quantizePixel(color);
        }
        applyColor(color);
        // Without alpha the HSV state and alpha field always come from an opaque version, even
        // though applyColor above received the color as given.
        int colorVal = hasAlpha ? color : (color | 0xFF000000);
        Color.colorToHSV(colorVal, hsv);
        alpha = Color.alpha(colorVal);
        updateHueCursor();
        updatePlateCursor();
        if (hasAlpha) {
            updateAlphaCursor();
            updateGradient();
        }
        colorPlate.setHue(getHue());
    }

    @SuppressLint("SetTextI18n")
    public final void applyColor(int color) {
        outputSwatch.setBackgroundColor(color);
        if (gbaMode) {
            // Shows the color's BGR15 form from TileCodec as a 0x-prefixed hex string padded to 4
            // digits.
            gbaHexText.setText(HexFormat.toPaddedHexPrefixed(TileCodec.toBgr15(color), 4));
        }
        if (showHexInput) {
            EmptyStub c = EmptyStub.fromArgb(color);
            String hex = null;
            if (outputMode == 0) {
                hex = c.toHexArgb();
            } else
                if (outputMode == 1) {
                    hex = c.toHexRgba();
                }
            // Passing true lets syncHexText hide the keyboard when this update comes from a touch
            // or from code.
            syncHexText(hex, true);
        }
    }

    /**
     * With fromColorUpdate true and the field focused, the keyboard is hidden. With false, the
     * caret moves to the end of the rewritten text, so typing continues after the filtered input.
     */
    public final void syncHexText(CharSequence hex, boolean fromColorUpdate) {
        if (suppressTextSync) {
            suppressTextSync = false;
            return;
        }
        if (hex == null) {
            hex = "";
        }
        // A null hex, for example when outputMode is neither 0 nor 1, becomes empty text; a single
        // leading # is stripped.
        String text = hex.toString().replaceFirst("^#", "");
        // The next text change comes from this setText and is ignored by handleHexChange
        skipHexTextChanged = false;
        hexInput.setText(text);
        hexLabel.setText(text);
        if (hexInput.hasFocus()) {
            if (fromColorUpdate) {
                CoverSection.hideSoftInput(hexInput);
            } else {
                hexInput.setSelection(text.length());
            }
        }
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * The tag stores the same, possibly quantized, value so getSwatchTag can read it back.
     */
    public void setPreviewColor(int color) {
        if (gbaMode) {
            color = ColorUtils.quantizePixel(color);
        }
        previewSwatch.setTag(color);
        previewSwatch.setBackgroundColor(color);
    }

    public int getSwatchTag() {
        Object tag = previewSwatch.getTag();
        // Returns 0 until setPreviewColor has run, because the constructor sets only the preview
        // background and never the tag.
        return tag == null ? 0 : (int) ((Integer) tag);
    }

    public void setOkTextColor(int color) {
        okButton.setTextColor(color);
    }

    public void setStartIndexVisible(boolean visible) {
        if (startIndexEdit != null) {
            startIndexEdit.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In hex-only mode the touch listeners return false, so drags are ignored; only the read-only
     * hex label is shown.
     */
    public void setHexOnly(boolean hexOnly) {
        hexOnlyMode = hexOnly;
        if (okButton == null) {
            return;
        }
        if (hexOnly) {
            okButton.setVisibility(View.GONE);
            setSwatchVisible(false);
            hexInput.setVisibility(View.GONE);
            hexLabel.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            setSwatchVisible(true);
            hexInput.setVisibility(View.VISIBLE);
            hexLabel.setVisibility(View.GONE);
        }
    }

    public void setOutputMode(int mode) {
        outputMode = mode;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Hides or shows the swatch row together with the value bar.
     */
    public void setSwatchVisible(boolean visible) {
        this.showSwatch = visible;
        if (swatchRow == null) {
            return;
        }
        if (visible) {
            swatchRow.setVisibility(View.VISIBLE);
            valueBar.setVisibility(View.VISIBLE);
        } else {
            swatchRow.setVisibility(View.GONE);
            valueBar.setVisibility(View.GONE);
        }
    }

    public void onHexTextChanged(Editable s) {
        handleHexChange(s);
    }

    private void handleHexChange(Editable s) {
        // A change caused by syncHexText's own setText arrives with the flag false; it is reset to
        // true and ignored.
        if (!skipHexTextChanged) {
            skipHexTextChanged = true;
            return;
        }
        String filtered = sanitizeHex(s);
        // If filtering removed characters, the field is rewritten with the filtered text. That
        // setText re-enters this method and is skipped by the flag above.
        if (filtered.length() != s.length()) {
            syncHexText(filtered, false);
        }
        // Fewer than 3 hex digits are not parsed, so partial input does not change the color.
        if (filtered.length() < 3) {
            return;
        }
        // The parse reads the field itself, which now holds the filtered text.
        int color = EmptyStub.parseHex(hexInput.getText().toString(), true).toArgb();
        if (!hasAlpha) {
            color |= 0xFF000000;
        }
        // Set just before setColor so that its applyColor does not rewrite the text the user is
        // typing; syncHexText consumes the flag there.
        suppressTextSync = true;
        setColor(color);
    }

    /**
     * Keeps only hex digits and cuts them to 8 with alpha or 6 without. For example "#ff-00 aa"
     * gives "ff00aa", and "12345678" without alpha gives "123456"; null or empty input gives "".
     */
    public final String sanitizeHex(CharSequence s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Matcher matcher = Pattern.compile("[0-9A-Fa-f]+").matcher(s);
        while (matcher.find()) {
            sb.append(matcher.group());
        }
        int maxLen = hasAlpha ? 8 : 6;
        if (sb.length() > maxLen) {
            return sb.substring(0, maxLen);
        }
        return sb.toString();
    }

    /**
     * Dialog whose content view is the layout inflated by WhereClause, attached only when onCreate
     * runs.
     */
    public static class TileSet extends BaseDialog2 {

        public final View activity;

        public TileSet(Context context, View activity) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(activity);
        }
    }

    /**
     * Collects options before construction; color defaults to opaque black and showSwatch to true,
     * the other flags to false.
     */
    public static class ValueBinder {

        public Context context;
        public AppActivityManager listener;
        public int color = 0xFF000000;
        public boolean showSwatch = true;
        public boolean hasAlpha = false;
        public boolean showHexInput = false;
        public boolean hexOnly = false;
        public boolean gbaMode = false;
        public boolean enableStartIndexEdit = false;

        public ValueBinder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new WhereClause with the current field values; show() must still be
         * called to display it.
         */
        public WhereClause build() {
            WhereClause helper = new WhereClause(context, color, hasAlpha, showSwatch, showHexInput, hexOnly, gbaMode, enableStartIndexEdit, listener);
            return helper;
        }

        public ValueBinder setListener(AppActivityManager listener) {
            this.listener = listener;
            return this;
        }

        public ValueBinder setHasAlpha(boolean hasAlpha) {
            this.hasAlpha = hasAlpha;
            return this;
        }

        public ValueBinder setShowHexInput(boolean show) {
            this.showHexInput = show;
            return this;
        }

        public ValueBinder setGbaMode(boolean gba) {
            this.gbaMode = gba;
            return this;
        }

        public ValueBinder setShowSwatch(boolean show) {
            this.showSwatch = show;
            return this;
        }
    }
}
