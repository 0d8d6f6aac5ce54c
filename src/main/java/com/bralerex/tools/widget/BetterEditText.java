/*
 * A compound text input: a vertical LinearLayout that inflates an edit field with clear, copy and
 * expand buttons, and passes text, hint, line and size setters on to the inner EditText. The XML
 * constructor inflates first, so the fields exist before styled attributes are read and applied. A
 * text watcher recolors the clear and copy buttons on every edit. Clear empties the field, and
 * copy puts the text on the clipboard and shows a toast with the result. Expand hides the soft
 * keyboard and opens LongTextEditActivity with the current text and setText as a callback.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.LongTextEditActivity;

import LordaLia.LordaLia.app.app.app.activity.CoverSection;
import app.app.core.core.core.util.AppActivityManager;
import app.util.ToastUtil;
import lib.util.ClipboardHelper;

public class BetterEditText extends LinearLayout {
    public EditText editText;
    public TextView expandButton;
    public TextView copyButton;
    public TextView clearButton;

    public BetterEditText(Context context) {
        // Passes null attrs, so initView runs but no XML attributes are applied.
        this(context, null);
    }

    /**
     * Static accessors that the text watcher uses to reach the buttons.
     */
    public static TextView getClearButton(BetterEditText view) {
        return view.clearButton;
    }

    public static TextView getCopyButton(BetterEditText view) {
        return view.copyButton;
    }

    public BetterEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Must come before the attribute handling, because every setter dereferences editText.
        initView(context);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BetterEditText);
            final CharSequence text = array.getText(R.styleable.BetterEditText_android_text);
            final CharSequence hint = array.getText(R.styleable.BetterEditText_android_hint);
            // Absent attributes read as 0, which the setters below treat as "leave unchanged",
            // since they return on values <= 0.
            final int maxLines = array.getInt(R.styleable.BetterEditText_android_maxLines, 0);
            final int minLines = array.getInt(R.styleable.BetterEditText_android_minLines, 0);
            final float textSize = array.getDimension(R.styleable.BetterEditText_android_textSize, 0f);
            final int lines = array.getInt(R.styleable.BetterEditText_android_lines, 0);
            // Recycled right after reading; the values live on in the final locals.
            array.recycle();

            setText(text);
            setHint(hint);

            setMaxLines(maxLines);
            setMinLines(minLines);
            // getDimension has already converted to pixels, so the unit is px; a 16sp attribute
            // arrives as its pixel size and is not scaled again.
            setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, textSize);
            setLines(lines);
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public final void setText(CharSequence text) {
        editText.setText(text);
    }

    public final void setText(@StringRes int res) {
        editText.setText(res);
    }

    public final void setHint(CharSequence text) {
        editText.setHint(text);
    }

    public final void setHint(@StringRes int res) {
        editText.setHint(res);
    }

    public void setLines(int lines) {
        // A non-positive count means unset; the EditText keeps its own setting.
        if (lines <= 0) {
            return;
        }
        editText.setLines(lines);
    }

    public void setMaxLines(int maxLines) {
        if (maxLines <= 0) {
            return;
        }
        editText.setMaxLines(maxLines);
    }

    public void setMinLines(int minLines) {
        if (minLines <= 0) {
            return;
        }
        editText.setMinLines(minLines);
    }

    /**
     * The size is in scaled pixels, the unit EditText.setTextSize(float) uses; zero or negative
     * values are ignored.
     */
    public void setTextSize(float size) {
        if (size <= 0) {
            return;
        }
        editText.setTextSize(size);
    }

    public void setTextSizeWithUnit(int unit, float size) {
        if (size <= 0) {
            return;
        }
        editText.setTextSize(unit, size);
    }

    public boolean isEmpty() {
        // True for both null and zero-length text.
        return TextUtils.isEmpty(getText());
    }

    public final void initView(Context context) {
        // The layout puts the buttons' row under the field.
        setOrientation(VERTICAL);
        // With attachToRoot true, the inflated layout is attached to this view, so the lookups
        // below search its children.
        final View view = LayoutInflater.from(context).inflate(R.layout.app_view_better_edit_text, this, true);

        editText = view.findViewById(R.id.bet_edit);
        clearButton = view.findViewById(R.id.bet_button_clear);
        copyButton = view.findViewById(R.id.bet_button_copy);
        expandButton = view.findViewById(R.id.bet_button_expand);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // True when the text has at least one character: then both buttons get link_blue,
                // and text_hint when the field is empty.
                final boolean empty = s.length() > 0;
                final int color = getResources().getColor(empty ? R.color.link_blue : R.color.text_hint);
                getClearButton(BetterEditText.this).setTextColor(color);
                getCopyButton(BetterEditText.this).setTextColor(color);
            }
        });

        clearButton.setOnClickListener(this::onClearClick);
        copyButton.setOnClickListener(this::copyText);
        expandButton.setOnClickListener(this::onExpandClick);
    }

    private void onClearClick(View view) {
        // Skips setText on an empty field, which avoids a redundant watcher run.
        if (isEmpty()) {
            return;
        }

        setText("");
    }

    private void copyText(View view) {
        final Editable text = getText();
        // An empty field copies nothing and shows no toast.
        if (text.length() == 0) {
            return;
        }

        // The toast reports the boolean the clipboard helper returns.
        if (ClipboardHelper.copyToClipboard(text.toString())) {
            ToastUtil.showToast("复制成功");
        } else {
            ToastUtil.showToast("复制失败");
        }
    }

    private void onExpandClick(View view) {
        // Hides the keyboard of the current activity before the editor screen opens.
        CoverSection.hideSoftInput(AppActivityManager.getInstance().getCurrentActivity());

        // Passes the current text and this::setText as the callback the activity receives.
        LongTextEditActivity.start(getContext(), getText().toString(), this::setText);
    }
}
